/*
 * Gives the SDK a splash view: a transparent frame with the mini-program's app id in centred white
 * text. When the splash closes, that same view is removed from its parent.
 */
package org.welvelix.uni;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import io.dcloud.feature.sdk.Interface.IDCUniMPAppSplashView;

public class UniSplashView implements IDCUniMPAppSplashView {

    /**
     * Kept so that onCloseSplash can remove the view built last. Each call to getSplashView
     * replaces it.
     */
    FrameLayout splashView;


    @SuppressLint("SetTextI18n")
    @Override
    public View getSplashView(Context context, String appid, String versionName, String preVersionName) {
        splashView = new FrameLayout(context);
        splashView.setBackgroundColor(Color.TRANSPARENT);

        TextView tv = new TextView(context);
        tv.setText(appid);
        tv.setTextColor(Color.WHITE);
        // The float overload measures text size in scaled pixels.
        tv.setTextSize(20f);
        tv.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 100);
        layoutParams.gravity = Gravity.CENTER;
        splashView.addView(tv, layoutParams);
        return splashView;
    }

    @Override
    public void onCloseSplash(ViewGroup parent) {
        // A null parent means there is nothing to remove the view from.
        if (parent != null) {
            parent.removeView(splashView);
        }

    }
}
