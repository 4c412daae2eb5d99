/*
 * Loads a drawable resource and tints it with a color state list resource, so the color can follow
 * view states such as pressed.
 */
package org.welvelix.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Description : 着色Drawable
 */

public class TintDrawableUtil {

    public static Drawable GetTintDrawable(Context con, int drawableRes, int colorRes) { //修改drawable颜色
        Drawable normalDrawable = ContextCompat.getDrawable(con, drawableRes);
        // mutate gives this drawable its own state, so the tint does not spread to other uses of
        // the same resource.
        Drawable wrapDrawable = DrawableCompat.wrap(normalDrawable).mutate();
        DrawableCompat.setTintList(wrapDrawable, ContextCompat.getColorStateList(con, colorRes));
        return wrapDrawable;
    }

}
