// Stand-in for com.google.android.flexbox.FlexboxLayoutManager (flexbox library; its served build
// extends androidx's RecyclerView, which the support RecyclerView here can't take): a
// LayoutManager for the support RecyclerView placing every item left to right in rows (flex
// direction row), wrapping when FlexWrap.WRAP is set, with AlignItems.CENTER centring items in
// their row. It lays out all items and keeps the rows in getFlexLines().
package com.google.android.flexbox;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlexboxLayoutManager extends RecyclerView.LayoutManager {
    private static final int ALIGN_ITEMS_CENTER = 2;

    private int flexDirection = 0;
    private int flexWrap = FlexWrap.WRAP;
    private int alignItems = 0;
    private final List<FlexLine> flexLines = new ArrayList<>();

    public void setFlexDirection(int flexDirection) {
        // The direction is stored but never read, so items always go in rows; the library also
        // lays out columns and reversed directions.
        this.flexDirection = flexDirection;
        requestLayout();
    }

    public void setFlexWrap(int flexWrap) {
        this.flexWrap = flexWrap;
        requestLayout();
    }

    public void setAlignItems(int alignItems) {
        this.alignItems = alignItems;
        requestLayout();
    }

    public List<FlexLine> getFlexLines() {
        return flexLines;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Every item is bound and laid out on each pass, and there is no scrolling override. The
        // library lays out only what is visible and can scroll.
        detachAndScrapAttachedViews(recycler);
        flexLines.clear();
        int innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int x = 0, y = getPaddingTop();
        FlexLine line = null;
        List<View> lineViews = new ArrayList<>();
        for (int i = 0; i < state.getItemCount(); i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int w = getDecoratedMeasuredWidth(view);
            int h = getDecoratedMeasuredHeight(view);
            if (line == null || (flexWrap == FlexWrap.WRAP && line.itemCount > 0 && x + w > innerWidth)) {
                if (line != null) {
                    placeLine(line, lineViews, y);
                    y += line.crossSize;
                }
                line = new FlexLine();
                flexLines.add(line);
                lineViews.clear();
                x = 0;
            }
            x += w;
            line.itemCount++;
            line.mainSize = x;
            line.crossSize = Math.max(line.crossSize, h);
            lineViews.add(view);
        }
        if (line != null) {
            placeLine(line, lineViews, y);
        }
    }

    private void placeLine(FlexLine line, List<View> views, int top) {
        int left = getPaddingLeft();
        for (View view : views) {
            int w = getDecoratedMeasuredWidth(view);
            int h = getDecoratedMeasuredHeight(view);
            int offset = alignItems == ALIGN_ITEMS_CENTER ? (line.crossSize - h) / 2 : 0;
            layoutDecoratedWithMargins(view, left, top + offset, left + w, top + offset + h);
            left += w;
        }
    }
}
