/*
 * Exercises the static shortcuts and the builder of TextPromptDialog, and also TextPromptDialog2,
 * on a plain AppCompatActivity. Dialogs are found through ShadowDialog.getLatestDialog or the
 * instance itself, and their texts are read with the text helper. Every click listener appends to
 * the shared clicked list, so each test can check at its end which callbacks ran and in what
 * order. The tests pin which button presses close which dialog, with and without listeners.
 */
package org.welvelix.dialog;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.welvelix.AppRun;
import org.welvelix.R;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TextPromptDialogTest {

    private AppCompatActivity activity;
    /**
     * Listeners add either the dialog they receive or a label, so one list records both which
     * callback ran and in what order.
     */
    private final List<Object> clicked = new ArrayList<>();

    @Before
    public void setUp() {
        // setup takes the activity through create, start and resume so dialogs can be shown on its
        // window.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        AppRun.forgetStatics();
    }

    @Test
    public void showTipMsgAndShowConfim() {
        TextPromptDialog.showTipMsg(activity, "网络异常，请稍后重试");
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertEquals("温馨提示", text(tip, R.id.title));
        assertEquals("网络异常，请稍后重试", text(tip, R.id.tv_message));
        assertEquals("取消", text(tip, R.id.btn_cancel));
        // The tip dialog has a single cancel button; ok is gone.
        assertEquals(View.GONE, tip.findViewById(R.id.btn_ok).getVisibility());
        tip.findViewById(R.id.btn_cancel).performClick();
        assertFalse(tip.isShowing());

        // showConfim puts its button text on btn_cancel, and the listener's first argument is the
        // dialog itself, as the final check against List.of(confirm) shows.
        TextPromptDialog.showConfim(activity, "去设置", new SpannableString("需要存储权限"), (d, v) -> clicked.add(d));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("需要存储权限", text(confirm, R.id.tv_message));
        assertEquals("去设置", text(confirm, R.id.btn_cancel));
        confirm.findViewById(R.id.btn_cancel).performClick();
        assertFalse(confirm.isShowing());
        assertEquals(List.of(confirm), clicked);
    }

    @Test
    public void builderButtons() {
        TextPromptDialog dialog = new TextPromptDialog(activity).setTitle("").setMessage("确定删除？")
                .setCancel("取消", (d, v) -> clicked.add("cancel")).isSupportShowOk(true);
        dialog.show();
        // An empty title hides the title view instead of showing an empty line.
        assertEquals(View.GONE, dialog.findViewById(R.id.title).getVisibility());
        // the ok button without its own listener closes the dialog unless told not to
        dialog.setClickCloseDialog(false);
        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(dialog.isShowing());
        dialog.setClickCloseDialog(true);
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());

        // setOk's listener runs instead and the dialog stays; cancel always closes
        dialog.setOk("删除", (d, v) -> clicked.add(d)).show();
        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Only two entries: the earlier ok presses had no listener, so the list holds the dialog
        // from setOk's listener and then the cancel label.
        assertEquals(List.of(dialog, "cancel"), clicked);
    }

    /**
     * TextPromptDialog2 behaves the other way round: ok with a listener keeps the dialog open,
     * cancel without one closes it, and cancel with a listener from setCancel keeps it open.
     */
    @Test
    public void textPromptDialog2() {
        TextPromptDialog2 dialog = new TextPromptDialog2(activity).setTitle("版本更新").setMessage("发现新版本")
                .setOk("立即更新", (d, v) -> clicked.add(d));
        dialog.show();
        assertEquals("版本更新", text(dialog, R.id.tv_title));
        assertEquals("发现新版本", text(dialog, R.id.tv_message));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_ok).getVisibility());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(dialog.isShowing());
        assertSame(dialog, clicked.get(0));
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());

        dialog.setCancel("稍后", (d, v) -> clicked.add("later")).show();
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertTrue(dialog.isShowing());
        assertEquals("later", clicked.get(1));
    }

    /**
     * The cast fails with ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
