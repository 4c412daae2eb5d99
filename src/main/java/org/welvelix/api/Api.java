/*
 * Holds the relative endpoint paths that requests append to a base URL.
 */
package org.welvelix.api;

public interface Api {

    String GetUniAppVersion = "AppCommon.Svc/GetUniAppVersion";

    String CheckManaPswd = "Account.svc/CheckManaPswd";

    //获取APP最新版本
    String GetAPPVersion = "api/Common/AppVersion/";
}
