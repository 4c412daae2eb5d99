package org.welvelix.api;

import org.welvelix.bean.APPVersionResponse;
import org.welvelix.uni.UniAppVersionResponse;
import org.welvelix.util.AddResultBack;

/**
 * 所有服务器交互接口
 */

public interface ApiMethod {

    /**
     * 获取服务器时间
     *
     * @param addResultBack
     * @param callBack
     */
    void time(final AddResultBack<Long> addResultBack, final org.welvelix.util.CallBack callBack);

    /**
     * uni App更新检测接口
     *
     * @param appVersionCode
     * @param callBack
     */
    void GetUniAppVersionTask(String appVersionCode, final org.welvelix.util.CallBack<UniAppVersionResponse> callBack);

    /**
     * 获取APP最新版本
     *
     * @param callBack
     */
    void APPVersionTask(final org.dalrifen.lib_api.i.CallBack<APPVersionResponse> callBack);

}
