/*
 * Gives a RecyclerView the ViewGroupWrapper behaviour, reading children through its LayoutManager
 * rather than from the ViewGroup itself.
 */
package com.tencent.moka.player.layout;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class RecyclerViewWrapper<T extends RecyclerView> extends ViewGroupWrapper<T> {

    public RecyclerViewWrapper(T viewGroup, int orientation) {
        super(viewGroup, orientation);
    }

    @Override
    public ViewGroup getParentView() {
        return (ViewGroup)view.getParent();
    }

    @Override
    public int getChildCount() {
        int childCount = 0;
        RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
        // Without a layout manager there are no laid-out children, so the count stays 0.
        if (layoutManager != null) {
            childCount = layoutManager.getChildCount();
        }
        return childCount;
    }

    @Override
    public View getChildAt(int position) {
        // This local shadows the field, hence this.view below; null is returned when no layout
        // manager is set.
        View view = null;

        RecyclerView.LayoutManager layoutManager = this.view.getLayoutManager();
        if (layoutManager != null) {
            view = layoutManager.getChildAt(position);
        }
        return view;
    }
}
