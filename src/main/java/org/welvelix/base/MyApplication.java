/*
 * Application subclass that keeps the process context in a static field, tracks the most recently
 * resumed activity, and starts the UniManager, cloud push and download/storage managers. onCreate
 * assigns the static context first because every static setup method reads it through getContext.
 * The third-party setup in init runs at launch only when the stored isShowLoginRemindDialog flag
 * is true; otherwise nothing here starts those services. A separate list, filled through
 * addActivity and removeActivity, lets finishAllActivities close every registered screen at once.
 */
package org.welvelix.base;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.PushControlService;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.welvelix.receiver.TopActivityManager;
import org.welvelix.uni.UniManager;
import org.welvelix.util.LogUtils;
import org.welvelix.util.SharedPreferencesUtil;
import org.dalrifen.lib_downfile.m.DownFileManager;
import org.dalrifen.lib_storage.StorageFileManager;

public class MyApplication extends Application {
    /**
     * Filled only by addActivity. The list holds strong references, so entries remain until
     * removeActivity or finishAllActivities drops them.
     */
    private List<Activity> activityList = new ArrayList<Activity>();
    static CloudPushService pushService = PushServiceFactory.getCloudPushService();
    /**
     * A weak reference, so tracking the top activity does not keep it alive. It is null when no
     * resumed activity is tracked.
     */
    private WeakReference<Activity> mTopActivityRef;

    final Handler handler = new Handler();

    PushControlService controlService = PushServiceFactory.getPushControlService();

    /**
     * Assigned in onCreate and null before that, so the static helpers below depend on the
     * Application having been created.
     */
    public static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before init, because initUni and the other setup methods fetch this value via
        // getContext.
        context = this;
        TopActivityManager.init(this);
        // On a launch where this stored flag is false, the push, Uni and download setup is
        // skipped.
        if (SharedPreferencesUtil.readBoolean("isShowLoginRemindDialog")) {
            init();
        }

        //初始化 Activity 生命周期监听
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Each resume replaces the reference, so the last activity resumed counts as the
                // top one.
                mTopActivityRef = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Clears only when the destroyed activity is the tracked one. Destroying a
                // background activity leaves the top reference unchanged.
                if (mTopActivityRef == null || mTopActivityRef.get() != activity) {
                    return;
                }
                mTopActivityRef.clear();
                mTopActivityRef = null;
            }
        });
    }

    /**
     * Returns null when nothing has resumed yet, when the top activity was destroyed, or when GC
     * has cleared the weak reference.
     */
    public Activity getTopActivity() {
        final Activity activity;
        if (mTopActivityRef != null) {
            activity = mTopActivityRef.get();
        } else {
            activity = null;
        }
        return activity;
    }

    /**
     * 初始化uniapp、cloudchannel 和下载管理器
     */
    public static void init() {
        // UniManager comes first, then push registration, then the download and storage managers.
        // All three steps use the static context.
        initUni();
        initCloudChannel(getContext());
        initDownFileManager(getContext());
    }

    /**
     * 初始化uniapp
     */
    public static void initUni() {
        UniManager.getInstance().init(getContext());
    }

    /**
     * 初始化云推送通道
     */
    public static void initCloudChannel(Context applicationContext) {

        try {
            // The factory is initialised before register. The registration result arrives later
            // through the callback, which only logs it.
            PushServiceFactory.init(applicationContext);
            pushService.register(applicationContext, new CommonCallback() {
                @Override
                public void onSuccess(String response) {
                    LogUtils.LOG_V("init cloudchannel success" + "  DeviceId=" + pushService.getDeviceId());
                }

                @Override
                public void onFailed(String errorCode, String errorMessage) {
                    LogUtils.LOG_V("init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
                }
            });
            PushServiceFactory.getCloudPushService().setDebug(false);
            setNotificationChannel();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }

    }

    /**
     * 初始化下载管理器
     */
    public static void initDownFileManager(Context applicationContext) {
        DownFileManager.getInstance().init(applicationContext);
        StorageFileManager.newInstance().setRootFileName("jbh_wisdom_stores").init(applicationContext);
    }

    public static void setNotificationChannel() {
        // Channels exist only from API 26 onward. The vibration pattern alternates off and on
        // times in milliseconds: wait 100, vibrate 200, pause 300, and so on. Creating an existing
        // channel id "1" again does not change its light or vibration settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel("1", "notification channel", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("notification description");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }


    /**
     * 将Activity加入到活动列表中
     *
     * @param activity 独立的Activity
     */
    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * 将Activity从活动列表中移除
     *
     * @param activity 独立的Activity
     */
    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * 将所有的Activity移除，并销毁
     */
    public void finishAllActivities() {
        // finish is called only on activities not already finishing. The list is then emptied, so
        // a second call does nothing.
        for (Activity activity : activityList) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }

}
