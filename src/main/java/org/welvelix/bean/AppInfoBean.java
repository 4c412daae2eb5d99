package org.welvelix.bean;

/**
 * 当前安装包的版本信息
 */
public class AppInfoBean {
    private String versionName;
    private int versionCode;

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
