/*
 * Specialises the recycler pull-to-refresh base for ONARecyclerView, which supports header and
 * footer views. Setup adds a scroll listener that checks for footer auto-loads on each scroll
 * state change, plus a layout-ready callback that sends the first exposure report. The base
 * class's list hooks are implemented from child views and adapter positions. canStartPull,
 * isReadyForPullDown and isHeaderOverThreshold decide together when pulling or automatic footer
 * loading may start.
 */
package com.tencent.qqlive.pulltorefresh;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.qqlive.logger.Logger;
import com.tencent.qqlive.recyclerview.ONARecyclerView;
import com.tencent.qqlive.recyclerview.RecyclerAdapter;
import com.tencent.qqlive.recyclerview.ScrollOffsetListener;
import com.tencent.moka.utils.SnappingLinearLayoutManager;
import com.tencent.qqlive.utils.AppContext;

public class PullToRefreshRecyclerView extends PullToRefreshRecyclerHandleViewBase<ONARecyclerView> {

	private RecyclerView.OnScrollListener scrollListener;
	private ONARecyclerView.ScrollToPositionListener scrollToPositionListener;

	public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupRecyclerView();
	}

	public PullToRefreshRecyclerView(Context context, int scrollDirection) {
		super(context, scrollDirection);
		setupRecyclerView();
	}

	public PullToRefreshRecyclerView(Context context) {
		super(context);
		setupRecyclerView();
	}

	private void setupRecyclerView() {
		// Every scroll state change checks for a footer auto-load. When scrolling stops, the
		// header stub is rechecked and the exposure is reported with the scroll direction.
		scrollListener = new ScrollOffsetListener() {
			@Override
			public void onScrollStateChanged(RecyclerView view, int scrollState) {
				handlePullMove();

				if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
					checkHeaderStub();

					reportPageExposure(getScrollDirection());
				}
				super.onScrollStateChanged(view, scrollState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}

		};
		// Sends the initial exposure (load type 0) once the list reports that its layout is ready.
		scrollToPositionListener = new ONARecyclerView.ScrollToPositionListener() {
			@Override
			public void onLayoutReady() {
				reportInitialExposure();
			}
		};
		refreshableView.addOnScrollListener(scrollListener);
		// Installs a snapping linear layout manager built with the application context rather than
		// the view's context.
		SnappingLinearLayoutManager layout = new SnappingLinearLayoutManager(AppContext.getContext());
		refreshableView.setLinearLayoutManager(layout);
		
		// A null item animator turns off RecyclerView's add, remove and change animations.
		refreshableView.setItemAnimator(null);
		refreshableView.setOnScrollToPositionListener(scrollToPositionListener);
	}

	public void addOnScrollListener2(RecyclerView.OnScrollListener listener) {
		if (refreshableView != null && listener != null) {
			refreshableView.addOnScrollListener(listener);
		}
	}

	@Override
	protected int getListHeaderState() {
		// 0 when the header stub is not in the list. Otherwise 2 if the first visible position is
		// before the header count, else 1; with 3 headers, position 1 gives 2 and position 5 gives
		// 1.
		int state = 0;
		if(refreshableView != null && headerStub != null
				&& refreshableView.isHeaderOrFooter(headerStub)) {
			int firstVisiblePosition = getFirstVisiblePosition();
			int headerPosition = applyRefreshScroll(true);
			
			state = (firstVisiblePosition < headerPosition) ? 2 : 1;
		}
		return state;
	}
	
	@Override
	protected boolean isHeaderOverThreshold() {
		boolean overThreshold = false;
		// True only when the footer view is attached to the list and an adapter is set; this gates
		// both automatic and extra footer loads.
		if (refreshableView != null && footerView != null
				&& refreshableView.isHeaderOrFooter(footerView)
				&& refreshableView.getAdapter() != null) {
			overThreshold = true;
		}
		return overThreshold;
	}
	
	@Override
	protected boolean canStartPull() {
		boolean isready = false;
		// Counts include footers. If every item is a footer the list is ready at once; otherwise
		// the last child must be at or past the last real item, and its bottom must be within the
		// list's bottom.
		int itemCount = refreshableView.getCount();
		if (itemCount > 0) {
			if (itemCount <= refreshableView.getFooterViewsCount()) {
				isready = true;
			} else {
				final View lastVisibleChild = refreshableView.getChildAt(
						refreshableView.getChildCount() - 1);
				if (lastVisibleChild != null) {
					int childAdapterPosition = refreshableView.getChildAdapterPosition(lastVisibleChild);
					// For example, 20 items with 1 footer give lastItem 18, so the last child must
					// be at position 18 or 19.
					int lastItem = itemCount - refreshableView.getFooterViewsCount() - 1;
					if(childAdapterPosition >= lastItem) {
						isready = lastVisibleChild.getBottom() <= refreshableView.getBottom();
					}
				}
			}
		}
		return isready;
	}

	@Override
	protected void updateFooterStub() {
		super.updateFooterStub();
		if (footerStubEnabled && footerStub != null && refreshableView != null) {
			
			// A stub not yet in the list is added only while no adapter is set; a stub already in
			// the list has its children cleared instead.
			if (!refreshableView.isHeaderOrFooter(footerStub)) {
				if (refreshableView.getAdapter() == null) {
					refreshableView.addFooterView(footerStub);
				}
			} else {
				footerStub.removeAllViews();
			}
		}
	}

	@Override
	protected ONARecyclerView createRefreshableView(Context context, AttributeSet attrs) {
		return init(context, attrs);
	}

	@Override
	protected boolean isReadyForPullDown() {
		boolean ready = false;
		// An empty list is always ready. Otherwise the first child must be adapter position 0,
		// with its top at or below the list's top.
		if (refreshableView.getChildCount() > 0) {
			int pos = getFirstVisiblePosition();
			if (pos == 0) {
				View firstVisibleChild = refreshableView.getChildAt(0);
				ready = firstVisibleChild.getTop() >= refreshableView.getTop();

			}
		} else
			ready = true;
		return ready;
	}

	public void handlePullMove() {
		// Starts a footer load without any touch gesture when every auto-load condition holds,
		// including the list end being in sight.
		if (refreshingListener != null && isFooterInstantRefresh() && !isFooterNoMoreData() && !isFooterInRefreshState()
				&& isHeaderOverThreshold() && isReadyForPullUp()) {
			Logger.info(TAG3, "checkAutoLoad1");
			triggerFooterRefresh();
			refreshingListener.onFooterRefresh();
		}
	}

	protected final ONARecyclerView init(Context context, AttributeSet attrs) {
		ONARecyclerView recyclerView = new ONARecyclerView(context, attrs);
		// Gives the inner list a fixed id so it can be found inside the wrapper layout.
		recyclerView.setId(R.id.pull_to_refresh_recycler_inner_id);
		return recyclerView;
	}

	public void setAdapter(RecyclerAdapter adapter) {
		if (refreshableView != null) {
			refreshableView.setAdapter(adapter);
		}
	}

	@Override
	public int getFirstVisiblePosition() {
		int firstPosition = -1;
		// Returns -1 when there are no children; otherwise it returns the adapter position of the
		// first child, headers included.
		if (refreshableView != null && refreshableView.getChildCount() > 0) {
			View firstVisibleChild = refreshableView.getChildAt(0);
			if (firstVisibleChild != null) {
				firstPosition = refreshableView.getChildAdapterPosition(firstVisibleChild);
			}
		}
		return firstPosition;
	}

	@Override
	public int getHeaderViewsCount() {
		return refreshableView != null ? refreshableView.getHeaderViewsCount() : 0;
	}

	@Override
	public void addHeaderView(View v) {
		if (refreshableView != null && v != null) {
			refreshableView.addHeaderView(v);
		}
	}

	@Override
	public void removeHeaderView(View v) {
		if (refreshableView != null && v != null) {
			refreshableView.removeHeaderView(v);
		}
	}

	@Override
	public void addFooterView(View v) {
		if (refreshableView != null && v != null) {
			refreshableView.addFooterView(v);
		}
	}

	@Override
	public void removeFooterView(View v) {
		if (refreshableView != null && v != null) {
			refreshableView.removeFooterView(v);
		}
	}

	@Override
	public boolean containsView(View v) {
		boolean contained = false;
		if (refreshableView != null && v != null) {
			contained = refreshableView.isHeaderOrFooter(v);
		}
		return contained;
	}

	public void setRequestDisallowInterceptTouchEvent(boolean isDisallowIntercept) {
		// Sets the parent-flag option and the list's own disallow-intercept flag to the same
		// value, so they always change together.
		if (isDisallowIntercept) {
			setNotChangeParentGroupFlagsWhileRequestDisallowInterceptTouchEvent(true);
			getRefreshableView().setRequestDisallowIntercept(true);
		} else {
			setNotChangeParentGroupFlagsWhileRequestDisallowInterceptTouchEvent(false);
			getRefreshableView().setRequestDisallowIntercept(false);
		}
	}
}
