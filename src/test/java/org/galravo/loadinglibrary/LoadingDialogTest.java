/*
 * Drives LoadingDialog's static API on a Robolectric activity. loading, with or without a name,
 * shows a dialog; setLoadingName and setBackground change the one that is showing; dismissLoading
 * closes it. The tests check that a second loading call is ignored while a dialog shows, that the
 * back key and an empty name leave the dialog as it is, and that loading after a dismissal builds
 * a new dialog. tearDown clears the static dialog and view fields that LoadingDialog keeps.
 */
package org.galravo.loadinglibrary;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.welvelix.AppRun;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {

    @After
    public void tearDown() throws Exception {
        AppRun.forgetStatics();
    }

    @Test
    public void loadingWithAndWithoutNameThenDismiss() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        LoadingDialog.loading(activity, "正在加载");
        // The looper is idled before the latest dialog is read, in case showing it was queued.
        AppRun.idle(100);
        Dialog named = ShadowDialog.getLatestDialog();
        assertTrue(named.isShowing());
        assertEquals("正在加载", name(named).getText().toString());
        assertEquals(View.VISIBLE, name(named).getVisibility());

        LoadingDialog.setLoadingName("下载中 50%");
        LoadingDialog.setBackground(Color.RED);
        assertEquals("下载中 50%", name(named).getText().toString());
        // The rootView's background is a ColorDrawable in the colour just set.
        assertEquals(Color.RED, ((ColorDrawable) named.findViewById(R.id.rootView).getBackground()).getColor());

        LoadingDialog.dismissLoading();
        AppRun.idle(500);
        assertFalse(named.isShowing());

        LoadingDialog.loading(activity);
        AppRun.idle(100);
        Dialog plain = ShadowDialog.getLatestDialog();
        // After dismissal, loading builds a new dialog object rather than reusing the old one.
        assertNotSame(named, plain);
        assertTrue(plain.isShowing());
        // Without a name, the name view is hidden.
        assertEquals(View.GONE, name(plain).getVisibility());
    }

    @Test
    public void onlyDismissLoadingClosesTheOneShowingDialog() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingDialog.loading(activity);
        AppRun.idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();

        // a second call while one shows is ignored, name included
        LoadingDialog.loading(activity, "另一个");
        AppRun.idle(100);
        // The second call made no new dialog and left the name of the first one hidden.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, name(dialog).getVisibility());

        // neither back nor an empty name changes it
        dialog.onBackPressed();
        LoadingDialog.setLoadingName("");
        assertTrue(dialog.isShowing());
        // An empty name does not reveal the hidden name view.
        assertEquals(View.GONE, name(dialog).getVisibility());
    }

    /**
     * Looks up the name TextView inside the dialog's layout.
     */
    private static TextView name(Dialog dialog) {
        return dialog.findViewById(R.id.tv_loadingName);
    }
}
