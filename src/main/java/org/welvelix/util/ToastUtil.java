/*
 * Shows toasts in four forms: a plain short toast, a toast at a chosen gravity, a centered long
 * toast with a custom text view, and a centered short toast with an icon above text. Every variant
 * except the gravity one posts its work to the main looper through a new Handler, so it can be
 * called from a background thread. The gravity variant builds and shows the toast on the calling
 * thread.
 */
package org.welvelix.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.welvelix.R;

public class ToastUtil {
    /**
     * Posting to the main looper lets worker threads call this; the toast appears on a later pass
     * of the main loop.
     */
    public static void TOAST(final Activity activity, final String msg) {
        new Handler(activity.getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    public static void TOAST(Context context, String msg, int gravity) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setText(msg);
        // Zero x and y offsets place the toast exactly at the given gravity.
        toast.setGravity(gravity, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void T(final Context context, final String msg) {
        new Handler(context.getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        // The toast is built from a bare TextView instead of makeText, so its look
                        // comes only from the settings below: 16sp white text on the alpha_black_5
                        // background with 20dp padding.
                        Toast toast = new Toast(context);
                        TextView text = new TextView(context);
                        text.setText(msg);
                        text.setTextSize(16);
                        text.setTextColor(Color.WHITE);
                        text.setBackgroundResource(R.drawable.alpha_black_5);
                        text.setPadding(ScreenUtil.dp2Px(20), ScreenUtil.dp2Px(20), ScreenUtil.dp2Px(20), ScreenUtil.dp2Px(20));
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        // LONG here, while the other variants use SHORT.
                        toast.setDuration(Toast.LENGTH_LONG);
                        toast.setView(text);
                        toast.show();
                    }
                });
    }

    public static void T(final Activity activity, final String msg, final int iconRes) {
        new Handler(activity.getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = new Toast(activity);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        TextView text = new TextView(activity);
                        text.setText(msg);
                        text.setTextColor(Color.WHITE);
                        // These paddings are raw pixels, while the layout's padding below is
                        // converted from dp.
                        text.setPadding(10, 20, 10, 20);
                        LinearLayout layout = new LinearLayout(activity);
                        layout.setPadding(ScreenUtil.dp2Px(20), ScreenUtil.dp2Px(20), ScreenUtil.dp2Px(20), ScreenUtil.dp2Px(20));
                        layout.setOrientation(LinearLayout.VERTICAL);
                        layout.setGravity(Gravity.CENTER);
                        layout.setBackgroundResource(R.drawable.alpha_black_5);
                        ImageView image = new ImageView(activity);
                        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        image.setImageResource(iconRes);
                        // The image is added before the text, so in the vertical layout the icon
                        // sits above the message.
                        layout.addView(image);
                        layout.addView(text);
                        toast.setView(layout);
                        toast.show();
                    }
                });
    }
}
