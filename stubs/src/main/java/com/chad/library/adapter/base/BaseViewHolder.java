// Stand-in for BaseRecyclerViewAdapterHelper (com.github.CymChad), which no registry here serves: the view holder of one row.
package com.chad.library.adapter.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View view) {
        super(view);
    }
}
