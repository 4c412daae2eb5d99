/*
 * Checks through Robolectric that PermissionManager.checkPermission sorts the permissions it is
 * given into granted and missing, asks the activity only for the missing ones, and calls the
 * listener directly when nothing has to be asked. The single test changes which permissions the
 * shadow application grants, and the SDK level, between calls. tearDown puts SDK_INT back and
 * clears the app's static singletons, so later tests start from a fresh state.
 */
package com.galravo.permissionlibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.welvelix.AppRun;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {

    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String CAMERA = Manifest.permission.CAMERA;

    @After
    public void tearDown() throws Exception {
        // SDK_INT is a static field, so the value 22 set in the test would otherwise carry over
        // into later tests; 35 restores the level they expect.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        AppRun.forgetStatics();
    }

    // Only the missing permissions are asked for, under the caller's code; with none missing, or
    // below Android 6 (granted at install), the listener is told at once and nothing is asked.
    @Test
    public void asksOnlyForMissingPermissionsElseAnswersAtOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] answered = {0};
        // Only CAMERA is granted here, so of the two permissions passed, the request should hold
        // WRITE alone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);

        PermissionManager.newInstance().checkPermission(activity, Arrays.asList(CAMERA, WRITE), 7, () -> answered[0]++);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{WRITE}, request.requestedPermissions);
        assertEquals(7, request.requestCode);
        // A request is now outstanding, so the listener has not run yet.
        assertEquals(0, answered[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        // Both permissions are granted now, so no request is made and the listener runs at once,
        // taking answered from 0 to 1.
        PermissionManager.newInstance().checkPermission(activity, Arrays.asList(CAMERA, WRITE), 8, () -> answered[0]++);
        assertEquals(1, answered[0]);

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(CAMERA, WRITE);
        // At SDK 22 both permissions count as held even though they are denied, so answered goes
        // from 1 to 2 and no new request is recorded: the last request is still the one from the
        // first call.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        PermissionManager.newInstance().checkPermission(activity, WRITE, 9, () -> answered[0]++);
        assertEquals(2, answered[0]);
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
    }
}
