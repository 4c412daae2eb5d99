package org.welvelix.util;

import android.content.Context;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

/**
 * 微信工具: whether WeChat is installed, and opening a WeChat mini program.
 */
public class WXPayUtil {

    public static boolean isWeChatAppInstalled(Context context) {
        return WXShare.getApi(context).isWXAppInstalled();
    }

    /**
     * 打开微信小程序
     *
     * @param userName 小程序原始id
     * @param path     小程序页面路径
     */
    public static void toXCX(Context context, String userName, String path) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;
        req.path = path;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        boolean sent = WXShare.getApi(context).sendReq(req);
        LogUtils.LOG_V("[WXPayUtil]-> toXCX sent=" + sent + ", userName=" + userName + ", path=" + path);
    }
}
