/*
 * Adapts a PullToRefreshRecyclerView to the accessor and item-listener interfaces. The constructor
 * caches the inner ONARecyclerView returned by getRefreshableView(). Child counts, child lookups
 * and item touch listeners all go to that inner list. Size, index, layout and scroll listeners act
 * on the outer pull-to-refresh view through ViewGroupWrapper.
 */
package com.tencent.moka.player.layout;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qqlive.callback.TouchCallbacks;
import com.tencent.qqlive.pulltorefresh.PullToRefreshRecyclerView;
import com.tencent.qqlive.recyclerview.ONARecyclerView;

public class PullToRefreshWrapper<T extends PullToRefreshRecyclerView> extends ViewGroupWrapper<T> implements ItemListenerRegistry {
    /**
     * Set once in the constructor and used for every child and touch-listener call; the outer view
     * is kept separately in the inherited view field.
     */
    public ONARecyclerView recyclerView;

    public PullToRefreshWrapper(T viewGroup, int orientation) {
        super(viewGroup, orientation);

        recyclerView = viewGroup.getRefreshableView();
    }

    @Override
    public ViewGroup getParentView() {
        // The parent of the outer pull-to-refresh view, not of the inner list, is returned.
        return (ViewGroup)((PullToRefreshRecyclerView)view).getParent();
    }

    @Override
    public int getChildCount() {
        int childCount = 0;
        // Counts only the child views the layout manager has attached now, not all adapter items.
        // With no layout manager set, the result is 0.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager != null) {
            childCount = layoutManager.getChildCount();
        }
        return childCount;
    }

    @Override
    public View getChildAt(int position) {
        View view = null;

        // Returns null when no layout manager is set; the position is an index among attached
        // children, matching getChildCount().
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager != null) {
            view = layoutManager.getChildAt(position);
        }
        return view;
    }

    @Override
    public void addItemListener(TouchCallbacks.OnUpEventListener listener) {
        if(recyclerView!=null) {
            recyclerView.addTouchListener(listener);
        }
    }

    @Override
    public void removeItemListener(TouchCallbacks.OnUpEventListener listener) {
        if(recyclerView!=null) {
            recyclerView.removeTouchListener(listener);
        }
    }
}
