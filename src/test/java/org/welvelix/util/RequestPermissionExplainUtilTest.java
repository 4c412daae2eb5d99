/*
 * Checks that cunPermission explains itself and asks only while WRITE_EXTERNAL_STORAGE is not
 * granted. The first call shows a top-aligned dialog with the given message and requests the
 * permission with code 10002. The callback does not run then. Once the permission is granted, the
 * callback runs at once and no dialog appears.
 */
package org.welvelix.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.welvelix.AppRun;
import org.welvelix.R;

@RunWith(RobolectricTestRunner.class)
public class RequestPermissionExplainUtilTest {

    @After
    public void tearDown() throws Exception {
        AppRun.forgetStatics();
    }

    @Test
    public void cunPermissionExplainsAndAsksOnlyWhenStorageIsNotGranted() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The counter is a one-element array so the lambda can change it.
        int[] results = {0};

        RequestPermissionExplainUtil.newInstance().cunPermission(activity, "存储权限", "用于保存分享图片", () -> results[0]++);
        Dialog explain = ShadowDialog.getLatestDialog();
        assertTrue(explain.isShowing());
        assertEquals(Gravity.TOP, explain.getWindow().getAttributes().gravity);
        assertEquals("用于保存分享图片", ((TextView) explain.findViewById(R.id.tv_message)).getText().toString());
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(10002, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // Asking does not count as granted, so the callback has not run yet.
        assertEquals(0, results[0]);

        // Clearing the recorded dialogs lets the null check below prove that the second call
        // opened none.
        ShadowDialog.reset();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RequestPermissionExplainUtil.newInstance().cunPermission(activity, "存储权限", "用于保存分享图片", () -> results[0]++);
        assertEquals(1, results[0]);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
