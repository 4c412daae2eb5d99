/*
 * Gives every RecyclerView item the same gap on all four sides, 2dp by default or a given dp
 * value, converted to pixels once at construction.
 */
package org.welvelix.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.welvelix.util.ScreenUtil;

/**
 * 自定义item的间距
 */
public class MyItem extends RecyclerView.ItemDecoration {
    private  int span=ScreenUtil.dp2Px(2);
    public MyItem(){

    }
    public MyItem(int dp){
        span=ScreenUtil.dp2Px(dp);
    }
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Neighbouring items each add their own span, so they sit twice apart, e.g. 4dp by
        // default.
        outRect.set(span,span,span,span);
    }

}
