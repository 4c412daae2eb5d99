/*
 * Modal dialog with confirm and cancel buttons, shown to report a permission problem. The
 * constructor sets the layout, sizes the window by screen class and then wires the two buttons.
 * Each button calls the optional DialogRemindListener first and then dismisses the dialog.
 */
package org.welvelix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import org.welvelix.R;
import org.welvelix.util.ScreenUtil;
import org.welvelix.util.Util;

public class PermissionErrorRemindDialog extends Dialog {

    private int mType;
    private double time;
    private Context context;
    private TextView tvCancel, tvConfirm,tvDesc;
    private CountDownTimer countDownTimer;
    /**
     * Optional; when it is null, the buttons just dismiss. It can be set through the setter or by
     * assigning it directly.
     */
    public DialogRemindListener dialogRemindListener;

    public void setDialogRemindListener(DialogRemindListener dialogRemindListener) {
        this.dialogRemindListener = dialogRemindListener;
    }

    public PermissionErrorRemindDialog(Context context) {
        super(context, R.style.dialog_0);
        this.context = context;
        setContentView(R.layout.dialog_permission_error_remind);
        initWindow();
        initView();
    }

    private void initWindow() {
        // Without a context the window keeps the theme's gravity, size and background.
        if (context == null) {
            return;
        }
        // Outside taps do not dismiss, so the listener is not bypassed that way.
        setCanceledOnTouchOutside(false);
        Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        // On a large screen both dimensions are set. For example, 1080x1920 gives a width of 720
        // px plus 10 dp and a height of 480 px plus 10 dp.
        if (Util.isLargeScreen(context)) {
            params.width = ScreenUtil.screenWidth() / 3 * 2 + ScreenUtil.dp2Px(10);
            params.height = ScreenUtil.screenHeight() / 4 + ScreenUtil.dp2Px(10);
        } else {
            // Integer division comes first: 1080/4*3 = 810 px, plus 40 dp. The height keeps the
            // theme's value.
            params.width = ScreenUtil.screenWidth() / 4 * 3 + ScreenUtil.dp2Px(40);

        }
        window.setAttributes(params);
    }

    private void initView() {
        tvConfirm = findViewById(R.id.tv_confirm);
        tvCancel = findViewById(R.id.tv_cancel);
        // The listener fires before dismiss, so callers react while the dialog is still attached.
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogRemindListener != null) {
                    dialogRemindListener.onConfirm();
                }

                dismiss();
            }
        });

        // Cancel mirrors confirm: notify the listener if one is set, then close.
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
     * Plain delegation to Dialog.dismiss.
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }
}
