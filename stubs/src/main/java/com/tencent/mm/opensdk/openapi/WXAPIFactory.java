// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk), which no registry here serves.
// WeChat is another app: the IWXAPI answers as an absent WeChat does (not installed, requests refused) unless the
// package com.tencent.mm is installed; then sendReq hands the request over, and getLastReq() reads what WeChat got.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXAPIFactory {

    public static final String WECHAT_PACKAGE = "com.tencent.mm";

    private static BaseReq lastReq;

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return isWXAppInstalled();
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!isWXAppInstalled()) {
                    return false;
                }
                lastReq = req;
                return true;
            }
        };
    }

    /** The last request WeChat accepted, or null. */
    public static BaseReq getLastReq() {
        return lastReq;
    }
}
