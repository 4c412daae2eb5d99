/*
 * Groups app-wide string constants: one fixed key and the addresses used for the policy pages, the
 * API, the app version check and the time server.
 */
package org.welvelix.base;

public class Constants {
    public static final String DATA = "data";

    /**
     * 个人信息保护政策
     */
    public static String Privacy = "https://agreements.example/app/privacy.html";
    /**
     * 服务协议
     */
    public static String Service = "https://agreements.example/app/service.html";
    /**
     * 接口服务器（ApiRequest.getApiService）
     */
    public static String ApiUrl = "http://api.example/";
    /**
     * APP 版本服务器（AppImpl.APPVersionTask）
     */
    public static String AppVersionUrl = "https://clerk.example:8731/";
    /**
     * 时间服务器（AppImpl.appServeTime）
     */
    public static String TimeUrl = "https://time.example:8220/time";
}
