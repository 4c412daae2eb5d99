package org.welvelix.util;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

/**
 * 推送账号绑定: binds this device's push channel to the signed-in account, and unbinds it on logout.
 * Results are only logged.
 */
public class AliBaBaPushUtil {

    public static void bindAccount(String account) {
        PushServiceFactory.getCloudPushService().bindAccount(account, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                LogUtils.LOG_V("bindAccount success account=" + account);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                LogUtils.LOG_V("bindAccount failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
    }

    public static void unBindPush() {
        PushServiceFactory.getCloudPushService().unbindAccount(new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                LogUtils.LOG_V("unbindAccount success");
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                LogUtils.LOG_V("unbindAccount failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
    }
}
