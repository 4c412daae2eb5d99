/*
 * Drives PermissionsResult, whose constructor receives the outcome of a permission request and
 * acts on each entry. A denied permission that the system would not explain again gets a dialog
 * that opens the app's settings page. A denied permission with a rationale gets a dialog that asks
 * again under the same code. Granted entries go to onAgreePermission and show no dialog. Each test
 * builds a fresh AppCompatActivity and reads whichever dialog Robolectric recorded last.
 */
package com.galravo.permissionlibrary.base;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.galravo.permissionlibrary.i.PermissionRequestCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.welvelix.AppRun;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionsResultTest {

    private AppCompatActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        AppRun.forgetStatics();
    }

    @Test
    public void deniedForGoodOpensTheAppSettingsPage() {
        // No rationale flag is set for WRITE_EXTERNAL_STORAGE, so the denial is treated as final;
        // this is the case that sends the user to settings.
        new PermissionsResult(activity, PermissionRequestCode.WRITE_EXTERNAL_STORAGE_REQUEST_CODE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PERMISSION_DENIED});

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("无权访问存储，请点击【去开启】设置->选择权限->存储->勾选允许！", message(dialog));
        // The positive button carries the cancel label, so the enabling action sits on the
        // negative button, which is the one clicked next.
        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper lets anything the click queued run before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The intent's data names the app's own package, so settings opens this app's details
        // page.
        assertEquals("package:org.welvelix", settings.getDataString());
    }

    @Test
    public void deniedOnceAsksAgainWithTheSameCode() {
        // Marking CAMERA as a permission whose rationale should show makes this denial a refusal
        // the app may ask about again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        new PermissionsResult(activity, PermissionRequestCode.CAMERA_REQUEST_CODE,
                new String[]{Manifest.permission.CAMERA}, new int[]{PERMISSION_DENIED});

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("无权访问相机，请点击【去开启】选择“允许”才可使用此功能！！！", message(dialog));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The repeat request keeps the original request code and the same single permission.
        assertEquals(PermissionRequestCode.CAMERA_REQUEST_CODE, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
    }

    @Test
    public void grantedEntriesReachOnAgreePermissionWithoutADialog() {
        List<Integer> agreed = new ArrayList<>();
        // onAgreePermission is called from inside PermissionsResult's constructor. The captured
        // list is usable there because it is a captured local variable, not a field that the
        // subclass initialises after super returns.
        new PermissionsResult(activity, PermissionRequestCode.WRITE_EXTERNAL_STORAGE_AND_CAMERA_REQUEST_CODE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED}) {
            @Override
            protected void onAgreePermission(int requestCode) {
                agreed.add(requestCode);
            }
        };
        // onAgreePermission runs once for each granted entry, so two entries give two calls, both
        // carrying the combined code 10005.
        assertEquals(List.of(10005, 10005), agreed);
        // When every entry is granted, no dialog is shown at all.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Reads the text of the AlertDialog's standard message view.
     */
    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
