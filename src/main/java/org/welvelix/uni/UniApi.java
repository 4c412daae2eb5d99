/*
 * Holds string keys, each starting with "uniapp_", that name operations such as fetching base
 * parameters, opening or closing the mini program, login and logout notices, sharing, and product
 * detail. As interface fields they are implicitly public static final.
 */
package org.welvelix.uni;

/**
 * 接口类
 */
public interface UniApi {
    String uniBaseData = "uniapp_getsigncommonparm";//获取基础参数接口
    String getAppAuthorizeSetting = "uniapp_getAppAuthorizeSetting";//app授权状态接口
    String closeUniApp = "uniapp_closeUniApp";//关闭小程序接口
    String getAppVersions = "uniapp_getAppVersions";//获取3个应用列表集合
    String jsAppOpenUniApp = "uniapp_jsAppOpenUniApp";//打开小程序
    String enableGestureClose = "uniapp_enableGestureClose"; // 禁止/开启侧滑返回

    String productDetail = "uniapp_viewProductDetail";//商品详情接口
    String jsInformAppLogin = "uniapp_jsInformAppLogin";//app登录通知
    String jsInformAppLogout = "uniapp_jsInformAppLogout";//退出登录通知
    String uniapp_shareWeChatTimeline="uniapp_shareWeChatTimeline";//分享朋友圈接口
    String uniapp_shareWeChatAppMessage="uniapp_shareWeChatAppMessage";//分享私聊接口
    String uniapp_jsAppOpenXchx = "uniapp_jsAppOpenXchx";//跳转钱包详情
}
