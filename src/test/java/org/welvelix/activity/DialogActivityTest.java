/*
 * Checks the "UniAppMsg" push. The app looks up the server version of the named mini-program and
 * starts DialogActivity only when that version differs from the stored row or the stored package
 * file is gone. The prompt's cancel closes it, and OK downloads and opens the mini-program. setUp
 * launches LauncherActivity and waits for its consent dialog, so a resumed activity exists, then
 * initialises MyApplication. push() delivers the payload, store() writes the StoreClerk row, and
 * waitForDialogActivity() consumes the next started intent. tearDown stops the servers and clears
 * statics for the next test.
 */
package org.welvelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.sdk.android.push.PushDelivery;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.welvelix.AppRun;
import org.welvelix.R;
import org.welvelix.base.MyApplication;
import org.welvelix.dialog.LoginRemindDialog;
import org.welvelix.dialog.TextPromptDialog2;
import org.welvelix.uni.UniFileInfoBean;
import org.welvelix.uni.UniVersionTableManager;

import java.io.File;

import io.dcloud.feature.sdk.DCUniMPSDK;
import stubserver.StubServers;

/** The "UniAppMsg" push, its version check in MyMessageReceiver and the DialogActivity prompt. */
@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {

    /**
     * The stub endpoint whose request count shows whether a version lookup happened.
     */
    private static final String GET_UNI = "/AppCommon.Svc/GetUniAppVersion";
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start();
        servers.pointAppHere();
        AppRun.host(true);
        Robolectric.buildActivity(LauncherActivity.class).setup();  // the resumed activity the push finds
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoginRemindDialog, 10000);  // then it waits
        MyApplication.init();
    }

    @After
    public void tearDown() throws Exception {
        servers.stop();
        AppRun.forgetStatics();
    }

    @Test
    public void uniAppMsgPushAsksToUpdateCancelClosesOkReopensTheMiniProgram() throws Exception {
        push("UniAppMsg", "StoreClerk");
        Intent started = waitForDialogActivity();
        // Building DialogActivity from the intent the push started reproduces that exact start,
        // extras included.
        ActivityController<DialogActivity> controller = Robolectric.buildActivity(DialogActivity.class, started).setup();
        TextPromptDialog2 prompt = prompt();
        assertEquals("Uni版本更新", ((TextView) prompt.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("\t\t\t\tUni版本有更新,请退出重新登录", ((TextView) prompt.findViewById(R.id.tv_message)).getText().toString());
        prompt.findViewById(R.id.btn_cancel).performClick();
        assertFalse(prompt.isShowing());
        assertNull(DCUniMPSDK.getInstance().getRunningUniMP());

        // Pausing and resuming shows the prompt again after cancel has closed it; prompt() waits
        // for the new one to be showing.
        controller.pause().resume();
        prompt().findViewById(R.id.btn_ok).performClick();
        AppRun.waitFor(() -> DCUniMPSDK.getInstance().getRunningUniMP() != null, 20000);
        assertEquals("__UNI__D7824BE", DCUniMPSDK.getInstance().getRunningUniMP().getAppid());
        // After OK the stored row holds id 3, the same id that counts as up to date in the next
        // test.
        assertEquals(3, UniVersionTableManager.newInstance().selectUniFileInfoByAppVersionCode("StoreClerk").UniVersionId);
    }

    @Test
    public void asksOnlyWhenTheServerVersionDiffersOrTheLocalPackageIsGone() throws Exception {
        File wgt = new File(app.getFilesDir(), "__UNI__D7824BE.wgt");
        assertTrue(wgt.createNewFile());
        store(3, wgt);
        // The "OtherMsg" push must not cause a lookup: after it and one "UniAppMsg" push, exactly
        // one request is counted below.
        push("OtherMsg", "StoreClerk");
        push("UniAppMsg", "StoreClerk");
        // When nothing is out of date no activity starts, so the up-to-date case is detected
        // through the app's log line ending in that message.
        AppRun.waitFor(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.endsWith("已是最新版本，无需更新")), 20000);
        AppRun.idle(100);
        assertEquals(1, servers.requests(GET_UNI));
        // With row id 3 and the wgt file present, no activity is started.
        assertNull(shadowOf(app).getNextStartedActivity());
        // A stored id of 2 differs from the server's 3, so this push starts DialogActivity.
        store(2, wgt);
        push("UniAppMsg", "StoreClerk");
        waitForDialogActivity();

        // a row whose package file is gone: asked, and the stale row dropped
        store(3, wgt);
        // The row says 3 again, but its package file no longer exists.
        assertTrue(wgt.delete());
        push("UniAppMsg", "StoreClerk");
        waitForDialogActivity();
        // The row whose file was missing has been removed, so the lookup gives null.
        assertNull(UniVersionTableManager.newInstance().selectUniFileInfoByAppVersionCode("StoreClerk"));
    }

    private void push(String actKey, String id) throws InterruptedException {
        // For example, push("UniAppMsg", "StoreClerk") sends the JSON
        // {"ActKey":"UniAppMsg","ActJson":{"Id":"StoreClerk"}}. The short idle then lets the
        // delivery reach the receiver.
        PushDelivery.deliverMessage(app, "m-" + actKey, "msg", "{\"ActKey\":\"" + actKey + "\",\"ActJson\":{\"Id\":\"" + id + "\"}}");
        AppRun.idle(100);
    }

    /**
     * Writes the StoreClerk row with the given id and wgt path. The second test relies on a later
     * call replacing the earlier id rather than adding a row.
     */
    private static void store(int uniVersionId, File wgt) {
        UniFileInfoBean row = new UniFileInfoBean();
        row.AppVersionCode = "StoreClerk";
        row.UniVersionId = uniVersionId;
        row.UniWgtFilePath = wgt.getPath();
        UniVersionTableManager.newInstance().insertOrUpdate(row);
    }

    /**
     * Waits up to 20 s for any activity started from the application, consumes it and fails unless
     * it targets DialogActivity. Consuming it means a later wait only sees a newer start.
     */
    private Intent waitForDialogActivity() throws InterruptedException {
        AppRun.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 20000);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Waits up to 5 s until the latest dialog is a TextPromptDialog2 that is showing, then returns
     * it.
     */
    private static TextPromptDialog2 prompt() throws InterruptedException {
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TextPromptDialog2 && ShadowDialog.getLatestDialog().isShowing(), 5000);
        return (TextPromptDialog2) ShadowDialog.getLatestDialog();
    }
}
