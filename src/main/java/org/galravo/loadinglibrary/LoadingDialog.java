package org.galravo.loadinglibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 描述：读条Loading
 */
public class LoadingDialog extends Dialog {

    /**
     * Built at class load with the no-argument Handler, so it posts to the looper of the thread
     * that first touches this class. Every show and dismiss runs there, in the order posted.
     */
    private static Handler handler = new Handler();
    /**
     * Only one dialog is tracked at a time. rootView and tv_loadingName are static and point into
     * whichever dialog was built last, until dismissLoading() clears them.
     */
    private static LoadingDialog loadingDialog;
    private static TextView tv_loadingName;
    private static View rootView;
    private ImageView img_loading;
    private AnimationDrawable animationDrawable;

    private LoadingDialog(Context context) {
        super(context, R.style.dialog_translucent);
        setContentView(R.layout.loading_dialog);
        animationDrawable = (AnimationDrawable) getContext().getResources().getDrawable(R.drawable.loading);
        img_loading = findViewById(R.id.img_loading);
        rootView = findViewById(R.id.rootView);
        tv_loadingName = findViewById(R.id.tv_loadingName);
        img_loading.setImageDrawable(animationDrawable);
        animationDrawable.start();
        // The back key and outside touches cannot close it, so only dismissLoading() removes it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
    }

    /**
     * 设置Dialog的颜色背景
     */
    public static void setBackground(int color) {
        // Affects only the dialog already built. Before loading() or after dismissLoading() it does
        // nothing, and each new dialog starts from the layout background again.
        if (rootView != null) {
            rootView.setBackgroundColor(color);
        }
    }

    /**
     * 设置Dialog的drawable背景
     */
    public static void setBackground(Drawable drawable) {
        if (rootView != null) {
            rootView.setBackground(drawable);
        }
    }

    public static void loading(Activity activity) {
        if (activity == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A call while a dialog is showing is ignored, and so is the name passed with it.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    return;
                }
                loadingDialog = new LoadingDialog(activity);
                loadingDialog.show();
            }
        });
    }

    public static void loading(Activity activity, String loadName) {
        if (activity == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    return;
                }
                loadingDialog = new LoadingDialog(activity);
                loadingDialog.show();
                // Set after show(). A null or empty name leaves the label as the layout defines
                // it.
                if (tv_loadingName != null && !TextUtils.isEmpty(loadName)) {
                    tv_loadingName.setVisibility(View.VISIBLE);
                    tv_loadingName.setText(loadName);
                }
            }
        });
    }

    public static void dismissLoading() {
        try {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog != null) {
                        try {
                            // Waits 300 ms on the handler thread before closing, which holds back
                            // other posted work for that time.
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        loadingDialog.cancel();
                        loadingDialog.dismiss();
                        // Cleared so the next loading() builds a fresh dialog instead of returning
                        // early, and so no static field keeps the activity's views.
                        loadingDialog = null;
                        tv_loadingName = null;
                        rootView = null;
                    }
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the caller's thread without posting. Before loading() or after dismissLoading(),
     * tv_loadingName is null and nothing changes.
     */
    public static void setLoadingName(String loadName) {
        if (tv_loadingName != null && !TextUtils.isEmpty(loadName)) {
            tv_loadingName.setVisibility(View.VISIBLE);
            tv_loadingName.setText(loadName);
        }
    }
}
