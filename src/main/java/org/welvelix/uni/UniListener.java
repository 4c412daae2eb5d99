package org.welvelix.uni;

import java.io.File;

import org.welvelix.util.CallBack;

public interface UniListener {
    /**
     * 更新uni资源
     * @param appVersionCode 应用版本号
     * @param callBack 回调
     */
    void checkUpdateUniVersion(String appVersionCode,String uniName, CallBack<Boolean> callBack);
    // 是否有缓存的uni资源
    boolean isHaveUni(String appVersionCode);
    // uni资源是否正在下载
    boolean isUniLoading();
    // 解压
    File[] unzip();
}
