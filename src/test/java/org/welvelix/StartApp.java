/*
 * Runs two launches of LauncherActivity end to end against StubServers and prints each step. The
 * first launch shows the splash and the consent dialog, and agreeing opens a mini-program. The
 * second launch starts with all-files access refused, so it shows the storage permission dialog.
 * Confirming starts a settings screen, and its OK result, once access is allowed, leads to the
 * update dialog; declining that downloads and opens "__UNI__D7824BE". show() prints the latest
 * dialog's visible texts through the recursive texts(), and running() reports what the engine has
 * open.
 */
package org.welvelix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.welvelix.activity.LauncherActivity;
import org.welvelix.uni.UniFileInfoBean;
import org.welvelix.uni.UniVersionTableManager;

import io.dcloud.feature.sdk.DCUniMPSDK;
import stubserver.StubServers;

/**
 * Starts the app the way Android does — LauncherActivity through MyApplication — against the stub
 * servers, and prints what each screen and dialog shows. Run with the README's start command; it
 * is no test and surefire leaves it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The servers are started first so pointAppHere aims the app at live ports; the finally
        // block stops them even when a step throws.
        StubServers servers = StubServers.start();
        try {
            servers.pointAppHere();
            AppRun.host(true);
            // Refusing all-files access here is what makes the second launch show the permission
            // prompt; access is allowed only after the settings screen has been started.
            AppRun.allowAllFilesAccess(false);

            say("== First launch ==");
            ActivityController<LauncherActivity> first = Robolectric.buildActivity(LauncherActivity.class).setup();
            AppRun.idle(2000);
            // Prints the resource entry name the splash drawable was created from, e.g.
            // img_launcher_default for a default-ratio window.
            say("splash background: " + first.get().getResources().getResourceEntryName(shadowOf(first.get().findViewById(R.id.iv_bg).getBackground()).getCreatedFromResId()));
            // After the idle the latest dialog is the consent dialog; show prints its texts and
            // returns it so its confirm button can be clicked.
            Dialog consent = show("privacy consent");
            say("-> agree");
            consent.findViewById(R.id.tv_confirm).performClick();
            // Idling lets the delayed opening of the bundled mini-program run before the engine is
            // queried.
            AppRun.idle(3000);
            say("mini-program open in the engine: " + running());
            first.pause().stop().destroy();

            say("== Second launch ==");
            ActivityController<LauncherActivity> second = Robolectric.buildActivity(LauncherActivity.class).setup();
            // ShadowDialog keeps reporting the old consent dialog until a newer one is created, so
            // the wait compares identities rather than checking the type.
            AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != consent, 10000);
            Dialog permission = show("storage permission");
            say("-> confirm; all-files access granted in settings");
            permission.findViewById(R.id.tv_confirm).performClick();
            // peek leaves the started intent queued, so getNextStartedActivity below can still
            // take it and hand it back through receiveResult.
            say("   started: " + shadowOf(second.get()).peekNextStartedActivityForResult().intent.getAction());
            // Access is allowed before the result is delivered, so the check that runs on the
            // returning result finds it granted.
            AppRun.allowAllFilesAccess(true);
            shadowOf(second.get()).receiveResult(shadowOf(second.get()).getNextStartedActivity(), android.app.Activity.RESULT_OK, null);
            // Requires the new dialog to be showing, not merely created.
            AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != permission && ShadowDialog.getLatestDialog().isShowing(), 20000);
            Dialog update = show("app update");
            say("-> not now");
            update.findViewById(R.id.no_upData).performClick();
            // Both conditions must hold: the mini-program must be running, and at least one
            // GetUniAppVersion request must have reached the stub server.
            AppRun.waitFor(() -> running().contains("__UNI__D7824BE") && servers.requests("/AppCommon.Svc/GetUniAppVersion") > 0, 30000);
            AppRun.idle(500);
            // The "StoreClerk" row holds the downloaded package's version code, id and wgt path;
            // if nothing had been recorded it would be null and the print below would throw.
            UniFileInfoBean row = UniVersionTableManager.newInstance().selectUniFileInfoByAppVersionCode("StoreClerk");
            say("downloaded and recorded: StoreClerk " + row.UniVersionCode + " (id " + row.UniVersionId + ") " + row.UniWgtFilePath);
            say("mini-program open in the engine: " + running());
            // A toast is printed only if one was shown during the run.
            if (ShadowToast.getTextOfLatestToast() != null) {
                say("last toast: " + ShadowToast.getTextOfLatestToast());
            }
            second.pause().stop().destroy();
        } finally {
            servers.stop();
        }
    }

    /**
     * Gives "none" when the engine has no running mini-program; otherwise it gives the app id
     * followed by " page=" and the current page URL.
     */
    private static String running() {
        return DCUniMPSDK.getInstance().getRunningUniMP() == null ? "none"
                : DCUniMPSDK.getInstance().getRunningUniMP().getAppid() + " page=" + DCUniMPSDK.getInstance().getRunningUniMP().getCurrentPageUrl();
    }

    /**
     * Uses the most recent dialog ShadowDialog has seen. It prints the dialog's class name and
     * every visible, non-empty text under its decor view, each on an indented line, and then
     * returns the dialog to the caller.
     */
    private static Dialog show(String what) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder sb = new StringBuilder();
        texts(dialog.getWindow().getDecorView(), sb);
        say("[" + what + " dialog] " + dialog.getClass().getSimpleName() + ":" + sb);
        return dialog;
    }

    /**
     * The walk is depth-first in child order. A view that is not VISIBLE ends the walk for its
     * whole subtree, so texts inside a hidden parent are never printed.
     */
    private static void texts(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append("\n    ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    private static void say(String s) {
        System.out.println(s);
    }
}
