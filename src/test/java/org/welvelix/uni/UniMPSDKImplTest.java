/*
 * Drives the mini-program engine's calls into the app by posting host events through
 * DCUniMPSDK.sendEventToHost, then checks which mini-program runs, on which page, how often the
 * stub version service was asked, what became of the splash view and what was logged. Each test
 * starts stub servers and points the app at them before hosting and initialising it, and tearDown
 * stops the servers and clears statics so no test sees another's state. The helpers post an event
 * as the "__UNI__D7824BE" mini-program, read the running one and search the "app_log" tag.
 */
package org.welvelix.uni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.welvelix.AppRun;
import org.welvelix.activity.WebActivity;
import org.welvelix.base.MyApplication;
import org.welvelix.util.SharedPreferencesUtil;

import java.io.File;

import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.sdk.Interface.IUniMP;
import stubserver.StubServers;

/** The engine's calls into the app's UniMPSDKImpl. */
@RunWith(RobolectricTestRunner.class)
public class UniMPSDKImplTest {

    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start();
        // The stub addresses are set before AppRun.host and MyApplication.init, so any request
        // made while the app starts reaches the stubs.
        servers.pointAppHere();
        AppRun.host(true);
        MyApplication.init();
    }

    @After
    public void tearDown() throws Exception {
        servers.stop();
        // Singletons live in statics that survive between tests in the same JVM, so they are reset
        // here.
        AppRun.forgetStatics();
    }

    private static void send(String event, Object data) {
        DCUniMPSDK.getInstance().sendEventToHost("__UNI__D7824BE", event, data, null);
    }

    private static IUniMP running() {
        return DCUniMPSDK.getInstance().getRunningUniMP();
    }

    private static boolean logged(String message) {
        // Only an exact match of UniManager.TAG followed by the message counts, so a log line with
        // extra text does not pass.
        return ShadowLog.getLogsForTag("app_log").stream().anyMatch(l -> l.msg.equals(UniManager.TAG + message));
    }

    @Test
    public void openUniAppOpensTheBundledPackageBeforeTheModulesAndShowsTheSplash() throws Exception {
        // With initCount 1 the test expects the bundled "__UNI__6A55B9C" package to open, even
        // though the event names "__UNI__X" and "StoreMall".
        SharedPreferencesUtil.saveInt("initCount", 1);
        send("uniapp_jsAppOpenUniApp", "{\"id\":\"__UNI__X\",\"moduleCode\":\"StoreMall\",\"path\":\"pages/goods/index\"}");
        assertEquals("__UNI__6A55B9C", running().getAppid());
        assertEquals("pages/goods/index", running().getCurrentPageUrl());
        // No version request means the bundled package was opened without asking the server.
        assertEquals(0, servers.requests("/AppCommon.Svc/GetUniAppVersion"));

        FrameLayout splash = (FrameLayout) DCUniMPSDK.getInstance().getLastSplashView();
        // The splash's first child is a TextView that shows the appid being opened.
        assertEquals("__UNI__6A55B9C", ((TextView) splash.getChildAt(0)).getText().toString());
        // Once the mini-program has started, the splash has been detached and its parent container
        // emptied.
        assertNull(splash.getParent());
        assertEquals(0, DCUniMPSDK.getInstance().getLastSplashParent().getChildCount());
    }

    @Test
    public void openUniAppOpensTheModuleByItsCodeLater() throws Exception {
        // With initCount 2 the same event goes through the version check and download for the
        // named module instead of the bundled package.
        SharedPreferencesUtil.saveInt("initCount", 2);
        Robolectric.buildActivity(WebActivity.class).setup(); // an app screen for the loading dialog
        send("uniapp_jsAppOpenUniApp", "{\"id\":\"__UNI__D7824BE\",\"moduleCode\":\"StoreClerk\",\"path\":\"pages/order/index\"}");
        // The version check and download finish asynchronously, so the test polls for up to 20 s
        // before it asserts.
        AppRun.waitFor(() -> running() != null, 20000);
        assertEquals("__UNI__D7824BE", running().getAppid());
        assertEquals("pages/order/index", running().getCurrentPageUrl());
        assertEquals(1, servers.requests("/AppCommon.Svc/GetUniAppVersion"));
        UniFileInfoBean row = UniVersionTableManager.newInstance().selectUniFileInfoByAppVersionCode("StoreClerk");
        // The stub serves version id 3 for StoreClerk, and the row's package file must exist on
        // disk.
        assertEquals(3, row.UniVersionId);
        assertTrue(new File(row.UniWgtFilePath).isFile());
    }

    @Test
    public void closeEventsCloseTheMiniProgramAndMenuClicksAndClosesAreLogged() throws Exception {
        // Closing when nothing is running is expected not to throw before the first open.
        send("uniapp_closeUniApp", null);
        // An event carrying only a path opens the bundled "__UNI__6A55B9C", which the close log
        // below confirms.
        send("uniapp_jsAppOpenUniApp", "{\"path\":\"pages/index\"}");
        DCUniMPSDK.getInstance().clickMenuItem("__UNI__6A55B9C", "gy");
        assertTrue(logged("gy"));

        send("uniapp_closeUniApp", null);
        assertNull(running());
        // Closing logs the appid of the mini-program that was closed.
        assertTrue(logged("__UNI__6A55B9C"));

        send("uniapp_jsAppOpenUniApp", "{\"path\":\"pages/index\"}");
        // The gesture-close event also ends the running mini-program.
        send("uniapp_enableGestureClose", null);
        assertNull(running());
    }
}
