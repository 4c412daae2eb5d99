/*
 * Drives UpDataApkDialog against StubServers serving a copy of the server data, so tests can
 * rewrite app-version.json between calls. The first test starts LauncherActivity with stored state
 * that lets it reach the update dialog and presses update. It then runs the UpDataApkServer
 * service the dialog starts and waits until the APK is downloaded, compared byte for byte and
 * handed to the package installer. The other tests keep the launcher parked on its
 * LoginRemindDialog and call showUpDataApk directly. They vary versionId, UpdateMark and the APK
 * url to check when not-now shows, when onCancel runs and what happens without storage permission
 * or with a rejected url.
 */
package org.welvelix.dialog.updateapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.welvelix.AppRun;
import org.welvelix.R;
import org.welvelix.activity.LauncherActivity;
import org.welvelix.dialog.DialogRemindListener2;
import org.welvelix.dialog.LoginRemindDialog;
import org.welvelix.util.AppUtils;
import org.welvelix.util.SharedPreferencesUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServers;

/** The app-update prompt, its forced rule, the APK download and the hand-over to the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpDataApkDialogTest {

    private StubServers servers;
    private File data;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The data directory is a copy, so setAppVersion can rewrite app-version.json there while
        // still reading stubs/server-data as its template.
        data = AppRun.copyServerData();
        servers = StubServers.start(data);
        servers.pointAppHere();
        AppRun.host(true);
    }

    @After
    public void tearDown() throws Exception {
        servers.stop();
        AppRun.forgetStatics();
    }

    @Test
    public void updateNowDownloadsTheApkAndHandsItToTheInstaller() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Unlike launcherAskingConsent, this state is stored before the launcher starts, so it
        // goes on to the update dialog instead of stopping at LoginRemindDialog.
        SharedPreferencesUtil.saveBoolean(LauncherActivity.Tag_XY, true);
        SharedPreferencesUtil.saveInt("initCount", 1);
        SharedPreferencesUtil.saveBoolean("isHasPermissionRemind", true);
        Robolectric.buildActivity(LauncherActivity.class).setup();
        // The dialog appears only after the version data comes back, so the test polls for it with
        // a 20 s limit.
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpDataApkDialog, 20000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // texts collects only visible TextViews, so this also checks that the not-now button is
        // showing for this version data.
        assertTrue(texts(dialog).containsAll(List.of("v1.1.8", "当前版本 v 1.1.7", "1. 修复已知问题", "2. 优化小程序加载速度", "暂不更新", "立即更新")));

        dialog.findViewById(R.id.upData).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.mShowAppUpdatingView).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.mShowUpdateAppInfoView).getVisibility());
        // The dialog only requests the service; Robolectric records the start without running it,
        // so the test builds and starts the service itself from that intent.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(UpDataApkServer.class.getName(), start.getComponent().getClassName());
        // startCommand(0, 1) passes no flags and start id 1; this is what begins the download and
        // posts notification 8532.
        Robolectric.buildService(UpDataApkServer.class, start).create().startCommand(0, 1);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertNotNull(shadowOf(notifications).getNotification(8532));
        AppRun.waitFor(() -> dialog.findViewById(R.id.btn_go_instant_apk).getVisibility() == View.VISIBLE, 20000);

        assertEquals("下载完成", ((TextView) dialog.findViewById(R.id.tv_bfb)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.progressBar).getVisibility());
        assertNull(shadowOf(notifications).getNotification(8532));  // taken away at 100%
        // A Range header starting at byte zero shows the file was fetched from its beginning.
        assertEquals("bytes=0-", servers.lastRange());
        // The file at getApkPath must equal the served welvelix-1.1.8.apk exactly.
        assertArrayEquals(Files.readAllBytes(data.toPath().resolve("files/welvelix-1.1.8.apk")), Files.readAllBytes(Path.of(AppUtils.getApkPath())));
        assertInstallerGotTheApk(shadowOf(app).getNextStartedActivity());  // from InsertBroadCast
        // The installer is started twice: once when the download finishes and once from this
        // button, so the two started activities are consumed in that order.
        dialog.findViewById(R.id.btn_go_instant_apk).performClick();
        assertInstallerGotTheApk(shadowOf(app).getNextStartedActivity());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void notNowIsHiddenWhenMarkedOrThreeVersionsBehind() throws Exception {
        Activity activity = launcherAskingConsent();
        // Each case is {versionId, UpdateMark, expected visibility}: 21 hides not-now even with
        // mark 0, 20 shows it, and at 19 the mark alone decides.
        int[][] cases = {{21, 0, View.GONE}, {20, 0, View.VISIBLE}, {19, 1, View.GONE}, {19, 0, View.VISIBLE}};
        for (int[] c : cases) {
            // The APK url stays valid, so only the two numbers change between cases.
            setAppVersion(c[0], c[1], "{host}files/welvelix-1.1.8.apk");
            Dialog dialog = show(activity, new Listener());
            assertEquals("versionId " + c[0] + " mark " + c[1], c[2], dialog.findViewById(R.id.no_upData).getVisibility());
            // Dismissing before the next case lets show tell the new dialog from this one by
            // identity.
            dialog.dismiss();
        }
    }

    @Test
    public void opensTheMiniProgramWhenNotNewerOrOnErrorAndRefusesBadUrlsOrMissingPermission() throws Exception {
        Activity activity = launcherAskingConsent();
        Listener listener = new Listener();
        // With versionId 18 no update dialog appears and onCancel runs once.
        setAppVersion(18, 0, "{host}files/welvelix-1.1.8.apk");
        UpDataApkDialog.showUpDataApk(activity, listener);
        AppRun.waitFor(() -> listener.cancelled == 1, 20000);
        // An empty JSON object also ends in onCancel and no dialog.
        Files.writeString(data.toPath().resolve("app-version.json"), "{}");
        UpDataApkDialog.showUpDataApk(activity, listener);
        AppRun.waitFor(() -> listener.cancelled == 2, 20000);
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpDataApkDialog);

        // no storage permission: it is asked for and nothing is downloaded
        setAppVersion(19, 0, "{host}files/share.png");
        // share.png is served but is not accepted as an APK url, which matters only once
        // permission is granted below.
        Dialog dialog = show(activity, listener);
        dialog.findViewById(R.id.upData).performClick();
        // 10002 is the request code the dialog uses for its storage permission request.
        assertEquals(10002, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dialog.findViewById(R.id.upData).performClick();
        AppRun.idle(100);
        assertFalse(dialog.isShowing());
        // With permission, the url check rejects share.png: the update dialog closes, a dialog
        // whose message includes the full url follows, and no service starts.
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("下载地址为空或者错误！" + servers.appVersionUrl() + "files/share.png"));
        assertNull(shadowOf(app).getNextStartedService());
        // onCancel is not called for the rejected url; the count stays at the two from the earlier
        // cases.
        assertEquals(2, listener.cancelled);
    }

    /** The launcher on a first start: once its consent dialog is up it does nothing more. */
    private static Activity launcherAskingConsent() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoginRemindDialog, 10000);
        return activity;
    }

    private static void assertInstallerGotTheApk(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals("content://org.welvelix.fileprovider/external_files/update.apk", intent.getData().toString());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /**
     * Keeps the previous latest dialog so the wait ends only on a newly shown UpDataApkDialog, not
     * the one left from an earlier case.
     */
    private static Dialog show(Activity activity, Listener listener) throws InterruptedException {
        Dialog before = ShadowDialog.getLatestDialog();
        UpDataApkDialog.showUpDataApk(activity, listener);
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof UpDataApkDialog, 20000);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Uses plain text replace on the template, so each target substring must appear with exactly
     * this spacing; if one is missing, that value silently stays as in the template.
     */
    private void setAppVersion(int versionId, int updateMark, String apkUrl) throws Exception {
        Path json = data.toPath().resolve("app-version.json");
        Files.writeString(json, Files.readString(Path.of("stubs/server-data/app-version.json"))
                .replace("\"versionId\": 19", "\"versionId\": " + versionId)
                .replace("\"UpdateMark\": 0", "\"UpdateMark\": " + updateMark)
                .replace("{host}files/welvelix-1.1.8.apk", apkUrl));
    }

    private static List<String> texts(Dialog dialog) {
        List<String> out = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), out);
        return out;
    }

    /**
     * Skips invisible subtrees entirely, so text under a GONE parent is never collected; order
     * follows a depth-first walk of the hierarchy.
     */
    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /**
     * Counts only onCancel; confirm and install calls are ignored.
     */
    private static class Listener implements DialogRemindListener2 {
        int cancelled;

        @Override
        public void onCancel() {
            cancelled++;
        }

        @Override
        public void onConfirm() {
        }

        @Override
        public void onInstall() {
        }
    }
}
