/*
 * A simpler prompt dialog built on BaseDialog. It supplies a layout id, looks up its title,
 * message and two buttons in initView, and offers chained setters that return the same dialog.
 * Cancel dismisses by default until setCancel replaces that listener. setOk and setCancel show
 * their button and route taps to a TextOnClickListener with the dialog, leaving any dismissal to
 * the caller.
 */
package org.welvelix.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.welvelix.R;
import org.welvelix.util.ScreenUtil;

public class TextPromptDialog2 extends BaseDialog {
    private TextView tv_title, tv_message, btn_ok, btn_cancel;

    public TextPromptDialog2(Context context) {
        super(context);
    }

    @Override
    protected View getLayoutView() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_text_prompt;
    }

    @Override
    protected void init() {

    }

    @Override
    protected void initView() {
        tv_title = findViewById(R.id.tv_title);
        tv_message = findViewById(R.id.tv_message);
        btn_ok = findViewById(R.id.btn_ok);
        btn_cancel = findViewById(R.id.btn_cancel);
        // By default cancel just dismisses; setCancel replaces this listener, after which
        // dismissal is up to the caller's listener.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public TextPromptDialog2 setTitle(String title) {
        tv_title.setText(title);
        return this;
    }

    public TextPromptDialog2 setMessageTextColor(int value) {
        tv_message.setTextColor(value);
        return this;
    }

    public TextPromptDialog2 setMessage(String message) {
        tv_message.setText(message);
        return this;
    }

    public TextPromptDialog2 isCanceledOnTouchOutside(boolean state) {
        setCanceledOnTouchOutside(state);
        return this;
    }


    public TextPromptDialog2 setButtonOkBg(int okBg) {
        // Forces a 40 dp height before applying the background drawable.
        ViewGroup.LayoutParams layoutParams = btn_ok.getLayoutParams();
        layoutParams.height = ScreenUtil.dp2Px(40);
        btn_ok.setLayoutParams(layoutParams);
        btn_ok.setBackgroundResource(okBg);
        return this;
    }


    public TextPromptDialog2 setButtonCancelBg(int cancelBg) {
        btn_cancel.setBackgroundResource(cancelBg);
        return this;
    }

    public TextPromptDialog2 isCancelable(boolean state) {
        setCancelable(state);
        return this;
    }

    public TextPromptDialog2 setOk(String text, final TextOnClickListener listener) {
        // Makes the button visible as well; the listener does not dismiss the dialog, and a null
        // listener makes taps do nothing.
        btn_ok.setVisibility(View.VISIBLE);
        btn_ok.setText(text);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick(TextPromptDialog2.this, v);
            }
        });
        return this;
    }

    public TextPromptDialog2 isSupportCancel(boolean state) {
        btn_cancel.setVisibility(state ? View.VISIBLE : View.GONE);
        return this;
    }

    public TextPromptDialog2 setCancel(String text, final TextOnClickListener listener) {
        // A null listener here makes cancel taps do nothing, not even dismiss, because the default
        // listener is replaced.
        btn_cancel.setVisibility(View.VISIBLE);
        btn_cancel.setText(text);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick(TextPromptDialog2.this, v);
            }
        });
        return this;
    }

    /**
     * Receives the dialog and the tapped button, so one implementation can serve both buttons.
     */
    public interface TextOnClickListener {
        void onClick(TextPromptDialog2 dialog, View v);
    }
}
