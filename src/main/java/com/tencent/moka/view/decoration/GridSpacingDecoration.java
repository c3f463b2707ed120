/*
 * Spaces grid items evenly across the span axis and adds a gap before each line of items after the
 * first, for both vertical and horizontal grids.
 */
package com.tencent.moka.view.decoration;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格列表的Spacing，单独处理首行
 *
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing = 0;
    private int headerSpacing = 0;

    public GridSpacingDecoration(int spacing, int headerSpacing) {
        super();
        this.spacing = spacing;
        this.headerSpacing = headerSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (!(layoutManager instanceof GridLayoutManager)) {
            return;
        }
        int position = parent.getChildAdapterPosition(view); // item position
        int columnCount = ((GridLayoutManager) layoutManager).getSpanCount();
        // Assumes each item takes one span. Each item gives up a share of the spacing so that
        // neighbours sum to it; e.g. spacing 30 over 3 columns gives 0/20, 10/10 and 20/0.
        int column = position % columnCount; // item column
        int left = spacing * column / columnCount;
        int right = spacing * (columnCount - 1 - column) / columnCount;

        if (((GridLayoutManager) layoutManager).getOrientation() == GridLayoutManager.HORIZONTAL) {
            if (position >= columnCount) {
                outRect.left = spacing;
            }

            outRect.top = left;
            outRect.bottom = right;
        } else {
            if (position >= columnCount) {
                // Vertical grids use headerSpacing between rows, while horizontal grids use
                // spacing between columns.
                outRect.top = headerSpacing;
            }

            outRect.left = left;
            outRect.right = right;
        }
    }
}
