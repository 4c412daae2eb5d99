/*
 * Modal consent dialog that shows text with two tappable link ranges, plus confirm and cancel
 * buttons. The constructor sets the layout, sizes the window and then wires the views. initView
 * must follow setContentView so that findViewById can find the views, and it reads the context
 * field, which is set first. Each button notifies the optional DialogRemindListener and then
 * dismisses the dialog.
 */
package org.welvelix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import org.welvelix.R;
import org.welvelix.util.MyClick;
import org.welvelix.util.ScreenUtil;
import org.welvelix.util.Util;

public class LoginRemindDialog extends Dialog {

    private int mType;
    private double time;
    private Context context;
    private TextView tvCancel, tvConfirm,tvDesc;
    private CountDownTimer countDownTimer;
    /**
     * Optional; when it is null, the buttons only dismiss. Because it is public, callers may also
     * assign it directly.
     */
    public DialogRemindListener dialogRemindListener;

    public void setDialogRemindListener(DialogRemindListener dialogRemindListener) {
        this.dialogRemindListener = dialogRemindListener;
    }

    public LoginRemindDialog(Context context) {
        super(context, R.style.dialog_0);
        this.context = context;
        setContentView(R.layout.dialog_login_remind);
        initWindow();
        initView();
    }

    private void initWindow() {
        // With a null context the window keeps the theme's defaults.
        if (context == null) {
            return;
        }
        // An outside tap does not close the dialog, so that path never skips the listener
        // callbacks.
        setCanceledOnTouchOutside(false);
        Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);
        // The transparent window background lets the layout's own background and corners show.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        if (Util.isPhone(context)) {
            // Integer division happens before multiplication. For a 1080 px phone, 1080/5*4 = 864
            // plus 20 dp. Otherwise 1080/3*2 = 720 plus 10 dp, and the height is set too; for
            // example, 1920/4 = 480 plus 10 dp.
            params.width = ScreenUtil.screenWidth() / 5 * 4 + ScreenUtil.dp2Px(20);
        } else {
            params.width = ScreenUtil.screenWidth() / 3 * 2 + ScreenUtil.dp2Px(10);
            params.height = ScreenUtil.screenHeight() / 4 + ScreenUtil.dp2Px(10);
        }
        window.setAttributes(params);
    }

    private void initView() {
        tvConfirm = findViewById(R.id.tv_confirm);
        tvCancel = findViewById(R.id.tv_cancel);
        tvDesc= findViewById(R.id.tv_desc2);

        // Make the user agreement and privacy policy titles clickable links
        String agree_user_yin_si_xie_yi = context.getResources().getString(R.string.agree_user_yin_si_xie_yi);
        SpannableString  spString=new SpannableString(agree_user_yin_si_xie_yi);
        // indexOf returns -1 when the marker is absent from the resource string, and setSpan
        // throws for a negative start. The span length of 6 covers the whole marker, brackets
        // included.
        int yhxy = agree_user_yin_si_xie_yi.indexOf("《用户协议》");
        // The cast throws ClassCastException if the dialog was built with a context that is not an
        // Activity. The second argument, 1 here and 2 below, tells the two link handlers apart.
        MyClick agreementClick = new MyClick((Activity) context, 1);
        spString.setSpan(agreementClick,yhxy,yhxy+6,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        int yszc = agree_user_yin_si_xie_yi.indexOf("《隐私政策》");
        MyClick privacyClick = new MyClick((Activity) context, 2);
        spString.setSpan(privacyClick,yszc,yszc+6,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // LinkMovementMethod routes touches on the text to its clickable spans. The transparent
        // highlight hides the tint on a pressed link.
        tvDesc.setMovementMethod(LinkMovementMethod.getInstance());
        tvDesc.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        tvDesc.setText(spString);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it still sees the dialog as showing.
                if (dialogRemindListener != null) {
                    dialogRemindListener.onConfirm();
                }

                dismiss();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogRemindListener != null) {
                    dialogRemindListener.onCancel();
                }
                dismiss();
            }
        });

    }


    /**
     * Only delegates to Dialog.dismiss; both buttons end here.
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }
}
