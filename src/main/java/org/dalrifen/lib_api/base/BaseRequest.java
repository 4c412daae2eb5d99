package org.dalrifen.lib_api.base;

import org.dalrifen.lib_api.servertime.MD5Util;

/**
 * 接口请求头参数（Token、AppId、Time、Sign）
 */
public class BaseRequest {

    /**
     * 应用标识和密钥，由服务端分配，发布前替换为真实值
     */
    public static String AppId = "APP_ID_PLACEHOLDER";
    public static String AppSecret = "APP_SECRET_PLACEHOLDER";

    private String Token;
    private long Time;

    public BaseRequest(String token, long serverTime) {
        this.Token = token;
        this.Time = serverTime;
    }

    public String getToken() {
        return Token;
    }

    public String getAppId() {
        return AppId;
    }

    public String getAppSecret() {
        return AppSecret;
    }

    public long getTime() {
        return Time;
    }

    /**
     * 签名：MD5("Token=…AppId=…Time=…AppSecret=…" 转大写)
     */
    public String getSign() {
        StringBuffer sb = new StringBuffer();
        sb.append("Token=").append(Token).append("AppId=").append(AppId)
                .append("Time=").append(Time).append("AppSecret=").append(AppSecret);
        return MD5Util.getMD5(sb.toString().toUpperCase());
    }
}
