/*
 * Builds a centered prompt dialog with an optional title, a message and a row of OK and cancel
 * buttons, configured through chained setters that each return the same dialog. The constructor
 * inflates the layout, hides the title, both buttons and their row, and sizes the window. Callers
 * then reveal parts through setTitle, setCancel, isSupportShowOk and similar setters before
 * calling show. Button taps first reach onClick, which dismisses and forwards to the stored
 * listeners, unless setOk has replaced the OK button's click listener. Two static helpers assemble
 * ready-made tip and confirm dialogs.
 */
package org.welvelix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import org.welvelix.R;
import org.welvelix.util.ScreenUtil;

/**
 * Acts as its own click listener for both buttons, so one onClick can route taps by view id.
 */
public class TextPromptDialog extends Dialog implements View.OnClickListener {
    private OnClickOkLister onClickOkLister;
    /**
     * Set by setCancel and invoked only after a cancel tap has already dismissed the dialog.
     */
    private OnClickCancelLister onClickCancelLister;
    /**
     * Root card of the layout; setRadius rounds its corners.
     */
    private CardView layRootView;
    private TextView tv_title, tv_message, btn_ok, btn_cancel;
    /**
     * Row holding both buttons; initView hides it and only setCancel shows it again.
     */
    private LinearLayout lay_btn_;

    public boolean isClickCloseDialog = true;// 默认为true  当我们不想要点击的时候自动关闭弹窗 setClickCloseDialog 设置false

    /**
     * Callback shape for the OK button, receiving the dialog and the tapped view.
     */
    public interface OnClickOkLister {
        void onClickOk(TextPromptDialog dialog, View view);
    }

    /**
     * Callback for cancel taps, stored by setCancel.
     */
    public interface OnClickCancelLister {
        void onClickCancel(TextPromptDialog dialog, View view);
    }

    /**
     * gravity takes Gravity constants. A width of 0 or less means MATCH_PARENT. This overrides the
     * centered width set by initWindow.
     */
    public TextPromptDialog windowGravity(int gravity, int width) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(gravity);
        // Example: a width of 600 gives a 600 px window, while 0 or -5 both give full width.
        if (width > 0) {
            lp.width = width;
        } else {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        window.setAttributes(lp);
        return this;
    }

    /**
     * The content view must be set before initView looks up children, and initWindow runs last so
     * later setters such as windowGravity or setDialogSize can override its width.
     */
    public TextPromptDialog(Context context) {
        super(context, R.style.dialog_0);
        setContentView(R.layout.dialog_text_prompt_layout);
        initView();
        initWindow();
    }

    private void initWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // Window width is the screen width minus the R.dimen.dp_80 dimension in pixels; if that
        // dimension resolves to 240 px, a 1080 px screen gives an 840 px wide dialog.
        lp.width = (int) (dm.widthPixels - getContext().getResources().getDimension(R.dimen.dp_80));
        window.setAttributes(lp);
    }

    private void initView() {
        layRootView = findViewById(R.id.layRootView);
        tv_title = findViewById(R.id.title);
        // The title starts hidden, and setTitle with non-empty text shows it.
        tv_title.setVisibility(View.GONE);
        tv_message = findViewById(R.id.tv_message);
        btn_ok = findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(this);
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);
        lay_btn_ = findViewById(R.id.lay_btn_);
        // The button row and both buttons start hidden, so a dialog with no button setter shows
        // only its message.
        lay_btn_.setVisibility(View.GONE);
        btn_ok.setVisibility(View.GONE);
        btn_cancel.setVisibility(View.GONE);
    }

    /**
     * The value is in scaled pixels (sp), the TextView default for setTextSize, and applies to
     * both buttons.
     */
    public TextPromptDialog setBtnTextSize(int value) {
        btn_ok.setTextSize(value);
        btn_cancel.setTextSize(value);
        return this;
    }

    public TextPromptDialog setOkTextColor(int color) {
        btn_ok.setTextColor(color);
        return this;
    }

    public TextPromptDialog setMessage1(SpannableString message) {
        tv_message.setText(message);
        // Adds dp2Px(5) pixels of extra space between lines with a multiplier of 1, which the
        // plain setMessage overloads do not.
        tv_message.setLineSpacing(ScreenUtil.dp2Px(5), 1);
        return this;
    }

    public TextPromptDialog setContentTextSize(int value) {
        tv_message.setTextSize(value);
        return this;
    }

    public TextPromptDialog setTitleTextSize(int value) {
        tv_title.setTextSize(value);
        return this;
    }

    /**
     * All three values are pixels and go to both buttons alike; the casts require the buttons'
     * parent to use margin-aware layout params.
     */
    public TextPromptDialog setSize(int textSizeWidth, int textSizeHeight, int margin) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) btn_ok.getLayoutParams();
        layoutParams.width = textSizeWidth;
        layoutParams.height = textSizeHeight;
        layoutParams.leftMargin = margin;
        layoutParams.rightMargin = margin;
        btn_ok.setLayoutParams(layoutParams);

        ViewGroup.MarginLayoutParams layoutParamsCancel = (ViewGroup.MarginLayoutParams) btn_cancel.getLayoutParams();
        layoutParamsCancel.leftMargin = margin;
        layoutParamsCancel.rightMargin = margin;
        layoutParamsCancel.width = textSizeWidth;
        layoutParamsCancel.height = textSizeHeight;
        btn_cancel.setLayoutParams(layoutParamsCancel);
        return this;
    }

    public TextPromptDialog setSize(int width, int margin) {
        // Sets a minimum width on both buttons; a button can still grow past it for long text.
        btn_ok.setMinimumWidth(width);
        btn_cancel.setMinWidth(width);
        ViewGroup.MarginLayoutParams layoutParams1 = (ViewGroup.MarginLayoutParams) btn_cancel.getLayoutParams();
        layoutParams1.leftMargin = margin;
        return this;
    }

    public TextPromptDialog setRadius(float radius) {
        // Corner radius in pixels on the root CardView.
        layRootView.setRadius(radius);
        return this;
    }

    public TextPromptDialog setButtonBg(int okBg, int cancelBg) {
        // Zeroing the weights stops the row from stretching the buttons, so each keeps its own
        // width while both get a fixed 40 dp height.
        setOkWeight(0f);
        setCancelWeight(0f);
        ViewGroup.LayoutParams layoutParams = btn_ok.getLayoutParams();
        layoutParams.height = ScreenUtil.dp2Px(40);
        btn_ok.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams layoutParamsCancel = btn_cancel.getLayoutParams();
        layoutParamsCancel.height = ScreenUtil.dp2Px(40);
        btn_cancel.setLayoutParams(layoutParamsCancel);

        btn_ok.setBackgroundResource(okBg);
        btn_cancel.setBackgroundResource(cancelBg);
        return this;
    }

    public TextPromptDialog setButtonOkBg(int okBg) {
        // Only the OK button loses its weight and gets the 40 dp height; the cancel button keeps
        // its layout.
        setOkWeight(0f);
        ViewGroup.LayoutParams layoutParams = btn_ok.getLayoutParams();
        layoutParams.height = ScreenUtil.dp2Px(40);
        btn_ok.setLayoutParams(layoutParams);
        btn_ok.setBackgroundResource(okBg);
        return this;
    }

    public TextPromptDialog setCancelBtnColor(int color) {
        btn_cancel.setTextColor(color);
        return this;
    }

    public TextPromptDialog setButtonCancelBg(int cancelBg) {
        btn_cancel.setBackgroundResource(cancelBg);
        return this;
    }

    public TextPromptDialog setTitleGravity(int gravity) {
        tv_title.setGravity(gravity);
        return this;
    }

    public TextPromptDialog setContentGravity(int gravity) {
        tv_message.setGravity(gravity);
        return this;
    }

    public TextPromptDialog isSupportTitleSpeedLine(boolean state) {
        // Looks the divider up by id on every call, so the layout must contain titleSpeedLine or
        // this throws a NullPointerException.
        findViewById(R.id.titleSpeedLine).setVisibility(state ? View.VISIBLE : View.GONE);
        return this;
    }

    public TextPromptDialog isSupportBtnSpeedLine(boolean state) {
        findViewById(R.id.btnSpeedLine).setVisibility(state ? View.VISIBLE : View.GONE);
        return this;
    }

    public TextPromptDialog setButtonGravity(int gravity) {
        lay_btn_.setGravity(gravity);
        return this;
    }

    public TextPromptDialog isSupportShowCancel(boolean state) {
        // Toggles only the cancel button; while lay_btn_ is still hidden, the change is not
        // visible.
        btn_cancel.setVisibility(state ? View.VISIBLE : View.GONE);
        return this;
    }

    public TextPromptDialog isSupportShowOk(boolean state) {
        btn_ok.setVisibility(state ? View.VISIBLE : View.GONE);
        return this;
    }

    public TextPromptDialog setWidthEqual(boolean state) {
        // With weight 1 each, the row's spare width is split evenly between the two buttons; false
        // leaves the weights as they are rather than resetting them.
        if (state) {
            setCancelWeight(1f);
            setOkWeight(1f);
        }
        return this;
    }

    public TextPromptDialog setEquals(boolean state) {
        if (state) {
            // Gives both buttons a fixed 100 dp width and a 35 dp minimum height, red OK text and
            // white cancel text, and puts a 10 dp left margin on the cancel button.
            ViewGroup.LayoutParams layoutParamsOk = btn_ok.getLayoutParams();
            layoutParamsOk.width = ScreenUtil.dp2Px(100);
            btn_ok.setLayoutParams(layoutParamsOk);
            btn_ok.setTextColor(0xffff0000);
            btn_ok.setMinHeight(ScreenUtil.dp2Px(35));

            ViewGroup.LayoutParams layoutParams = btn_cancel.getLayoutParams();
            layoutParams.width = ScreenUtil.dp2Px(100);
            btn_cancel.setLayoutParams(layoutParams);
            btn_cancel.setTextColor(0xffffffff);
            btn_cancel.setMinHeight(ScreenUtil.dp2Px(35));

            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) btn_cancel.getLayoutParams();
            marginParams.leftMargin = ScreenUtil.dp2Px(10);
            btn_cancel.setLayoutParams(marginParams);
        }
        return this;
    }

    public TextPromptDialog setOkWeight(float value) {
        // The cast requires btn_ok to sit directly in a LinearLayout; layout params from any other
        // parent throw ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btn_ok.getLayoutParams();
        layoutParams.weight = value;
        btn_ok.setLayoutParams(layoutParams);
        return this;
    }

    public TextPromptDialog setCancelWeight(float value) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btn_cancel.getLayoutParams();
        layoutParams.weight = value;
        btn_cancel.setLayoutParams(layoutParams);
        return this;
    }

    public TextPromptDialog setClickCloseDialog(boolean state) {
        this.isClickCloseDialog = state;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Routes by view id because both buttons share this listener.
        int id = v.getId();
        if (id == R.id.btn_ok) {
            // Only the OK path honors isClickCloseDialog, and dismiss runs before the callback, so
            // the listener runs on an already dismissed dialog.
            if (isClickCloseDialog) dismiss();
            if (onClickOkLister != null) {
                onClickOkLister.onClickOk(this, v);
            }
        } else if (id == R.id.btn_cancel) {
            // Cancel always dismisses, whatever isClickCloseDialog holds, before the listener from
            // setCancel runs.
            dismiss();
            if (onClickCancelLister != null) {
                onClickCancelLister.onClickCancel(this, v);
            }
        }

    }

    public TextPromptDialog setTitle(@Nullable String text) {
        // Null or empty text hides the title instead of showing a blank line.
        if (!TextUtils.isEmpty(text)) {
            tv_title.setText(text);
            tv_title.setVisibility(View.VISIBLE);
        } else {
            tv_title.setVisibility(View.GONE);
        }
        return this;
    }

    public TextPromptDialog setTitle(@Nullable String text, int gravity) {
        if (!TextUtils.isEmpty(text)) {
            tv_title.setText(text);
            tv_title.setVisibility(View.VISIBLE);
            // Gravity is applied only when the title is shown; with empty text it is ignored.
            tv_title.setGravity(gravity);
        } else {
            tv_title.setVisibility(View.GONE);
        }
        return this;
    }

    public TextPromptDialog setTitleTextColor(int color) {
        if (tv_title != null) {
            tv_title.setTextColor(color);
        }
        return this;
    }


    public TextPromptDialog setMessage(String message) {
        tv_message.setText(message);
        return this;
    }

    public TextPromptDialog setLetterSpacing(float letterSpacing) {
        // Letter spacing needs API 21, and below that the call does nothing; on newer devices it
        // also sets line spacing to 2 px extra with a 1.2 multiplier.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tv_message.setLetterSpacing(letterSpacing);
            tv_message.setLineSpacing(2, 1.2f);
        }
        return this;
    }

    public TextPromptDialog setLineHeight(int lineHeight) {
        // setLineHeight needs API 28, and below that the value is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            tv_message.setLineHeight(lineHeight);
        }
        return this;
    }

    public TextPromptDialog setContentTextColor(int color) {
        tv_message.setTextColor(color);
        return this;
    }

    public TextPromptDialog setDialogSize(int layWidth, int layHeight) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        lp.width = layWidth;
        // A height of 0 keeps the window's current height, so setDialogSize(w, 0) changes only the
        // width; the width is always written and gravity is reset to center.
        if (layHeight != 0) {
            lp.height = layHeight;
        }
        window.setAttributes(lp);
        return this;
    }


    public TextPromptDialog setMessage(Object message) {
        // A SpannableString keeps its styling; any other non-null type except String fails the
        // cast with ClassCastException.
        if (message instanceof SpannableString) {
            tv_message.setText((SpannableString) message);
        } else {
            tv_message.setText((String) message);
        }
        return this;
    }

    public TextPromptDialog setMessage(SpannableString message) {
        tv_message.setText(message);
        return this;
    }

    public TextPromptDialog setTouchCancelableOut(boolean touchCancelableOut) {
        setCanceledOnTouchOutside(touchCancelableOut);
        return this;
    }

    public TextPromptDialog setTouchCancelable(boolean touchCancelable) {
        setCancelable(touchCancelable);
        return this;
    }

    public TextPromptDialog setOkBackgroundResource(int resid) {
        btn_ok.setBackgroundResource(resid);
        return this;
    }

    public TextPromptDialog setCancelBackgroundResource(int resid) {
        btn_cancel.setBackgroundResource(resid);
        return this;
    }

    /**
     * Despite the general name, only the cancel button's text color changes.
     */
    public TextPromptDialog setTextColor(int color) {
        btn_cancel.setTextColor(color);
        return this;
    }

    /**
     * Same as the two-argument setButtonBg but with a caller-chosen height in dp; for example, 48
     * gives both buttons dp2Px(48) pixels of height.
     */
    public TextPromptDialog setButtonBg(int dpSize, int okBg, int cancelBg) {
        setOkWeight(0f);
        setCancelWeight(0f);
        ViewGroup.LayoutParams layoutParams = btn_ok.getLayoutParams();
        layoutParams.height = ScreenUtil.dp2Px(dpSize);
        btn_ok.setLayoutParams(layoutParams);


        ViewGroup.LayoutParams layoutParamsCancel = btn_cancel.getLayoutParams();
        layoutParamsCancel.height = ScreenUtil.dp2Px(dpSize);
        btn_cancel.setLayoutParams(layoutParamsCancel);

        btn_ok.setBackgroundResource(okBg);
        btn_cancel.setBackgroundResource(cancelBg);
        return this;
    }

    public TextPromptDialog setMargin(int margin) {
        if (btn_cancel != null) {
            // Sets only the cancel button's left margin, in pixels.
            ViewGroup.MarginLayoutParams layoutParams1 = (ViewGroup.MarginLayoutParams) btn_cancel.getLayoutParams();
            layoutParams1.leftMargin = margin;
            btn_cancel.setLayoutParams(layoutParams1);
        }
        return this;
    }

    public TextPromptDialog setMarginRootView(int margin) {
        if (lay_btn_ != null) {
            // Applies the same pixel margin to all four sides of the button row.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) lay_btn_.getLayoutParams();
            layoutParams.leftMargin = margin;
            layoutParams.rightMargin = margin;
            layoutParams.topMargin = margin;
            layoutParams.bottomMargin = margin;
            lay_btn_.setLayoutParams(layoutParams);
        }
        return this;
    }

    public TextPromptDialog setOk(String text, final TextOnClickListener listener) {
        btn_ok.setText(text);
        // Replaces the dialog itself as the OK button's listener, so afterwards a tap calls only
        // this listener. isClickCloseDialog is no longer consulted, the dialog is not dismissed
        // unless the listener does it, and a null listener makes the tap do nothing. Visibility is
        // untouched, so the button appears only after isSupportShowOk(true) or setSupportOk(true).
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onClick(TextPromptDialog.this, v);
            }
        });
        return this;
    }

    public TextPromptDialog setOkBtnColor(int color) {
        btn_ok.setTextColor(color);
        return this;
    }

    public TextPromptDialog setSupportOk(boolean boo) {
        if (boo) {
            btn_ok.setVisibility(View.VISIBLE);
        } else {
            btn_ok.setVisibility(View.GONE);
        }
        return this;
    }

    public TextPromptDialog setCancel(String text, final OnClickCancelLister listener) {
        // Stores the listener for onClick and reveals both the cancel button and its row; the
        // listener from initView stays in place, so cancel taps still dismiss first.
        onClickCancelLister = listener;
        btn_cancel.setVisibility(View.VISIBLE);
        lay_btn_.setVisibility(View.VISIBLE);
        btn_cancel.setText(text);
        return this;
    }

    public TextPromptDialog setBtnPadding(int margin) {
        // Padding is in pixels on every side of the button row; for example, 20 adds 20 px inside
        // each edge.
        lay_btn_.setPadding(margin, margin, margin, margin);
        return this;
    }

    public TextPromptDialog setMessageTextSize(int value) {
        tv_message.setTextSize(value);
        return this;
    }

    public interface TextOnClickListener {
        void onClick(TextPromptDialog dialog, View v);
    }

    /**
     * Builds and shows a centered tip dialog in one call; neither button gets a callback, so a
     * cancel tap only dismisses.
     */
    public static void showTipMsg(Context context, String message) {
        new TextPromptDialog(context)
                .setTitle("温馨提示", Gravity.CENTER)
                .setMessage(message)
                .setContentGravity(Gravity.CENTER)
                .setOk("确定", null)
                .setCancel("取消",null)
                .show();
    }

    /**
     * The message keeps its spans plus the extra line spacing from setMessage1. The OK button gets
     * a fixed label, no listener and a gray background. The cancel button gets cancelText, a red
     * rounded background, white text and a 15 dp left margin, and onClickCancelLister runs after
     * the dismiss. Buttons have a 70 dp minimum width and the row has 20 px padding.
     */
    public static void showConfim(Context context, String cancelText, SpannableString spannableString, OnClickCancelLister onClickCancelLister) {
        new TextPromptDialog(context)
                .setTitle("温馨提示", Gravity.CENTER)
                .setMessage1(spannableString)
                .setContentGravity(Gravity.CENTER)
                .setOk("取消", null)
                .setBtnPadding(20)
                .setMessageTextSize(14)
                .setSize(ScreenUtil.dp2Px(70), ScreenUtil.dp2Px(15))
                .setButtonCancelBg(R.drawable.red_radius_25)
                .setCancel(cancelText, onClickCancelLister)
                .setTextColor(Color.WHITE)
                .setOkBackgroundResource(R.drawable.gray_kuang_radiu_25)
                .show();
    }

}
