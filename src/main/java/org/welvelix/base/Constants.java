package org.welvelix.base;

/**
 * Links to the privacy policy and the service agreement.
 */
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
}
