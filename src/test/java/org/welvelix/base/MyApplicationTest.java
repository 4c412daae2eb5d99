package org.welvelix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.NotificationManager;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.welvelix.AppRun;
import org.welvelix.activity.LauncherActivity;
import org.welvelix.util.SharedPreferencesUtil;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @After
    public void tearDown() throws Exception {
        AppRun.forgetStatics();
    }

    // The app starts push (registration) and its notification channel only once consent is
    // stored as given; a stored refusal starts nothing. onCreate runs again as the next process
    // start would, with the flag the launcher stores.
    @Test
    public void sdksStartWithTheAppOnlyOnceConsentIsStored() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertNull(notifications.getNotificationChannel("1"));
        assertNull(PushServiceFactory.getCloudPushService().getDeviceId());

        SharedPreferencesUtil.saveBoolean(LauncherActivity.Tag_XY, false);
        app.onCreate();
        assertNull(notifications.getNotificationChannel("1"));
        assertNull(PushServiceFactory.getCloudPushService().getDeviceId());

        SharedPreferencesUtil.saveBoolean(LauncherActivity.Tag_XY, true);
        app.onCreate();
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notifications.getNotificationChannel("1").getImportance());
        assertNotNull(PushServiceFactory.getCloudPushService().getDeviceId());
    }
}
