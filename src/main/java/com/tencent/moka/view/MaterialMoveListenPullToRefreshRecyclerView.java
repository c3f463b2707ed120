/*
 * Wraps an inner recycler list in a pull-to-refresh container and adds bottom-edge stretching
 * driven by global touch callbacks. The constructors, after the base builds the list through
 * createRefreshableView, install a snapping layout manager, scroll and layout listeners, and
 * register this view with the touch dispatcher. Scroll state changes drive automatic footer
 * loading and exposure reporting. Once a drag reaches the end of the list, onScroll2 turns further
 * finger travel into a bottom margin, and onPause2 or onResume2 animate that margin back to zero
 * before reporting to the root layout. All touch and margin work runs only while this list's tab
 * is the root layout's current tab.
 */
package com.tencent.moka.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.tencent.moka.R;
import com.tencent.moka.gesture.TouchEventDispatcher;
import com.tencent.moka.utils.MokaLog;
import com.tencent.moka.view.layout.MaterialRootLayout;
import com.tencent.qqlive.logger.Logger;
import com.tencent.qqlive.pulltorefresh.PullToRefreshRecyclerHandleViewBase;
import com.tencent.qqlive.recyclerview.ONARecyclerView;
import com.tencent.qqlive.recyclerview.RecyclerAdapter;
import com.tencent.qqlive.recyclerview.ScrollOffsetListener;
import com.tencent.moka.utils.SnappingLinearLayoutManager;
import com.tencent.qqlive.utils.AppContext;

public class MaterialMoveListenPullToRefreshRecyclerView extends PullToRefreshRecyclerHandleViewBase
    implements TouchEventDispatcher.TouchListener {

    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        // The base class keeps the returned view as refreshableView, which every other method here
        // casts to the recycler list type.
        return init(context, attrs);
    }

    public MaterialMoveListenPullToRefreshRecyclerView(Context context) {
        super(context);
        cancelExposureTask();
    }

    public MaterialMoveListenPullToRefreshRecyclerView(Context context, int id) {
        super(context, id);
        cancelExposureTask();
    }

    public MaterialMoveListenPullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cancelExposureTask();
    }

    /**
     * Needs refreshableView already set, as it is cast and used without a null check. Item
     * animations are switched off, and the view is added to the global touch dispatcher so that
     * onDownEvent, onScroll2 and onMoveEvent get called.
     */
    private void cancelExposureTask() {
        ((ONARecyclerView) refreshableView).addOnScrollListener(scrollListener);
        SnappingLinearLayoutManager linearLayoutManager = new SnappingLinearLayoutManager(AppContext.getContext());
        ((ONARecyclerView) refreshableView).setLinearLayoutManager(linearLayoutManager);
        ((ONARecyclerView) refreshableView).setItemAnimator(null);
        ((ONARecyclerView) refreshableView).setOnScrollToPositionListener(scrollToPositionListener);
        TouchEventDispatcher.addListener(this);
    }

    @Override
    protected int getListHeaderState() {
        // Returns 0 when the header stub is not attached to the list, otherwise 2 if the first
        // visible adapter position is below applyRefreshScroll(true) and 1 if not.
        if (refreshableView == null || headerStub == null || !((ONARecyclerView) refreshableView).isHeaderOrFooter(headerStub)) {
            return 0;
        }
        return getFirstVisiblePosition() < applyRefreshScroll(true) ? 2 : 1;
    }

    @Override
    protected boolean isHeaderOverThreshold() {
        // True only when the footer view is attached to the list and the list has an adapter.
        return refreshableView != null && footerView != null
                && ((ONARecyclerView) refreshableView).isHeaderOrFooter(footerView) && ((ONARecyclerView) refreshableView).getAdapter() != null;
    }

    /**
     * 增加滑动监听
     *
     * @param listener
     */
    public void addScrollListener(RecyclerView.OnScrollListener listener) {
        if (refreshableView != null && listener != null) {
            ((ONARecyclerView) refreshableView).addOnScrollListener(listener);
        }
    }

    @Override
    protected void updateFooterStub() {
        super.updateFooterStub();
        // An attached stub has its children removed; a detached one is added as a footer only
        // while the list has no adapter yet.
        if (footerStubEnabled && footerStub != null) {
            if (refreshableView != null) {
                if (!((ONARecyclerView) refreshableView).isHeaderOrFooter(footerStub)) {
                    if (((ONARecyclerView) refreshableView).getAdapter() == null) {
                        ((ONARecyclerView) refreshableView).addFooterView(footerStub);
                    }
                } else {
                    footerStub.removeAllViews();
                }
            }
        }
    }

    @Override
    protected boolean isReadyForPullDown() {
        // An empty list counts as ready. Otherwise the first child must be adapter position 0 and
        // its top must not be above the list's top, so a partly scrolled first row blocks the
        // pull.
        return ((ONARecyclerView) refreshableView).getChildCount() > 0
                //第一个可见位置为0,而且已经返回顶部了
                ? (getFirstVisiblePosition() == 0
                ? ((ONARecyclerView) refreshableView).getChildAt(0).getTop() >= ((ONARecyclerView) refreshableView).getTop()
                : false)
                : true;
    }

    /**
     * Called on every scroll state change. Loads more automatically only when instant footer
     * refresh is on, more data exists, no footer refresh is running, and the footer is attached
     * with the list at its end; the footer is switched to refreshing before the listener hears of
     * it.
     */
    public void handlePullMove() {
        if (refreshingListener != null) {
            if (isFooterInstantRefresh() && !isFooterNoMoreData() && !isFooterInRefreshState()) {
                if (isHeaderOverThreshold() && isReadyForPullUp()) {
                    Logger.info(TAG3, "checkAutoLoad1");
                    triggerFooterRefresh();
                    refreshingListener.onFooterRefresh();
                }
            }
        }
    }

    @Override
    protected boolean canStartPull() {
        // Item count including footers, not the number of laid-out children.
        int childCount = ((ONARecyclerView) refreshableView).getCount();
        if (childCount > 0) {
            // A list holding nothing but footers may always start a pull.
            if (childCount <= ((ONARecyclerView) refreshableView).getFooterViewsCount()) {
                return true;
            }
            View lastChild = ((ONARecyclerView) refreshableView).getChildAt(((ONARecyclerView) refreshableView).getChildCount() - 1);
            if (lastChild != null) {
                int childPos = ((ONARecyclerView) refreshableView).getChildAdapterPosition(lastChild);
                // Example with 21 items of which 1 is a footer: the last laid-out child must be at
                // position 19 or 20, and its bottom must not pass the list's bottom.
                if (childPos >= childCount - ((ONARecyclerView) refreshableView).getFooterViewsCount() - 1) {
                    if (lastChild.getBottom() <= ((ONARecyclerView) refreshableView).getBottom()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    protected final ONARecyclerView init(Context context, AttributeSet attrs) {
        ONARecyclerView recyclerView = new ONARecyclerView(context, attrs);
        // Gives the inner list a fixed id.
        recyclerView.setId(R.id.pull_to_refresh_recycler_inner_id);
        return recyclerView;
    }

    public void setAdapter(RecyclerAdapter adapter) {
        if (refreshableView != null) {
            ((ONARecyclerView) refreshableView).setAdapter(adapter);
        }
    }

    @Override
    public int getFirstVisiblePosition() {
        // Stays -1 when there is no list or no laid-out child; otherwise it is the adapter
        // position of the topmost attached child, header rows included.
        int position = -1;
        if (refreshableView != null && ((ONARecyclerView) refreshableView).getChildCount() > 0) {
            View view = ((ONARecyclerView) refreshableView).getChildAt(0);
            if (view != null) {
                position = ((ONARecyclerView) refreshableView).getChildAdapterPosition(view);
            }
        }
        return position;
    }

    @Override
    public int getHeaderViewsCount() {
        return refreshableView != null ? ((ONARecyclerView) refreshableView).getHeaderViewsCount() : 0;
    }

    @Override
    public void addHeaderView(View view) {
        if (refreshableView != null && view != null) {
            ((ONARecyclerView) refreshableView).addHeaderView(view);
        }
    }

    @Override
    public void removeHeaderView(View view) {
        if (refreshableView != null && view != null) {
            ((ONARecyclerView) refreshableView).removeHeaderView(view);
        }
    }

    @Override
    public void addFooterView(View view) {
        if (refreshableView != null && view != null) {
            ((ONARecyclerView) refreshableView).addFooterView(view);
        }
    }

    @Override
    public void removeFooterView(View view) {
        if (refreshableView != null && view != null) {
            ((ONARecyclerView) refreshableView).removeFooterView(view);
        }
    }

    @Override
    public boolean containsView(View view) {
        return refreshableView != null && view != null && ((ONARecyclerView) refreshableView)
                .isHeaderOrFooter(view);
    }

    public void setRequestDisallowInterceptTouchEvent(boolean report) {
        if (report) {
            // The same flag is passed to both this container and the inner list, so they always
            // agree.
            setNotChangeParentGroupFlagsWhileRequestDisallowInterceptTouchEvent(true); // 不去改变EVENT_FLAG_DISALLOW_INTERCEPT,由上游来决策
            ((ONARecyclerView) getRefreshableView()).setRequestDisallowIntercept(true);
        } else {
            setNotChangeParentGroupFlagsWhileRequestDisallowInterceptTouchEvent(false);
            ((ONARecyclerView) getRefreshableView()).setRequestDisallowIntercept(false);
        }
    }

    private RecyclerView.OnScrollListener scrollListener = new ScrollOffsetListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Runs on every state change, not just idle, so a fling that reaches the end can start
            // the footer load.
            handlePullMove();
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Header stub check and page exposure run only once scrolling has stopped; the
                // base handler is called last.
                checkHeaderStub();
                reportPageExposure(getScrollDirection());
            }

            super.onScrollStateChanged(recyclerView, newState);
        }
    };

    private ONARecyclerView.ScrollToPositionListener scrollToPositionListener = new ONARecyclerView.ScrollToPositionListener() {
        @Override
        public void onLayoutReady() {
            // Reports the first exposure once the list has finished laying out.
            reportInitialExposure();
        }
    };

    private int tabIndex;
    /**
     * Extra tab indexes that also count as selected in isTabSelected.
     */
    private int[] tabIndexes;

    /**
     * The root tab this list belongs to; touches and margin moves act only while it is current.
     */
    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    /**
     * Finger anchor; offY in onScroll2 is measured from here.
     */
    float downX;
    float downY;
    String childTag;
    /**
     * firstMove and bottomReached belong to one gesture and are reset on up or cancel in
     * onMoveEvent.
     */
    boolean firstMove = true;
    boolean bottomReached = false;
    /**
     * Set through setHasFooter; when true the last item is a footer and the end-of-list test stops
     * one item earlier.
     */
    private boolean hasFooter;

    @Override
    public void onScroll2(MotionEvent ev, float nextDy) {
        if (!isTabSelected()) {
            return;
        }
        ONARecyclerView listView = (ONARecyclerView) getRefreshableView();
        // Assumes the inner list's layout manager is a LinearLayoutManager.
        LinearLayoutManager lm = (LinearLayoutManager) listView.getLayoutManager();
        View last = listView.getChildAt(listView.getChildCount() - 1);

        float offY = (ev.getY() - downY);

        // Example with 10 items and a footer: the end is reached once position 8 or later is fully
        // visible.
        boolean childIndexReached = lm.findLastCompletelyVisibleItemPosition() >= lm.getItemCount() - 1 - (hasFooter ? 1 : 0);

        //注意了,这里设置了一个变量,如果上次判断满足条件,这回就不判断直接操作动画
        //如果上次不满足就继续去判断这次是否满足
        MokaLog.debug(TAG3, "onMove preY=" + downY + " offY=" + offY + " disToBottom="
                + getBottom());
        MokaLog.debug(TAG3, "childBottomReached=" + false + " MoveListenRecyclerView preX="
                + downX + " offY=" + offY + " lastPos=" + lm.findLastCompletelyVisibleItemPosition()
                + " getChildCount=" + listView.getChildCount());
        MokaLog.debug(TAG3, "childIndexReached=" + childIndexReached
                + " lm.findLastCompletelyVisibleItemPosition()=" + lm.findLastCompletelyVisibleItemPosition()
                + " lm.getItemCount()=" + lm.getItemCount());
        // Before the end is reached the anchor follows the finger, so offY later counts only
        // travel made after reaching it.
        if (!bottomReached && !childIndexReached) {
            downX = ev.getX();// move时候更新x,y坐标
            downY = ev.getY();
        } else {
            // Once set, bottomReached holds for the rest of the gesture even if the list scrolls
            // back.
            bottomReached = true;
            // The first move after reaching the end only re-anchors, so the margin starts from
            // zero rather than jumping.
            if (firstMove) {//第一次滚动时候不改变边距
                firstMove = false;
                downX = ev.getX();// move时候更新x,y坐标
                downY = ev.getY();
                return;
            }
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) getLayoutParams();
            // Example: finger 40 px above the anchor gives offY -40 and a bottom margin of 40; 30
            // px below gives -30.
            p.bottomMargin = -(int) offY;
            // Kept so animateBottomMargin can shrink the margin back from this value.
            lastBottomMargin = p.bottomMargin;
            requestLayout();
        }
    }

    float lastBottomMargin;
    /**
     * Passed to the root layout when the margin animation ends.
     */
    int targetPosition;

    private boolean isTabSelected() {
        // Example: with tabIndex 2 and tabIndexes {3, 4}, the list reacts when the current tab is
        // 2, 3 or 4.
        boolean selected = MaterialRootLayout.getCurTabIndex() == tabIndex;
        if (!selected && tabIndexes != null) {
            for (int i : tabIndexes) {
                if (i == MaterialRootLayout.getCurTabIndex()) {
                    selected = true;
                    break;
                }
            }
        }
        return selected;
    }

    @Override
    public void onMoveEvent(MotionEvent ev) {
        if (!isTabSelected()) {
            return;
        }
        // End of gesture: the next drag must reach the end again and re-anchor before any margin
        // is set.
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            firstMove = true;
            bottomReached = false;
        }
    }

    @Override
    public void onDownEvent(MotionEvent ev) {
        if (!isTabSelected()) {
            return;
        }
        // New gesture anchor.
        downX = ev.getX();// down的时候更新x,y坐标
        downY = ev.getY();
    }

    @Override
    public void onPause2() {
        // Pause and resume both run the same animation back to zero margin.
        animateBottomMargin();
    }

    @Override
    public void onResume2() {
        animateBottomMargin();
    }

    public String getChildTag() {
        return childTag;
    }

    public void setChildTag(String childTag) {
        this.childTag = childTag;
    }

    /**
     * Does nothing when the tab is not selected, so the margin then stays where the last drag left
     * it.
     */
    private void animateBottomMargin() {
        if (!isTabSelected()) {
            return;
        }
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(300);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percent = (float) animation.getAnimatedValue();
                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) getLayoutParams();
                // Example: lastBottomMargin 40 gives 20 halfway through and 0 at the end of the
                // 300 ms run.
                p.bottomMargin = (int) (lastBottomMargin * (1 - percent));
                MaterialMoveListenPullToRefreshRecyclerView.this.requestLayout();
                if (percent == 1) {
                    // Cleared so a later animation starts from zero; the root layout is told only
                    // while this view is shown.
                    lastBottomMargin = 0;
                    if (!isShown()) {
                        return;
                    }
                    // Reports with this list, targetPosition, tabIndex and childTag.
                    MaterialRootLayout.updateReachTop((RecyclerView) getRefreshableView(), targetPosition, tabIndex, childTag, true);
                }
            }
        });
        valueAnimator.start();
    }

    public void setHasFooter(boolean hasFooter) {
        this.hasFooter = hasFooter;
    }
}
