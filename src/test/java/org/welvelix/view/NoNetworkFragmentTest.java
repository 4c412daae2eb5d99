package org.welvelix.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.welvelix.AppRun;
import org.welvelix.R;
import org.welvelix.activity.LauncherActivity;
import org.welvelix.dialog.LoginRemindDialog;
import org.welvelix.dialog.updateapp.UpDataApkDialog;
import org.welvelix.util.NetworkUtils;
import org.welvelix.util.SharedPreferencesUtil;


import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class NoNetworkFragmentTest {

    private StubServers servers;

    @After
    public void tearDown() throws Exception {
        if (servers != null) servers.stop();
        AppRun.forgetStatics();
    }

    // Offline at launch the full-screen notice shows; Refresh while offline only toasts, the
    // other button opens the network settings; the network coming back closes it and start-up goes on.
    @Test
    public void offlineLaunchShowsNoticeUntilTheNetworkComesBack() throws Exception {
        AppRun.host(false);
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        AppRun.idle(1100);
        NoNetworkFragment notice = (NoNetworkFragment) activity.getSupportFragmentManager().findFragmentByTag("NoNetworkFragment");
        Dialog dialog = notice.getDialog();
        assertTrue(dialog.isShowing());
        assertEquals("刷新", ((TextView) dialog.findViewById(R.id.btn_refresh)).getText().toString());

        ShadowToast.reset();
        dialog.findViewById(R.id.btn_refresh).performClick();
        AppRun.idle(100);
        assertEquals("网络断开,暂时无法刷新", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_open_net).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        AppRun.network(true);
        assertFalse(dialog.isShowing());
        assertFalse(notice.isAdded());
        AppRun.idle(600);
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginRemindDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    // The network coming back while the user is in the network settings closes the notice and
    // runs start-up once, however many of the app's watchers hear of it; the network going while
    // the app is in the background brings the notice back on return. Neither may crash.
    @Test
    public void networkChangesWhileInBackgroundAreHandledOnce() throws Exception {
        servers = StubServers.start();
        servers.pointAppHere();
        AppRun.host(false);
        AppRun.allowAllFilesAccess(true);
        SharedPreferencesUtil.saveInt("initCount", 1);
        SharedPreferencesUtil.saveBoolean(LauncherActivity.Tag_XY, true);
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        AppRun.idle(1100);
        NoNetworkFragment notice = (NoNetworkFragment) launcher.get().getSupportFragmentManager().findFragmentByTag("NoNetworkFragment");
        notice.getDialog().findViewById(R.id.btn_open_net).performClick();
        launcher.pause().stop();
        AppRun.network(true);
        launcher.restart().resume();
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpDataApkDialog, 20000);
        AppRun.idle(2000);
        assertFalse(notice.isAdded());
        assertEquals(1, servers.requests("/api/Common/AppVersion/62"));
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof UpDataApkDialog).count());

        launcher.pause().stop();
        AppRun.network(false);
        launcher.restart().resume();
        AppRun.idle(100);
        assertTrue(notice.isVisible());

        // start-up is done: the network coming back again only closes the notice
        AppRun.network(true);
        AppRun.idle(3000);
        assertFalse(notice.isAdded());
        assertEquals(1, servers.requests("/api/Common/AppVersion/62"));
    }

    // The network is back by the time the notice starts (start and resume in one pass, as on
    // return from the settings): it closes and tells its listener once.
    @Test
    public void networkBackWhenTheNoticeStartsTellsTheListenerOnce() throws Exception {
        AppRun.host(true);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        NetworkUtils.getInstance(host).startNetworkMonitoring();
        AppRun.idle(100);
        NoNetworkFragment notice = new NoNetworkFragment();
        int[] told = {0};
        notice.setOnNetworkConnectedListener(() -> told[0]++);
        notice.show(host.getSupportFragmentManager(), "NoNetworkFragment");
        AppRun.idle(100);
        assertFalse(notice.isAdded());
        assertEquals(1, told[0]);
    }
}
