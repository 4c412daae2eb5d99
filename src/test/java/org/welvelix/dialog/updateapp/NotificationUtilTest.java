/*
 * Checks the download progress notification kept under id 8532. Constructing NotificationUtil
 * posts it on channel my_channel_01, which has low importance. setProgress updates the title and
 * progress against a maximum of 100, and a value of 100 removes the notification. reset on a fresh
 * instance must leave nothing posted.
 */
package org.welvelix.dialog.updateapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.welvelix.AppRun;

@RunWith(RobolectricTestRunner.class)
public class NotificationUtilTest {

    @After
    public void tearDown() throws Exception {
        AppRun.forgetStatics();
    }

    @Test
    public void downloadProgressNotificationUntilDone() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        ShadowNotificationManager shadow = shadowOf(manager);

        NotificationUtil progress = new NotificationUtil(app);
        // The constructor alone already posts the notification, before any setProgress call.
        assertEquals("my_channel_01", shadow.getNotification(8532).getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_LOW, manager.getNotificationChannel("my_channel_01").getImportance());

        progress.setProgress(40);
        Notification shown = shadow.getNotification(8532);
        assertEquals("下载中...", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(40, shown.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(100, shown.extras.getInt(Notification.EXTRA_PROGRESS_MAX));

        // 100 is the completion value: the notification is cancelled instead of shown full.
        progress.setProgress(100);
        assertNull(shadow.getNotification(8532));
        // A second instance targets the same id, so reset on it must not bring the notification
        // back.
        new NotificationUtil(app).reset();
        assertNull(shadow.getNotification(8532));
    }
}
