// Stand-in for the Alibaba Cloud push SDK (EMAS CloudPushService), which no registry serves: the push channel of this install.
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {
    /**
     * Registers this install with the push channel; onSuccess gets the device id.
     */
    void register(Context context, CommonCallback callback);

    /**
     * The id of this install, generated on first registration and kept; null before that.
     */
    String getDeviceId();

    void setDebug(boolean debug);

    /**
     * Binds this device to an account, so pushes for that account reach it; fails before registration.
     */
    void bindAccount(String account, CommonCallback callback);

    void unbindAccount(CommonCallback callback);

    /**
     * The account bound now, or null (stand-in's reading point).
     */
    String getBoundAccount();
}
