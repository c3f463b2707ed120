/*
 * A Flexbox layout manager that refuses scrolling in both directions. After each completed layout,
 * it tells the listener when the number of flex lines differs from the count seen after the
 * previous layout.
 */
package com.tencent.moka.utils;

import android.support.v7.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;

/**
 * 封装了 ItemCount 更新事件
 */
public class ExpandFlexBoxLayoutManager extends FlexboxLayoutManager {

    private ItemCountListener listener;
    /**
     * Starts at -1, so the first completed layout always counts as a change and reports oldCount
     * -1. The count is recorded even when no listener is set.
     */
    private int lastItemCount = -1;

    public interface ItemCountListener {

        void onItemCountChanged(ExpandFlexBoxLayoutManager layout, int newCount, int oldCount);
    }


    public void setListener(ItemCountListener listener) {
        this.listener = listener;
    }


    @Override
    public boolean canScrollVertically() {
        return false;
    }


    @Override
    public boolean canScrollHorizontally() {
        return false;
    }


    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        if (lastItemCount != getFlexLines().size() && listener != null) {
            listener.onItemCountChanged(this, getFlexLines().size(), lastItemCount);
        }
        lastItemCount = getFlexLines().size();
    }
}
