/*
 * Puts a fixed gap before every item of a linear list except the first, on the left for horizontal
 * lists and on top for vertical ones.
 */
package com.tencent.moka.view.decoration;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表的Spacing，排除首个Item
 *
 */
public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing = 0;

    public ItemSpacingDecoration(int spacing) {
        super();
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so grids pass this check too.
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }

        int position = parent.getChildAdapterPosition(view);
        // Covers the first item and views with no adapter position (-1).
        if (position <= 0) {
            return;
        }

        if (((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.HORIZONTAL) {
            outRect.left = spacing;
        } else {
            outRect.top = spacing;
        }
    }
}
