/*
 * Reads the installed package's version data through PackageManager using the static application
 * context, and copies versionName and versionCode into an AppInfoBean.
 */
package org.welvelix.bean;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.welvelix.base.MyApplication;

public class AppInfo {
    public static PackageInfo getPackageInfo() {
        PackageInfo packageInfo = null;
        try {
            PackageManager packageManager = MyApplication.getContext().getPackageManager();
            packageInfo = packageManager.getPackageInfo(MyApplication.getContext().getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return packageInfo;
    }

    public static AppInfoBean getAppInfo() {
        AppInfoBean appInfoBean = new AppInfoBean();
        appInfoBean.setVersionName(getPackageInfo().versionName);
        appInfoBean.setVersionCode(getPackageInfo().versionCode);
        return appInfoBean;
    }
}
