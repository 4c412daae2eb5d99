// Stand-in for the Alibaba Cloud push SDK (EMAS CloudPushService), which no registry serves.
// A push service: the services can be fetched before init; init gives them the context. The device id is
// generated on first registration and kept in SharedPreferences "alibaba_push_standin" for the install.
// Pushes reach the app through MessageReceiver broadcasts, sent by PushDelivery.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.PushControlService;

import java.util.UUID;

public class PushServiceFactory {

    private static Context context;
    private static final PushService pushService = new PushService();
    private static final PushControlService pushControlService = new PushControlService() {
    };

    public static void init(Context context) {
        PushServiceFactory.context = context.getApplicationContext();
    }

    public static CloudPushService getCloudPushService() {
        return pushService;
    }

    public static PushControlService getPushControlService() {
        return pushControlService;
    }

    private static class PushService implements CloudPushService {
        private String boundAccount;

        private SharedPreferences prefs() {
            return context.getSharedPreferences("alibaba_push_standin", Context.MODE_PRIVATE);
        }

        @Override
        public void register(Context ctx, CommonCallback callback) {
            if (context == null) {
                callback.onFailed("-1", "PushServiceFactory.init was not called");
                return;
            }
            String deviceId = getDeviceId();
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString().replace("-", "");
                prefs().edit().putString("deviceId", deviceId).apply();
            }
            callback.onSuccess(deviceId);
        }

        @Override
        public String getDeviceId() {
            return context == null ? null : prefs().getString("deviceId", null);
        }

        @Override
        public void setDebug(boolean debug) {
            // the stand-in writes no SDK log
        }

        @Override
        public void bindAccount(String account, CommonCallback callback) {
            if (getDeviceId() == null) {
                callback.onFailed("-1", "device not registered");
                return;
            }
            boundAccount = account;
            callback.onSuccess(account);
        }

        @Override
        public void unbindAccount(CommonCallback callback) {
            if (getDeviceId() == null) {
                callback.onFailed("-1", "device not registered");
                return;
            }
            boundAccount = null;
            callback.onSuccess("");
        }

        @Override
        public String getBoundAccount() {
            return boundAccount;
        }
    }
}
