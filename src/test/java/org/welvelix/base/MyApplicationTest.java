/*
 * Checks that MyApplication.onCreate registers the push service and creates notification channel
 * "1" only when LauncherActivity.Tag_XY is stored as true. The test first confirms that neither a
 * push device id nor the channel exists. It then reruns onCreate with the flag false and expects
 * both still absent. A last run with the flag true must yield a device id, a matching app_log line
 * and a high-importance vibrating channel. AppRun.forgetStatics runs after each test.
 */
package org.welvelix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.welvelix.AppRun;
import org.welvelix.activity.LauncherActivity;
import org.welvelix.util.SharedPreferencesUtil;

/** Push registration and the notification channel, started with the app only once consent is stored. */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @After
    public void tearDown() throws Exception {
        AppRun.forgetStatics();
    }

    @Test
    public void startWithConsentRegistersPushAndCreatesTheChannel() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Before the explicit onCreate calls nothing is registered, so every later result comes
        // from those calls.
        assertNull(PushServiceFactory.getCloudPushService().getDeviceId());
        assertNull(notifications.getNotificationChannel("1"));

        // onCreate runs again as the next process start would, with the flag the launcher stores
        SharedPreferencesUtil.saveBoolean(LauncherActivity.Tag_XY, false);
        // With the flag false, a second start must still skip both the push setup and the channel.
        app.onCreate();
        assertNull(notifications.getNotificationChannel("1"));
        assertNull(PushServiceFactory.getCloudPushService().getDeviceId());

        SharedPreferencesUtil.saveBoolean(LauncherActivity.Tag_XY, true);
        app.onCreate();
        String deviceId = PushServiceFactory.getCloudPushService().getDeviceId();
        assertNotNull(deviceId);
        // The logged message embeds the same id read back from the push service, so the line ties
        // the success log to this registration.
        assertTrue(ShadowLog.getLogsForTag("app_log").stream().anyMatch(l -> l.msg.equals("init cloudchannel success  DeviceId=" + deviceId)));
        NotificationChannel channel = notifications.getNotificationChannel("1");
        // Importance and vibration are read from the channel the manager now holds, which must
        // exist at this point or the test fails on null.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertTrue(channel.shouldVibrate());
    }
}
