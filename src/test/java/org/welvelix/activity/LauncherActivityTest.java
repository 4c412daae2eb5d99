/*
 * Drives LauncherActivity through its start-up paths: the splash and network check, first-launch
 * consent, retries of the bundled wgt copy, storage permission on API 29 and all-files access on
 * 30+, the update check, new intents and the ratio-based splash image. The state between steps
 * lives in SharedPreferencesUtil keys: initCount, the Tag_XY consent flag, isInitApp and
 * isHasPermissionRemind. laterLaunch presets these keys as a launch after the first would find
 * them. Tests that need the network call startServers. tearDown stops the servers, sets SDK_INT
 * back to 35 and clears statics.
 */
package org.welvelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.welvelix.AppRun;
import org.welvelix.R;
import org.welvelix.base.Constants;
import org.welvelix.dialog.LoginRemindDialog;
import org.welvelix.dialog.PermissionErrorRemindDialog;
import org.welvelix.dialog.PermissionRemindDialog;
import org.welvelix.dialog.TextPromptDialog;
import org.welvelix.dialog.updateapp.UpDataApkDialog;
import org.welvelix.receiver.TopActivityManager;
import org.welvelix.util.SharedPreferencesUtil;
import org.welvelix.view.ActionBarView;

import java.io.File;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import io.dcloud.feature.sdk.DCUniMPSDK;
import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    /**
     * The mini-program id opened both from the bundled wgt and after the update check.
     */
    private static final String WGT = "__UNI__D7824BE";
    private static final String WRITE = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private StubServers servers;

    @After
    public void tearDown() throws Exception {
        // Two tests lower the static SDK level to 29 through reflection; this puts it back to 35.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        // servers stays null in tests that never call startServers.
        if (servers != null) servers.stop();
        AppRun.forgetStatics();
    }

    // Splash, launch count, network watched and checked after 1 s (first launch: consent next).
    @Test
    public void launchShowsSplashCountsLaunchAndChecksNetworkAfterOneSecond() throws Exception {
        AppRun.host(true);
        LauncherActivity activity = launch().get();

        assertEquals(activity, TopActivityManager.getInstance().getTopActivity());
        assertEquals("img_launcher_default", background(activity));
        // The first launch counts 1; the refusal test sees 2 on its second launch.
        assertEquals(1, SharedPreferencesUtil.readInt("initCount", 0));
        // Exactly one network callback is registered with the shadow ConnectivityManager.
        assertEquals(1, shadowOf(activity.getSystemService(ConnectivityManager.class)).getNetworkCallbacks().size());
        // At 900 ms there is still no dialog; 700 ms later, at 1600 ms in all, the consent dialog
        // shows, which brackets the one-second check.
        AppRun.idle(900);
        assertNull(ShadowDialog.getLatestDialog());
        AppRun.idle(700);
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginRemindDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    // The consent dialog's links open the agreement pages; agreeing opens the bundled wgt.
    @Test
    public void firstLaunchConsentLinksOpenPagesAndAgreeOpensBundledWgt() throws Exception {
        AppRun.host(true);
        LauncherActivity activity = launch().get();
        AppRun.idle(1600);
        Dialog consent = ShadowDialog.getLatestDialog();
        TextView desc = consent.findViewById(R.id.tv_desc2);

        // Each call clicks the span covering the link text, then checks the title and URL of the
        // WebActivity that the click starts.
        assertWebPage(activity, desc, "《用户协议》", Constants.Service, "用戶协议");
        assertWebPage(activity, desc, "《隐私政策》", Constants.Privacy, "隐私政策");

        consent.findViewById(R.id.tv_confirm).performClick();
        assertFalse(consent.isShowing());
        assertTrue(SharedPreferencesUtil.readBoolean(LauncherActivity.Tag_XY));
        // Right after agreeing nothing is running yet; the bundled wgt opens only after the 1100
        // ms idle.
        assertNull(DCUniMPSDK.getInstance().getRunningUniMP());
        AppRun.idle(1100);
        assertEquals(WGT, DCUniMPSDK.getInstance().getRunningUniMP().getAppid());
        // The copy lands in the cache directory as __UNI__D7824BE.wgt, which is where the
        // copy-failure test makes it fail.
        assertTrue(new File(activity.getCacheDir(), WGT + ".wgt").isFile());
        // Agreeing also gives the push service a device id and creates notification channel "1";
        // the refusal test checks that the device id stays null.
        assertNotNull(PushServiceFactory.getCloudPushService().getDeviceId());
        assertNotNull(activity.getSystemService(NotificationManager.class).getNotificationChannel("1"));
    }

    // Launch count and consent flag: refusal is stored and noticed; the next launch (count 1) asks
    // for consent again and, agreed, goes on to the permission prompt instead of the bundled wgt.
    @Test
    public void refusalIsStoredAndTheNextLaunchAsksAgainBeforeThePermissionPrompt() throws Exception {
        AppRun.host(true);
        ActivityController<LauncherActivity> first = launch();
        AppRun.idle(1600);
        Dialog consent = ShadowDialog.getLatestDialog();
        consent.findViewById(R.id.tv_cancel).performClick();
        // The raw "data" preferences are read so that refusal is shown to be stored as an explicit
        // false. readBoolean would report false for a missing key too.
        assertEquals(false, RuntimeEnvironment.getApplication().getSharedPreferences("data", 0).getAll().get(LauncherActivity.Tag_XY));
        // The refusal notice appears 600 ms after cancel.
        AppRun.idle(600);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice instanceof TextPromptDialog && notice.isShowing());
        assertTrue(text(notice, R.id.tv_message).contains("您已拒绝隐私政策"));
        assertNull(PushServiceFactory.getCloudPushService().getDeviceId());
        first.pause().stop().destroy();

        launch();
        assertEquals(2, SharedPreferencesUtil.readInt("initCount", 0));
        AppRun.idle(1600);
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again instanceof LoginRemindDialog && again.isShowing());
        again.findViewById(R.id.tv_confirm).performClick();
        assertTrue(SharedPreferencesUtil.readBoolean(LauncherActivity.Tag_XY));
        Dialog permission = ShadowDialog.getLatestDialog();
        // On a later launch, agreeing goes straight to the permission prompt. No mini-program is
        // running 1.5 s later, so the bundled wgt is not opened on this path.
        assertTrue(permission instanceof PermissionRemindDialog && permission.isShowing());
        AppRun.idle(1500);
        assertNull(DCUniMPSDK.getInstance().getRunningUniMP());
    }

    // The bundled wgt is retried once after 1.5 s, then "isInitApp" is stored. The copy fails here
    // because the app's cache folder cannot hold files (a plain file stands in its place).
    @Test
    public void bundledWgtCopyFailingIsRetriedOnceThenGivenUp() throws Exception {
        AppRun.host(true);
        LauncherActivity activity = launch().get();
        File cache = activity.getCacheDir();
        // The cache directory is emptied and removed, then a plain file is created at its path.
        deleteAll(cache);
        assertTrue(cache.createNewFile());
        AppRun.idle(1600);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();

        // First failure: a toast about 1.1 s after agreeing, with isInitApp still false. At 2.3 s
        // the count is still 1. By 2.7 s the second toast has shown and isInitApp is true, so the
        // retry ran about 1.5 s after the first attempt. Two seconds later the count is still 2,
        // so there is no third try.
        AppRun.idle(1100);
        assertEquals("加载Uni资源失败,请稍等或退出App重试", toast());
        assertFalse(SharedPreferencesUtil.readBoolean("isInitApp"));
        AppRun.idle(1200);
        assertEquals(1, ShadowToast.shownToastCount());
        AppRun.idle(400);
        assertEquals("加载Uni资源失败,请退出App重试", toast());
        assertTrue(SharedPreferencesUtil.readBoolean("isInitApp"));
        AppRun.idle(2000);
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(DCUniMPSDK.getInstance().getRunningUniMP());
    }

    // API 30+: permission prompt, all-files settings, granted there: the update check.
    @Test
    public void laterLaunchAsksForAllFilesAccessAndGrantGoesOnToUpdateCheck() throws Exception {
        startServers();
        AppRun.host(true);
        AppRun.allowAllFilesAccess(false);
        // With a launch counted and consent stored, consent is skipped and the permission prompt
        // is the first dialog.
        laterLaunch();
        LauncherActivity activity = launch().get();
        AppRun.idle(1600);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PermissionRemindDialog && dialog.isShowing());
        assertEquals("用户读写权限说明:", text(dialog, R.id.tv_title));

        dialog.findViewById(R.id.tv_confirm).performClick();
        // The confirm starts the all-files access settings screen for this package;
        // getNextStartedActivity consumes that intent so it can be handed back as the result.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        assertEquals("package:org.welvelix", settings.getDataString());
        // Access is allowed before the result is delivered. The check then passes, the update
        // check sends one AppVersion request, and no mini-program opens while the update dialog is
        // showing.
        AppRun.allowAllFilesAccess(true);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpDataApkDialog, 20000);
        assertEquals(1, servers.requests("/api/Common/AppVersion/62"));
        assertNull(DCUniMPSDK.getInstance().getRunningUniMP());
    }

    // API 30+: cancelling the prompt, or coming back from settings without access, opens the bundled wgt.
    @Test
    public void api30CancelOrNoAccessFromSettingsOpensBundledWgt() throws Exception {
        startServers();
        AppRun.host(true);
        AppRun.allowAllFilesAccess(false);
        laterLaunch();
        ActivityController<LauncherActivity> first = launch();
        AppRun.idle(1600);
        // Cancelling opens the bundled wgt at once, without any idle.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertEquals(WGT, DCUniMPSDK.getInstance().getRunningUniMP().getAppid());
        // It is closed so the second half of the test starts without the first mini-program open.
        DCUniMPSDK.getInstance().getRunningUniMP().closeUniMP();
        first.pause().stop().destroy();

        LauncherActivity second = launch().get();
        AppRun.idle(1600);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // A RESULT_CANCELED result with access still refused also opens the bundled wgt. No
        // AppVersion request after 2 s shows that neither path ran the update check.
        shadowOf(second).receiveResult(shadowOf(second).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(WGT, DCUniMPSDK.getInstance().getRunningUniMP().getAppid());
        AppRun.idle(2000);
        assertEquals(0, servers.requests("/api/Common/AppVersion/62"));
    }

    // API 23-29: after consent the prompt's confirm asks WRITE_EXTERNAL_STORAGE through
    // PermissionManager; the grant is remembered and goes on to the update check, also next launch.
    @Test
    public void api29ConfirmAsksStoragePermissionAndGrantGoesOnToUpdateCheck() throws Exception {
        // SDK_INT 29 selects the runtime-permission path instead of all-files access; tearDown
        // restores it.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        startServers();
        AppRun.host(true);
        // Only initCount is preset, not consent. The first confirm therefore answers consent, and
        // the second answers the permission prompt.
        SharedPreferencesUtil.saveInt("initCount", 1);
        ActivityController<LauncherActivity> first = launch();
        LauncherActivity activity = first.get();
        AppRun.idle(1600);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // The permission request uses code 10002, and the result below is delivered with the same
        // code.
        assertEquals(10002, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(WRITE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // The permission is granted on the shadow application as well. Later checks then succeed,
        // which lets the next launch skip the request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        activity.onRequestPermissionsResult(10002, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(SharedPreferencesUtil.readBoolean("isHasPermissionRemind"));
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpDataApkDialog, 20000);
        ShadowDialog.getLatestDialog().dismiss();
        first.pause().stop().destroy();

        LauncherActivity second = launch().get();
        // The second launch reaches a second AppVersion request without requesting the permission
        // again.
        AppRun.waitFor(() -> servers.requests("/api/Common/AppVersion/62") == 2, 20000);
        assertNull(shadowOf(second).getLastRequestedPermission());
    }

    // API 23-29 with consent stored: a toast, then the system prompt after 2 s; a denial opens the
    // bundled wgt, and the next start-up pass of that screen (network back) offers the app's
    // settings page instead.
    @Test
    public void api29DenialOpensBundledWgtThenOffersAppSettings() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        AppRun.host(false);
        laterLaunch();
        LauncherActivity activity = launch().get();
        // The start-up pass waits for connectivity. The network comes up at 1.1 s, the explanatory
        // toast shows 600 ms later, and the system request follows 2 s after that.
        AppRun.idle(1100);
        AppRun.network(true);
        AppRun.idle(600);
        assertEquals("用户获取读写权限说明：\n 当前需加载最新Uni资源,需开启用户读写权限!!", toast());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        AppRun.idle(2000);
        assertEquals(WRITE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // A denial opens the bundled wgt at once and leaves isHasPermissionRemind false.
        activity.onRequestPermissionsResult(10002, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(WGT, DCUniMPSDK.getInstance().getRunningUniMP().getAppid());
        assertFalse(SharedPreferencesUtil.readBoolean("isHasPermissionRemind"));

        // Turning the network off and on runs the start-up pass again. It now shows
        // PermissionErrorRemindDialog instead of asking.
        AppRun.network(false);
        AppRun.network(true);
        AppRun.idle(600);
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error instanceof PermissionErrorRemindDialog && error.isShowing());
        error.findViewById(R.id.tv_confirm).performClick();
        // The dialog's confirm starts the app-details settings screen for this package and closes
        // the dialog.
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:org.welvelix", details.getDataString());
        assertFalse(error.isShowing());

        // the denial is remembered: the next launch opens the bundled wgt without asking again
        LauncherActivity next = launch().get();
        // 3700 ms equals the 1100 + 600 + 2000 ms it took above to reach the system request, so a
        // request would have been recorded by now.
        AppRun.idle(3700);
        assertNull(shadowOf(next).getLastRequestedPermission());
    }

    // A new intent re-runs the update check and the mini-program on later launches,
    // the bundled wgt on a first launch; one coming from a notification is passed over once.
    @Test
    public void newIntentReopensTheMiniProgram() throws Exception {
        startServers();
        AppRun.host(true);
        AppRun.allowAllFilesAccess(true);
        laterLaunch();
        ActivityController<LauncherActivity> later = launch();
        // On a later launch with access allowed, the update dialog comes first; declining it leads
        // to the mini-program opening.
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpDataApkDialog, 20000);
        ShadowDialog.getLatestDialog().findViewById(R.id.no_upData).performClick();
        AppRun.waitFor(() -> DCUniMPSDK.getInstance().getRunningUniMP() != null, 30000);
        DCUniMPSDK.getInstance().getRunningUniMP().closeUniMP();
        // A new intent runs the update check again, which makes the second AppVersion request.
        later.newIntent(new Intent(Intent.ACTION_MAIN));
        AppRun.waitFor(() -> servers.requests("/api/Common/AppVersion/62") == 2, 20000);
        // The wait is for a showing dialog, not just any latest one, before its decline button is
        // clicked.
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog().isShowing(), 20000);
        ShadowDialog.getLatestDialog().findViewById(R.id.no_upData).performClick();
        AppRun.waitFor(() -> DCUniMPSDK.getInstance().getRunningUniMP() != null, 30000);
        assertEquals(WGT, DCUniMPSDK.getInstance().getRunningUniMP().getAppid());
        // Each of the two passes made one GetUniAppVersion request.
        assertEquals(2, servers.requests("/AppCommon.Svc/GetUniAppVersion"));

        // With isFromNotification set, the new intent only clears the flag. The request count is
        // still 2 after 3 s.
        LauncherActivity.isFromNotification = true;
        later.newIntent(new Intent(Intent.ACTION_MAIN));
        assertFalse(LauncherActivity.isFromNotification);
        AppRun.idle(3000);
        assertEquals(2, servers.requests("/api/Common/AppVersion/62"));
        later.pause().stop().destroy();
    }

    // A new intent on a first launch (consent given) opens the bundled wgt again.
    @Test
    public void newIntentOnFirstLaunchOpensBundledWgt() throws Exception {
        AppRun.host(true);
        ActivityController<LauncherActivity> first = launch();
        AppRun.idle(1600);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        AppRun.idle(1100);
        DCUniMPSDK.getInstance().getRunningUniMP().closeUniMP();
        // On a first launch with consent given, a new intent reopens the bundled wgt
        // synchronously.
        first.newIntent(new Intent(Intent.ACTION_MAIN));
        assertEquals(WGT, DCUniMPSDK.getInstance().getRunningUniMP().getAppid());
    }

    // The splash background follows the window's width/height ratio, at launch and on a new intent.
    @Test
    @Config(qualifiers = "w400dp-h1000dp")
    public void backgroundFollowsWindowRatio() throws Exception {
        AppRun.host(true);
        ActivityController<LauncherActivity> launcher = launch();
        assertEquals("img_launcher_long", background(launcher.get()));
        RuntimeEnvironment.setQualifiers("w1000dp-h600dp");
        launcher.newIntent(new Intent(Intent.ACTION_MAIN));
        assertEquals("img_launcher_fold_long", background(launcher.get()));
        RuntimeEnvironment.setQualifiers("w600dp-h1000dp");
        launcher.newIntent(new Intent(Intent.ACTION_MAIN));
        assertEquals("img_launcher_default", background(launcher.get()));
    }

    private void startServers() throws Exception {
        servers = StubServers.start();
        servers.pointAppHere();
    }

    /**
     * setup takes the new activity through create, start and resume before the test starts idling.
     */
    private static ActivityController<LauncherActivity> launch() throws Exception {
        return Robolectric.buildActivity(LauncherActivity.class).setup();
    }

    /** What a launch after the first finds stored: one launch counted and consent given. */
    private static void laterLaunch() {
        SharedPreferencesUtil.saveInt("initCount", 1);
        SharedPreferencesUtil.saveBoolean(LauncherActivity.Tag_XY, true);
    }

    /**
     * Clicks every ClickableSpan whose covered text equals the link. It then builds WebActivity
     * from the intent that click started and checks the title in ActionBarView and the last URL
     * loaded into the WebView.
     */
    private static void assertWebPage(Activity activity, TextView desc, String link, String url, String title) {
        Spanned text = (Spanned) desc.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (link.contentEquals(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)))) {
                span.onClick(desc);
            }
        }
        Intent intent = shadowOf(activity).getNextStartedActivity();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertNull(web.getSupportActionBar()); // no theme bar over the app's own ActionBarView
        assertEquals(title, ((ActionBarView) web.findViewById(R.id.actionBarView)).getTitle().getText().toString());
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /**
     * Gives the resource entry name of the drawable the iv_bg background was created from.
     */
    private static String background(Activity activity) {
        return activity.getResources().getResourceEntryName(
                shadowOf(activity.findViewById(R.id.iv_bg).getBackground()).getCreatedFromResId());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Gives null when no toast has been shown; otherwise the toast's view is read as a TextView.
     */
    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView()).getText().toString();
    }

    /**
     * Deletes children first, because File.delete fails on a non-empty directory. listFiles gives
     * null for a plain file, which ends the recursion.
     */
    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteAll(child);
        file.delete();
    }
}
