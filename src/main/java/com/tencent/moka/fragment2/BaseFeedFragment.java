/*
 * Abstract base for a paged, pull-to-refresh feed screen. It inflates the subclass layout, sets up
 * a tips view, the refresh list and a no-more footer view, then builds and binds an adapter only
 * if the subclass reports a usable user id. The adapter reports results through onDataChanged,
 * which finishes the header or footer refresh and toggles the no-more footer; subclasses decide
 * what to show on errors. Login callbacks rerun the load or drop the adapter. During a popup
 * animation, a distance recorded by onReposition is fed to the list as per-frame scroll deltas.
 */
package com.tencent.moka.fragment2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.moka.R;
import com.tencent.moka.action.ActionListener;
import com.tencent.moka.action.ActionManager;
import com.tencent.moka.action.HomeDataManager;
import com.tencent.moka.action.popup.PopupListener;
import com.tencent.moka.activity.WelcomeActivity;
import com.tencent.moka.adapter.pager.OnaPagerAdapter;
import com.tencent.moka.component.login.LoginManager;
import com.tencent.moka.fragment.PlayerFragment;
import com.tencent.moka.onaview.RepositionAware;
import com.tencent.moka.onaview.local.NoMoreView;
import com.tencent.moka.onaview.model.ViewClickListener;
import com.tencent.moka.onaview.model.ViewModel;
import com.tencent.moka.protocol.jce.Action;
import com.tencent.moka.report.EventReporter;
import com.tencent.moka.report.PageTracker;
import com.tencent.moka.utils.MokaLog;
import com.tencent.moka.view.recycler.AddRemoveAnimator;
import com.tencent.moka.view.tipsview.CommonTipsView;
import com.tencent.qqlive.pulltorefresh.PullToRefreshBase;
import com.tencent.qqlive.pulltorefresh.PullToRefreshRecyclerView;
import com.tencent.qqlive.recyclerview.ONARecyclerView;

/**
 * The fragment is itself the callback target for login, popup, data, action, reposition,
 * item-animation and refresh events; it registers with LoginManager inside loadData.
 */
public abstract class BaseFeedFragment extends PlayerFragment
        implements LoginManager.LoginStateListener, PopupListener, HomeDataManager.OnDataChangedListener,
        ActionListener, RepositionAware.OnRepositionListener, AddRemoveAnimator.AnimationListener,
        PullToRefreshBase.OnRefreshingListener {
    protected View rootView;
    protected PullToRefreshRecyclerView refreshView;
    protected ONARecyclerView recyclerView;
    protected long userId;
    /**
     * Subclasses set this inside hasValidUserId, which loadData calls before setupAdapter passes
     * it to the adapter constructor.
     */
    protected int requestType = 0;
    /**
     * Mirrors the last value passed to onDataChanged; subclasses read it after removal animations
     * to decide whether to load more.
     */
    protected boolean hasNextPage = true;
    protected OnaPagerAdapter adapter;

    /**
     * Every delayed task is posted here so onDestroy can cancel them all at once.
     */
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected CommonTipsView tipsView;

    /**
     * -1 means no distance has been recorded; onReposition sets it, onPopupResumed clears it, and
     * onPopupAnimating does nothing while it is -1.
     */
    private int repositionDistance = -1;
    /**
     * Scroll already applied in the current popup animation, so each frame scrolls only the
     * difference from the previous frame.
     */
    private int scrollOffset = 0;

    private NoMoreView noMoreView;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        // initViews must come first because loadData uses tipsView and refreshView, and both need
        // rootView.
        initViews();
        loadData();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rootView != null) {
            ViewGroup parentView = (ViewGroup) rootView.getParent();
            if (parentView != null) {
                parentView.removeView(rootView);
            }
        }
    }

    protected abstract boolean hasValidUserId();

    @LayoutRes
    protected abstract int getLayoutId();

    /**
     * Subclasses call super first so refreshView and recyclerView exist before they add their own
     * listeners.
     */
    protected void initViews() {
        initTipsView();
        initRefreshView();
        initNoMoreView();
    }

    private void initTipsView() {
        tipsView = rootView.findViewById(R.id.common_tips_view);
        tipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps only count while a tip is shown; the list is hidden and the loading state
                // shown while the adapter loads.
                if (tipsView.isTipShown()) {
                    refreshView.setVisibility(View.GONE);
                    tipsView.setLoading(true);
                    adapter.loadNextPage();
                }
            }
        });
        tipsView.setLoading(true);
    }

    private void initRefreshView() {
        refreshView = rootView.findViewById(R.id.pull_to_refresh_view);
        refreshView.setOnRefreshingListener(this);
        refreshView.setAutoExposureReportEnable(true);
        refreshView.setReportScrollDirection(true);

        // The list starts hidden; subclasses make it visible once onDataChanged reports data
        // without an error.
        refreshView.setVisibility(View.GONE);
        refreshView.reportExposure();

        recyclerView = refreshView.getRefreshableView();
        // Add and remove run for 150 ms and moves for 300 ms; the fragment listens for completion,
        // and subclasses use onRemoveAnimationDone.
        AddRemoveAnimator addRemoveAnimator = new AddRemoveAnimator();
        addRemoveAnimator.setAddDuration(150);
        addRemoveAnimator.setRemoveDuration(150);
        addRemoveAnimator.setMoveDuration(300);
        addRemoveAnimator.setListener(this);
        recyclerView.setItemAnimator(addRemoveAnimator);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                BaseFeedFragment.this.onScreenStateChanged(newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Any scroll movement, however small, pauses the player.
                pausePlayer();
            }
        });
    }

    private void initNoMoreView() {
        noMoreView = new NoMoreView(getActivity());
    }

    /**
     * Called from onCreateView and again on every finished login, so the login listener is added
     * on each call. Without a valid id no adapter is built and the loading state is turned off.
     */
    protected void loadData() {
        LoginManager.getInstance().addListener(this);
        tipsView.setLoading(true);
        if (hasValidUserId()) {
            setupAdapter();
        } else {
            tipsView.setLoading(false);
        }
    }

    /**
     * Subclasses create their own adapter type before calling super, so this default is built only
     * when none exists. Listeners and the player binding are applied on every call, including when
     * the adapter is reused.
     */
    protected void setupAdapter() {
        if (adapter == null) {
            adapter = new OnaPagerAdapter(getActivity(), userId, requestType);
        }
        adapter.setDataListener(this);
        adapter.setRepositionListener(this);
        adapter.setExposureListener(itemEventListener);
        adapter.setDataChangedListener(this);
        refreshView.setAdapter(adapter);
        adapter.collectPlayKeys();
        bindAdapter();
    }

    private void bindAdapter() {
        // The player is released before being bound to the list and the current adapter.
        releasePlayer();
        bindPlayerContainerView(recyclerView, adapter);
    }

    @Override
    public void onHeaderRefresh() {
        if (adapter != null) {
            adapter.loadNextPage();
        }
    }

    @Override
    public boolean isFooterRefreshable() {
        // Returns true only if the last laid-out child is the adapter's final position and its
        // bottom fits within the list's padded bottom edge.
        View child = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
        if (child == null) {
            return false;
        }
        if (adapter == null) {
            return false;
        }
        int listVisibleBottom = recyclerView.getBottom() - recyclerView.getPaddingBottom();
        int childBottom = child.getBottom();
        int childAdapterPosition = recyclerView.getChildAdapterPosition(child);
        // Example: 10 data items, 1 header and 1 footer give a last position of 11, so a last
        // child at position 10 blocks the footer refresh.
        if (childBottom > listVisibleBottom || childAdapterPosition < adapter.getDataCount()
                + adapter.getHeaderCount() + adapter.getFooterCount() - 1) {
            return false;
        }
        return true;
    }

    @Override
    public void onFooterRefresh() {
        if (adapter != null) {
            adapter.stopLoading();
        }
    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        if (refreshView != null) {
            refreshView.setRecordPageId(PageTracker.getPageId());
            refreshView.setPageProperties(EventReporter.pageProperties());
        }
        // Exposure is reported on the next main-loop pass, and only if the list already has
        // children.
        if (refreshView != null && refreshView.getRefreshableView().getChildCount() > 0) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    refreshView.reportExposure();
                    refreshView.reportInitialExposure();
                }
            });
        }
    }

    /**
     * Subclasses call this first and then change list visibility, so the no-more footer check sees
     * the visibility from before their changes. On the first load the list is still hidden here,
     * and no footer is added.
     */
    @Override
    public void onDataChanged(int i, boolean isCache, boolean isHeaderRefresh, boolean hasNextPage,
                              boolean isDataError, boolean hasNew) {
        if (isHeaderRefresh) {
            // Page id and properties are recorded only while the fragment is added, dispatching
            // visibility, and not hosted by WelcomeActivity; the refresh is finished in every
            // case.
            if (isAdded() && shouldDispatchVisible() && getActivity() != null
                    && !(getActivity() instanceof WelcomeActivity)) {
                refreshView.setRecordPageId(PageTracker.getPageId());
                refreshView.setPageProperties(EventReporter.pageProperties());
                refreshView.onDataRefreshed(true);
            }
            refreshView.finishHeaderRefresh(hasNextPage, i);
        }
        refreshView.completeFooterRefresh(hasNextPage, i);
        this.hasNextPage = hasNextPage;
        if (refreshView.getVisibility() == View.VISIBLE) {
            boolean shouldShowNoMore = shouldShowNoMore(isHeaderRefresh, hasNextPage, isDataError);
            if (shouldShowNoMore) {
                recyclerView.addFooterView(noMoreView);
            } else {
                recyclerView.removeFooterView(noMoreView);
            }
        }
    }

    /**
     * True when there is no next page, unless a header refresh failed. Example: footer load, no
     * next page, error → true; header refresh with error → false.
     */
    protected boolean shouldShowNoMore(boolean isHeaderRefresh, boolean hasNextPage, boolean isDataError) {
        return (!(isHeaderRefresh && isDataError) && !hasNextPage);
    }

    /**
     * Registered as the adapter's exposure listener: type 1001 removes the item, 1002 inserts it
     * when visible, and 1003 re-reports initial exposure; the click is always reported as
     * consumed.
     */
    private ViewClickListener itemEventListener = new ViewClickListener() {
        @Override
        public boolean onItemClick(ViewModel itemData, View itemView, int position) {
            switch (itemData.getViewType()) {
                case 1001:
                    if (adapter != null) {
                        adapter.removeViewModel(itemData);
                    }
                    break;

                case 1002:
                    if (adapter != null && shouldDispatchVisible()) {
                        adapter.insertItem(itemData);
                    }
                    break;

                case 1003:
                    if (refreshView != null && shouldDispatchVisible()) {
                        refreshView.reportInitialExposure();
                    }
                    break;

                default:
                    break;
            }
            return true;
        }
    };

    @Override
    public void onAction(Action action, View v, Object obj) {
        ActionManager.openAction(action, getActivity());
    }

    @Override
    public void onLoginFinish(boolean hasCachedData, int httpCode, int jceCode, String moreInfo) {
        // A finished login runs the whole load sequence again.
        loadData();
    }

    @Override
    public void onLogoutFinish(boolean isAdded, int httpCode, int jceCode) {
        // The adapter is reloaded and then dropped so the next setupAdapter builds a new one with
        // the current user id and request type.
        if (adapter != null) {
            adapter.reloadData();
            adapter = null;
        }
    }

    @Override
    public void onLoginCancel(boolean isAdded, int httpCode) {

    }

    @Override
    public void onDestroy() {
        // Pending posts such as scheduleRefresh and exposure reports are cancelled before the
        // fragment is torn down.
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onAddAnimationDone() {

    }

    @Override
    public void onRemoveAnimationDone() {

    }

    /**
     * Posted rather than run directly, so it runs after the current main-thread work.
     */
    public void scheduleRefresh() {
        // The scroll to the header and the reload happen only while visible, but the delayed player
        // start is always scheduled.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (refreshView != null && shouldDispatchVisible()) {
                    refreshView.scrollToHeader(true);
                    onHeaderRefresh();
                }
                startPlayerDelayed();
            }
        });
    }

    /**
     * Records how far the list must scroll to bring pageTop inside pageView to the list top.
     * Example: first child top -40, pageTop 20, and two children of heights 300 and 200 before
     * pageView give 480.
     */
    @Override
    public void onReposition(View pageView, int pageTop) {
        int position = recyclerView.getChildAdapterPosition(pageView);
        // pageView is not a laid-out list child, so nothing is recorded.
        if (position < 0) {
            return;
        }
        View firstView = recyclerView.getChildAt(0);
        int firstPos = recyclerView.getChildAdapterPosition(firstView);
        if (firstPos < 0 || position < firstPos) {
            return;
        }
        int pageScrollDistance = firstView.getTop() + pageTop;
        for (int i = firstPos; i < position; i ++) {
            // Children are indexed relative to the first visible one, which assumes the positions
            // from firstPos to position are laid out in order.
            pageScrollDistance += recyclerView.getChildAt(i - firstPos).getHeight();
        }
        repositionDistance = pageScrollDistance;
    }

    @Override
    public void onPopupPaused() {

    }

    @Override
    public void onPopupResumed() {
        // Clearing the distance stops further popup frames from scrolling the list.
        repositionDistance = -1;
    }

    @Override
    public void onPopupAnimationStart(int direction) {
        MokaLog.logFormat("ScrollDistance", "onAnimStart");
        scrollOffset = 0;
    }

    @Override
    public void onPopupAnimating(int direction, float animatedFraction) {
        MokaLog.logFormat("ScrollDistance", "onAnimUpdate, fraction = %f", animatedFraction);
        // A frame at fraction 0 resets the offset, so a restarted animation does not subtract the
        // previous run's progress.
        if (animatedFraction == 0) {
            scrollOffset = 0;
        }
        if (repositionDistance == -1) {
            return;
        }
        // Direction 1 scrolls upward. Example: distance 480, fraction 0.5 and direction 1 give
        // -240; with a previous offset of -100 the list scrolls by -140.
        int dir = direction == 1 ? -1 : 1;
        int nextDistance = (int) (animatedFraction * repositionDistance * dir);
        int delta = nextDistance - scrollOffset;
        scrollOffset = nextDistance;
        MokaLog.logFormat("ScrollDistance", "onAnimUpdate, mRepositionDistance = %d, nextDistance = %d,"
                + "delta = %d", repositionDistance, nextDistance, delta);
        recyclerView.scrollBy(0, delta);
    }

    @Override
    public boolean shouldReport() {
        return true;
    }

    @Override
    public boolean shouldTrackPage() {
        return true;
    }
}
