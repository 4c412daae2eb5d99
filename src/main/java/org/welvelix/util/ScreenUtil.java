/*
 * Reads display metrics for screen size, dp/px conversion and status bar height. Most methods use
 * the application context from MyApplication, while getScreenWidth and getStatusBarHeight use the
 * caller's context.
 */
package org.welvelix.util;

import android.content.Context;
import android.os.Build;

import org.welvelix.base.MyApplication;

/**
 * Description : 屏幕计算工具类
 */
public class ScreenUtil {
    /**
     * 获取屏幕宽度（像素）
     */
    public static int screenWidth() {
        return MyApplication.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 获取屏幕高度（像素）
     */
    public static int screenHeight() {
        return MyApplication.getContext().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 获取屏幕宽度（像素）
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }


    /**
     * @params dp值
     * dp转px
     */
    public static int dp2Px(int dp) {
        final float scale = MyApplication.getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: at density 2.75, 10dp gives 27.5 + 0.5 = 28.0,
        // which casts to 28.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * @params px值
     * px转dp
     */
    public static int px2dp(int px) {
        double scale = MyApplication.getContext().getResources().getDisplayMetrics().density;
        // Rounds the same way in reverse: 31px at density 3 gives 10.33 + 0.5 = 10.83, which
        // truncates to 10.
        double v = px * 1.0 / scale + 0.5;
        return (int) (float) v;
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Looks up the platform's status_bar_height dimension by name; if it is missing, or
            // below KITKAT, the result stays 0.
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }
}
