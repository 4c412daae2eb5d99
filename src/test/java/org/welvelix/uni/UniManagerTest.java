/*
 * Exercises UniManager.openWgt end to end against stub servers fed from a per-test copy of the
 * server data, which lets a test change the published package version. One test reaches the
 * opening through the launcher's update dialog. The others stop the launcher at its consent dialog
 * via hostActivity and call openWgt directly, then count requests, read the package table and
 * watch toasts and dialogs. Because one test replaces the JVM-wide ProxySelector, the default is
 * captured when the test object is built and restored in tearDown, which also stops the servers
 * and clears statics.
 */
package org.welvelix.uni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;
import android.widget.Toast;

import org.galravo.loadinglibrary.LoadingDialog;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.welvelix.AppRun;
import org.welvelix.R;
import org.welvelix.activity.LauncherActivity;
import org.welvelix.base.MyApplication;
import org.welvelix.dialog.LoginRemindDialog;
import org.welvelix.dialog.updateapp.UpDataApkDialog;
import org.welvelix.util.SDCardUtil;
import org.welvelix.util.SharedPreferencesUtil;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import io.dcloud.feature.sdk.DCUniMPSDK;
import stubserver.StubServers;

/** Opening the store-clerk mini-program, with its version check, download and error toasts. */
@RunWith(RobolectricTestRunner.class)
public class UniManagerTest {

    /**
     * The version query path, whose request count tells how many times openWgt asked the server.
     */
    private static final String GET_UNI = "/AppCommon.Svc/GetUniAppVersion";
    private StubServers servers;
    private File data;
    /**
     * Captured before any test replaces the JVM-wide selector.
     */
    private final ProxySelector defaultProxy = ProxySelector.getDefault();

    @Before
    public void setUp() throws Exception {
        // A fresh copy per test, so setStoreClerkVersion's edits never reach the shared stub data.
        data = AppRun.copyServerData();
        servers = StubServers.start(data);
        servers.pointAppHere();
        AppRun.host(true);
    }

    @After
    public void tearDown() throws Exception {
        ProxySelector.setDefault(defaultProxy);
        // A test may stop the servers itself and set the field to null, hence the check.
        if (servers != null) servers.stop();
        AppRun.forgetStatics();
    }

    @Test
    public void launchChecksAppUpdateThenDownloadsRecordsAndOpensStoreClerk() throws Exception {
        // These preferences carry the launcher past its first-start prompts (hostActivity, without
        // them, stops at LoginRemindDialog), so the update dialog comes next.
        SharedPreferencesUtil.saveBoolean(LauncherActivity.Tag_XY, true);
        SharedPreferencesUtil.saveInt("initCount", 1);
        SharedPreferencesUtil.saveBoolean("isHasPermissionRemind", true);
        Robolectric.buildActivity(LauncherActivity.class).setup();
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpDataApkDialog, 20000);
        // Declining the update saves isNoUpdate, and the launcher goes on to open the store-clerk
        // mini-program.
        ShadowDialog.getLatestDialog().findViewById(R.id.no_upData).performClick();
        assertTrue(SharedPreferencesUtil.readBoolean(UpDataApkDialog.isNoUpdate));
        AppRun.waitFor(() -> running() != null, 20000);
        // Gives the main looper time to hide the loading dialog after the mini-program starts.
        AppRun.idle(500);

        assertEquals("__UNI__D7824BE", running());
        // One app-version check, one uni version query and one package download, named
        // appid-versionId, e.g. "__UNI__D7824BE-3.zip" for id 3.
        assertEquals(1, servers.requests("/api/Common/AppVersion/62"));
        assertEquals(1, servers.requests(GET_UNI));
        assertEquals(1, servers.requests("/files/__UNI__D7824BE-3.zip"));
        UniFileInfoBean row = UniVersionTableManager.newInstance().selectUniFileInfoByAppVersionCode("StoreClerk");
        assertEquals(3, row.UniVersionId);
        assertEquals("1.0.3", row.UniVersionCode);
        // The package is stored as "<appid>.wgt" whatever its version.
        assertTrue(row.UniWgtFilePath.endsWith("__UNI__D7824BE.wgt") && new File(row.UniWgtFilePath).isFile());
        // get() fails the test if no LoadingDialog was ever shown; this dialog was shown and then
        // hidden.
        Dialog loading = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof LoadingDialog).findFirst().get();
        assertEquals("加载中...", ((TextView) loading.findViewById(org.galravo.loadinglibrary.R.id.tv_loadingName)).getText().toString());
        assertFalse(loading.isShowing());
    }

    @Test
    public void downloadsOnlyWhenTheLocalPackageIsMissingOrAnotherVersion() throws Exception {
        LauncherActivity activity = hostActivity();
        open(activity);
        // The second open asks for the version again but downloads nothing, because the stored row
        // has the same id and its file exists.
        open(activity);
        assertEquals(2, servers.requests(GET_UNI));
        assertEquals(1, servers.requests("/files/__UNI__D7824BE-3.zip"));

        // Publishing id 4 makes the next open see a different version, download "-4.zip" and
        // overwrite the one StoreClerk row.
        setStoreClerkVersion(4);
        open(activity);
        assertEquals(1, servers.requests("/files/__UNI__D7824BE-4.zip"));
        assertEquals(4, UniVersionTableManager.newInstance().selectUniFileInfoByAppVersionCode("StoreClerk").UniVersionId);
        assertEquals(1, UniVersionTableManager.newInstance().getUniFileInfo().size());

        // a row whose package file is gone is dropped and the package fetched again
        File wgt = new File(UniVersionTableManager.newInstance().selectUniFileInfoByAppVersionCode("StoreClerk").UniWgtFilePath);
        assertTrue(wgt.delete());
        // The row's file is missing, so the same id 4 is downloaded again and the table still
        // holds one row.
        open(activity);
        assertEquals(2, servers.requests("/files/__UNI__D7824BE-4.zip"));
        assertTrue(wgt.isFile());
        assertEquals(1, UniVersionTableManager.newInstance().getUniFileInfo().size());
    }

    @Test
    public void refusesWhileDownloadingAndEndsErrorsInAToast() throws Exception {
        LauncherActivity activity = hostActivity();
        // The stub has no package for "NoSuchApp"; the toast carries the task name and the
        // server's message.
        UniManager.getInstance().openWgt(activity, "NoSuchApp", "__UNI__D7824BE", null);
        waitForToast("[GetAppUniVersionTask]->error=没有 AppVersionCode=NoSuchApp 的资源包");

        // a row whose package is gone is dropped; the new download (the first connection after the version
        // answer) hangs on a socket nobody answers
        UniFileInfoBean stale = new UniFileInfoBean();
        stale.AppVersionCode = "StoreClerk";
        stale.UniVersionId = 3;
        stale.UniWgtFilePath = "/gone/__UNI__D7824BE.wgt";
        UniVersionTableManager.newInstance().insertOrUpdate(stale);
        int asked = servers.requests(GET_UNI);
        // A listening socket that never accepts: connections to it complete in the backlog of 5,
        // but no reply ever comes, so the download hangs.
        ServerSocket hole = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // The selector runs for each connection, so only connections made after the
                // version answer has been counted go to the hanging socket; the version query
                // itself still goes direct.
                return List.of(servers.requests(GET_UNI) > asked ? new Proxy(Proxy.Type.HTTP, hole.getLocalSocketAddress()) : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        UniManager.getInstance().openWgt(activity, "StoreClerk", "__UNI__D7824BE", null);
        // The hanging download keeps the loading flag set, which is what the next call is refused
        // on.
        AppRun.waitFor(() -> UniManager.getInstance().isUniLoading(), 20000);
        // A second open while loading is refused with a toast instead of starting another
        // download.
        UniManager.getInstance().openWgt(activity, "StoreClerk", "__UNI__D7824BE", null);
        waitForToast("请稍后再试，uni正在更新中...");
        // Closing the socket breaks the hanging connection, so the download fails with its own
        // error toast.
        hole.close();
        AppRun.waitFor(() -> toast().startsWith("downUniFileTask》error="), 20000);
        assertFalse(UniManager.getInstance().isUniLoading());
        assertNull(running());
        // The failed download leaves the loading flag clear, nothing running and the stale row
        // deleted.
        assertNull(UniVersionTableManager.newInstance().selectUniFileInfoByAppVersionCode("StoreClerk"));
        // Restored here so the remaining steps connect directly.
        ProxySelector.setDefault(defaultProxy);

        // With the network off, openWgt is expected to refuse at once with a toast.
        AppRun.connectNetwork(false);
        UniManager.getInstance().openWgt(activity, "StoreClerk", "__UNI__D7824BE", null);
        waitForToast("网络不可以！！");
        AppRun.connectNetwork(true);

        servers.stop();
        servers = null;
        UniManager.getInstance().openWgt(activity, "StoreClerk", "__UNI__D7824BE", null);
        // With the servers gone, the version query fails to connect; the longer 30 s wait covers
        // that failure.
        AppRun.waitFor(() -> toast().startsWith("[GetAppUniVersionTask]->error="), 30000);
        AppRun.idle(500);
        // After the error, a loading dialog must not be left on screen.
        assertFalse(ShadowDialog.getLatestDialog() instanceof LoadingDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    // The package folder cannot be made (plain files stand where the folders would go): the
    // download ends in an error toast instead of a crash.
    @Test
    public void packageFolderThatCannotBeMadeEndsInAToast() throws Exception {
        LauncherActivity activity = hostActivity();
        File uni = new File(UniFileUtil.uniPath);
        // Parent folders are made first so createNewFile can succeed; the assertion checks that
        // both plain files now exist.
        uni.getParentFile().mkdirs();
        assertTrue(uni.createNewFile() && new File(SDCardUtil.getSaveDir(activity), "uni").createNewFile());
        UniManager.getInstance().openWgt(activity, "StoreClerk", "__UNI__D7824BE", null);
        waitForToast("父目录创建失败");
        assertNull(running());
    }

    /** The launcher on a first start, once it waits on its consent dialog, with the SDKs initialised. */
    private static LauncherActivity hostActivity() throws InterruptedException {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoginRemindDialog, 10000);
        // Initialises the app's SDKs directly, since the launcher is left waiting at its consent
        // dialog.
        MyApplication.init();
        return activity;
    }

    private void open(LauncherActivity activity) throws InterruptedException {
        // Any running mini-program is closed first; otherwise the wait below would return at once
        // on the old one.
        if (DCUniMPSDK.getInstance().getRunningUniMP() != null) DCUniMPSDK.getInstance().getRunningUniMP().closeUniMP();
        UniManager.getInstance().openWgt(activity, "StoreClerk", "__UNI__D7824BE", null);
        AppRun.waitFor(() -> running() != null, 20000);
        AppRun.idle(500);
    }

    private void setStoreClerkVersion(int id) throws IOException {
        Path json = data.toPath().resolve("uni-versions.json");
        // A plain text replace that needs the exact spelling "\"UniVersionId\": 3" in the file and
        // changes every occurrence of it.
        Files.writeString(json, Files.readString(json).replace("\"UniVersionId\": 3", "\"UniVersionId\": " + id));
    }

    private static String running() {
        return DCUniMPSDK.getInstance().getRunningUniMP() == null ? null : DCUniMPSDK.getInstance().getRunningUniMP().getAppid();
    }

    private static void waitForToast(String text) throws InterruptedException {
        AppRun.waitFor(() -> text.equals(toast()), 20000);
    }

    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Returns "" when no toast has been shown, so the callers' equals and startsWith never see
        // null.
        return toast == null ? "" : ((TextView) toast.getView()).getText().toString();
    }
}
