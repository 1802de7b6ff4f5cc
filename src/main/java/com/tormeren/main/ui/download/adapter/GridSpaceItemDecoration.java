package com.tormeren.main.ui.download.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * An even gap around each cell of a grid.
 */
public class GridSpaceItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // This is 12 scaled to screen width. Every side gets it, so neighbouring cells sit 24
        // apart while the outer edges get 12.
        int space = com.zhy.autolayout.utils.AutoUtils.getPercentWidthSize(12);
        outRect.set(space, space, space, space);
    }
}
