/*
 * A horizontal RecyclerView that tracks one selected tab position and keeps its tab views' checked
 * state in step with it. selectTab validates the position against the adapter and records it. It
 * then clears the old tab, checks the new one through updateTabState, and tells the listener
 * whether the user caused the change. Tabs with no laid-out view holder are instead marked changed
 * in the adapter, so they are re-bound later.
 */
package com.tencent.moka.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class BaseRecyclerTabWidget extends RecyclerView {

    /**
     * currentTab starts at this value, so the first selection only checks the new tab and clears
     * nothing.
     */
    private static final int INVALID_POSITION = -1;

    private int currentTab = INVALID_POSITION;
    private TabLinearLayoutManager layoutManager;

    private OnCurrentTabChangedListener onCurrentTabListener;

    public BaseRecyclerTabWidget(Context context) {
        super(context);
        initLayout(context);
    }

    public BaseRecyclerTabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public BaseRecyclerTabWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context);
    }

    private void initLayout(Context context) {
        layoutManager = new TabLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(int position) {
        selectTab(position, false);
    }

    /**
     * Nothing happens and no listener fires when no adapter is set, when the position is outside 0
     * to itemCount-1, or when the position is already current; e.g. with 5 items, -1 and 5 are
     * both dropped.
     */
    protected void selectTab(int position, boolean byUser) {
        TabAdapter adapter = getAdapter();
        if (null != adapter) {
            if (position < 0 || position >= adapter.getItemCount()) {
                return;
            }

            if (position == currentTab) {
                return;
            }

            int last = this.currentTab;
            this.currentTab = position;
            updateTabState(last, currentTab);
            if (null != onCurrentTabListener) {
                onCurrentTabListener.onCurrentTabChanged(this.currentTab, byUser);
            }
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);
        } catch (Exception ex) {
            // ignore
        }
    }

    protected void setTabSelected(int position, boolean selected) {
        TabAdapter<?> adapter = getAdapter();
        if (null != adapter) {
            // Returns null when the position has no laid-out view, e.g. when it is scrolled off
            // screen; the adapter is then told the item changed, so it rebinds when shown.
            TabViewHolder viewHolder = (TabViewHolder) findViewHolderForAdapterPosition(position);
            if (null != viewHolder) {
                viewHolder.setTabChecked(selected);
            } else {
                adapter.notifyItemChanged(position);
            }
        }
    }

    protected void updateTabState(int lastTab, int currentTab) {
        if (lastTab != INVALID_POSITION) {
            setTabSelected(lastTab, false);
        }
        if (currentTab != INVALID_POSITION) {
            setTabSelected(currentTab, true);
        }
    }

    public void setAdapter(TabAdapter adapter) {
        super.setAdapter(adapter);
    }

    @Override
    public TabAdapter getAdapter() {
        return (TabAdapter) super.getAdapter();
    }

    public void setOnCurrentTabChangedListener(OnCurrentTabChangedListener onCurrentTabListener) {
        this.onCurrentTabListener = onCurrentTabListener;
    }

    /**
     * Returns the manager installed by initLayout, typed so callers can reach smoothScrollToTab
     * without a cast.
     */
    @Override
    public TabLinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    public static abstract class TabAdapter<VH extends TabViewHolder> extends Adapter<VH> {

    }

    public static abstract class TabViewHolder extends ViewHolder {
        public TabViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Shows or clears the selected look on a tab that is currently laid out.
         */
        public abstract void setTabChecked(boolean checked);
    }

    public interface OnCurrentTabChangedListener {
        void onCurrentTabChanged(int position, boolean byUser);
    }

    public static class TabLinearLayoutManager extends LinearLayoutManager {
        TabLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        /**
         * With no scroller, the default smooth scroll runs; otherwise the given scroller is aimed
         * at the position and started, so the caller controls how the scroll moves.
         */
        public void smoothScrollToTab(RecyclerView recyclerView, State state, int position, SmoothScroller scroller) {
            if (null == scroller) {
                super.smoothScrollToPosition(recyclerView, state, position);
            } else {
                scroller.setTargetPosition(position);
                startSmoothScroll(scroller);
            }
        }
    }
}
