/*
 * Abstract dialog whose constructor fixes the setup order for every subclass. It sets the content
 * view, sizes the window, and then calls the subclass hooks initView and init in that order.
 * Because these hooks run inside the superclass constructor, subclass field initialisers have not
 * yet run when they are called.
 */
package org.welvelix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import org.welvelix.R;
import org.welvelix.util.ScreenUtil;

public abstract class BaseDialog extends Dialog {
    public BaseDialog(Context context) {
        super(context, R.style.dialog_0);
        // A non-null getLayoutView result wins, and getLayoutId is then never consulted.
        // getLayoutView is called twice, so it should return the same view both times.
        if(getLayoutView()!=null){
            setContentView(getLayoutView());
        }else {
            setContentView(getLayoutId());
        }

        initWindow();
        initView();
        init();
    }
    protected abstract int getLayoutId();
    protected abstract View getLayoutView();
    protected abstract void initView();
    protected abstract void init();

    private void initWindow() {
        getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The width is three quarters of the screen; for example, 1080 px gives 810 px. The height
        // is left unchanged.
        params.width = ScreenUtil.screenWidth() * 3 / 4;
        getWindow().setAttributes(params);
    }


}
