/*
 * Adds a selected-tab background and an indicator to the recycler tab widget base. The
 * background's x and width are set by subclasses through setBgRect, read through the getters, and
 * x is shifted when the tab changes by scroll. updateIndicator measures the selected tab and the
 * one after it from the layout manager, estimating from title-width ratios when a view is not laid
 * out, and hands the result to the subclass's layoutIndicator. Changes through selectTab or
 * setCurrentTab refresh the indicator; changes through setCurrentTabByScroll only adjust the
 * background.
 */
package com.tencent.moka.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.View;

public abstract class RecyclerDrawBgTabWidget extends BaseRecyclerTabWidget {
    private boolean showSelectedBg;
    private int currentTabBgX;
    private int currentTabBgWidth;

    public RecyclerDrawBgTabWidget(@NonNull Context context) {
        super(context);
    }

    public RecyclerDrawBgTabWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerDrawBgTabWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * With both tab views laid out, shifts x by oldLeft minus newLeft; e.g. x 100, old left 100,
     * new left 300 gives 100 + (100 - 300) = -100. Does nothing for a negative old tab, a hidden
     * background or an off-screen view.
     */
    private void updateBgPosition(int oldTab) {
        if (oldTab >= 0 && showSelectedBg) {
            LinearLayoutManager lm = (LinearLayoutManager) getLayoutManager();
            View oldTabView = lm.findViewByPosition(oldTab);
            View newTabView = lm.findViewByPosition(getCurrentTab());
            if (oldTabView != null && newTabView != null) {
                int left = currentTabBgX;
                currentTabBgX = left + (oldTabView.getLeft() - newTabView.getLeft());
            }
        }
    }

    /**
     * Calls the base setCurrentTab directly, not this class's override, so selectTab and its
     * indicator update are bypassed; only the background x moves, and only if the tab changed.
     */
    public void setCurrentTabByScroll(int tab) {
        int oldTab = getCurrentTab();
        super.setCurrentTab(tab);
        int newTab = getCurrentTab();
        if (oldTab != newTab) {
            updateBgPosition(oldTab);
        }
    }

    @Override
    public void setCurrentTab(int tab) {
        selectTab(tab, false);
    }

    @Override
    public void selectTab(int tab, boolean scroll) {
        int oldTab = getCurrentTab();
        super.selectTab(tab, scroll);
        int newTab = getCurrentTab();
        if (oldTab != newTab) {
            updateIndicator(newTab, 0);
        }
    }

    public void setShowSelectedBg(boolean showBg) {
        if (showSelectedBg != showBg) {
            showSelectedBg = showBg;
            // Clears the will-not-draw flag so the view's own draw pass runs and the background
            // can be painted.
            setWillNotDraw(false);
            invalidate();
        }
    }

    /**
     * The second argument is stored as the background width. Ignored while no tab is selected;
     * redraws only when a value changed and the background is shown.
     */
    protected void setBgRect(int left, int right) {
        if (getCurrentTab() >= 0) {
            if (left != currentTabBgX || right != currentTabBgWidth) {
                currentTabBgX = left;
                currentTabBgWidth = right;
                if (showSelectedBg) {
                    invalidate();
                }
            }
        }
    }


    public abstract static class IndicatorAdapter<VH extends TabViewHolder> extends TabAdapter<VH> {
        /**
         * Relative width of a tab, used only as a ratio when estimating the size of a tab view
         * that is not laid out.
         */
        public abstract int getTabWidth(int tabIndex);
    }

    public void setAdapter(IndicatorAdapter adapter) {
        super.setAdapter(adapter);
    }

    @Nullable
    @Override
    public IndicatorAdapter getAdapter() {
        return (IndicatorAdapter) super.getAdapter();
    }

    /**
     * Nothing happens with no adapter or a negative position. If neither the tab view nor a
     * non-zero-width next tab view is found, layoutIndicator is not called.
     */
    public void updateIndicator(int position, float positionOffset) {
        IndicatorAdapter tabAdapter = getAdapter();
        LinearLayoutManager lm = getLayoutManager();
        if (tabAdapter != null && position >= 0) {
            int itemCount = tabAdapter.getItemCount();
            int selectedLeft = 0;
            int selectedWidth = 0;
            int selectedRight = 0;
            int selectedGap = 0;
            boolean find = false;
            View ontabView = lm.findViewByPosition(position);
            if (ontabView != null) {
                selectedLeft = ontabView.getLeft();
                selectedWidth = ontabView.getWidth();
                selectedRight = selectedLeft + selectedWidth;
                find = true;
            }
            else {
                //ontabView为null时，由下一个tab推算位置
                View nextTabView = lm.findViewByPosition(position + 1);
                // Estimated width is getTabWidth(position) * nextViewWidth / getTabWidth(position
                // + 1), rounded: widths 4 and 2 with a 100 px next view give 200 px. With next
                // left 50 and gap 10, left = 50 - 10 - 200 = -160.
                if (nextTabView != null){
                    int nextLeft = nextTabView.getLeft();
                    int nextWidth = nextTabView.getWidth();
                    if (nextWidth != 0){
                        float nextTabWidth = tabAdapter.getTabWidth(position);
                        float nextNextTabWidth = tabAdapter.getTabWidth(position + 1);
                        if (nextNextTabWidth != 0){
                            nextWidth = (int)(((nextTabWidth * nextWidth) / nextNextTabWidth) + 0.5f);
                        }
                        //计算gap
                        View nextnextTabView = lm.findViewByPosition(position + 2);
                        if (nextnextTabView != null){
                            selectedGap =  nextnextTabView.getLeft()- nextTabView.getRight();
                        }
                        selectedLeft = nextLeft - selectedGap - nextWidth;
                        selectedWidth = nextWidth;
                        selectedRight = selectedLeft + nextWidth;
                        find = true;
                    }
                }
            }
            if (find) {
                //计算gap
                int nextLeft = 0;
                int nextGap = selectedGap;
                int nextWidth = 0;
                // For the last tab the next left and width stay 0 and the gap keeps the selected
                // gap.
                if (position + 1 < itemCount){
                    View nextTabView = lm.findViewByPosition(position + 1);
                    if (nextTabView != null){
                        nextLeft = nextTabView.getLeft();
                        nextWidth = nextTabView.getWidth();
                        nextGap = nextLeft - selectedRight;
                    }else {
                        // Next view not laid out: its width scales the selected width by the same
                        // ratio, or equals it when the selected tab's unit is 0, and the gap comes
                        // from the previous tab's right edge when that view is laid out.
                        float nextTabWidth = tabAdapter.getTabWidth(position);
                        float nextNextTabWidth = tabAdapter.getTabWidth(position + 1);
                        if (nextTabWidth != 0){
                            nextWidth = (int)(((nextNextTabWidth * selectedWidth) / nextTabWidth) + 0.5f);
                        }else {
                            nextWidth = selectedWidth;
                        }

                        //计算gap
                        if (position >= 1){
                            View prevontabView = lm.findViewByPosition(position - 1);
                            if (prevontabView != null){
                                int prevRight = prevontabView.getRight();
                                nextGap =   selectedLeft - prevRight;
                            }
                        }
                        nextLeft = selectedRight + nextGap;
                    }
                }
                layoutIndicator(position, selectedLeft, selectedWidth, nextLeft, nextWidth, nextGap, positionOffset);
            }
        }


    }

    /**
     * Subclass places the indicator from the selected tab's left and width, the next tab's left
     * and width, the gap between tabs and the scroll offset toward the next tab.
     */
    protected abstract void layoutIndicator(int position, int leftPx, int widthPx, int nextLeftPx, int nextWidthPx, int mGapPx, float positionOffset);

    public boolean isShowSelectedBg() {
        return showSelectedBg;
    }

    public int getCurrentTabBgX() {
        return currentTabBgX;
    }

    public int getCurrentTabBgWidth() {
        return currentTabBgWidth;
    }
}
