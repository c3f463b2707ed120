/*
 * Adapts the pull-to-refresh base to a RecyclerView that supports header and footer views, and
 * reports item exposure. The list is wrapped in a FrameLayout and sized by the scroll direction.
 * Header and footer loading views are then created by mode and attached only while no adapter is
 * set. Subclasses supply the list-specific hooks (visible position, header and footer handling,
 * canStartPull). The base refresh callbacks switch these views between pull, release, loading,
 * retry and page-over. After data loads, exposure is sent through one reporter, either right away
 * or through a delayed task that is cancelled before each new schedule.
 */
package com.tencent.qqlive.pulltorefresh;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.qqlive.exposure.ExposureReporter;
import com.tencent.qqlive.logger.Logger;
import com.tencent.qqlive.pulltorefresh.loadingview.LoadingInfo;
import com.tencent.qqlive.pulltorefresh.loadingview.LoadingLayoutBase;
import com.tencent.qqlive.pulltorefresh.loadingview.PortraitRefreshHeader;
import com.tencent.qqlive.pulltorefresh.loadingview.PullDownHeader;
import com.tencent.qqlive.utils.AppContext;

import java.util.Properties;

public abstract class PullToRefreshRecyclerHandleViewBase<T extends RecyclerView> extends
		PullToRefreshBase<T> {

	public static final String TAG3 = PullToRefreshRecyclerHandleViewBase.class.getSimpleName();

	/**
	 * Built in every constructor after super(), so it binds to the refreshableView created by the
	 * base class.
	 */
	private ExposureReporter exposureReporter;
	/**
	 * Pending delayed exposure task; kept so that cancelExposureTask can remove it from
	 * mainHandler before a new one is scheduled.
	 */
	private AutoExposureRunnable exposureRunnable;
	private boolean autoExposureEnable = false;

	private Properties pageProperties;

	protected LoadingLayoutBase headerView;
	protected LoadingLayoutBase footerView;

	private FrameLayout wrapperLayout;

	public PullToRefreshRecyclerHandleViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		exposureReporter = new ExposureReporter((ViewGroup) refreshableView);
	}

	public PullToRefreshRecyclerHandleViewBase(Context context, int scrollDirection) {
		super(context, scrollDirection);
		exposureReporter = new ExposureReporter((ViewGroup) refreshableView);
	}

	public PullToRefreshRecyclerHandleViewBase(Context context) {
		super(context);
		exposureReporter = new ExposureReporter((ViewGroup) refreshableView);
	}

	@Override
	protected void addRefreshableView(Context context, T refreshableView) {
		// Direction 17 gives the wrapper full width and a weighted height of 0; any other
		// direction gives it full height and a weighted width of 0.
		wrapperLayout = new FrameLayout(AppContext.getContext());
		wrapperLayout.addView(refreshableView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		if (scrollDirection == 17) {
			addView(wrapperLayout,
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		} else {
			addView(wrapperLayout,
					new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
	}

	/**
	 * Subclasses report whether the end of the list is in sight, which gates pull-up and automatic
	 * footer loads.
	 */
	protected abstract boolean canStartPull();

	@Override
	protected boolean isReadyForPullDown() {
		// Defaults here are inert (no pull-down, position -1, no headers, no-op add and remove);
		// the concrete list subclass overrides them.
		return false;
	}

	@Override
	protected boolean isReadyForPullUp() {
		// The list's end must be in sight; a registered refreshing listener must also have more.
		return refreshingListener != null ? refreshingListener.isFooterRefreshable() && canStartPull() : canStartPull();
	}

	public void setPageProperties(Properties properties) {
		pageProperties = properties;
	}

	public int getFirstVisiblePosition() {
		return -1;
	}

	public int getHeaderViewsCount() {
		return 0;
	}

	public void addHeaderView(View v) {
	};

	public void removeHeaderView(View v) {
	}

	public void addFooterView(View v) {
	}

	public void removeFooterView(View v) {
	}

	public boolean containsView(View v) {
		return false;
	}

	/**
	 * Returns -1 when the header stub is off or not in the list. With the stub present, a true
	 * argument returns the header count, for example 2 headers give 2, and a false argument
	 * returns 0.
	 */
	public int applyRefreshScroll(boolean resetScroll) {
		if (isHeaderStubEnabled() && headerStub != null && containsView(headerStub)) {
			return resetScroll ? getHeaderViewsCount() : 0;
		}
		return -1;
	}

	public void scrollToHeader(boolean isListReady) {
		int headerPosition = applyRefreshScroll(isListReady);
		// Turns -1 into position 0, so the list always scrolls to the top with offset 0 when there
		// is no stub.
		if (headerPosition < 0) {
			headerPosition = 0;
		}

		scrollToPositionWithOffset2(headerPosition, 0);
	}

	@Override
	public void setThemeEnable(boolean enabled) {
		super.setThemeEnable(enabled);
		if (headerView != null) {
			if (themeEnabled) {
				headerView.setLoadingInfo(getCurLoadingTheme());
				applyBackgroundColor(getCurLoadingTheme().backgroundColor);
			} else {
				headerView.setLoadingInfo(null);
			}
		}
	}

	@Override
	public void updateTheme(LoadingInfo whichTheme) {
		super.updateTheme(whichTheme);
		if (headerView != null && themeEnabled) {
			headerView.setLoadingInfo(getCurLoadingTheme());
			applyBackgroundColor(getCurLoadingTheme().backgroundColor);
		}
	}

	@Override
	public void setColors(int state, int offset) {
		super.setColors(state, offset);
		if (headerView != null) {
			headerView.setLoadingBackground(offset);
		}
	}
	
	/**
	 * Overridden with an empty body and without a call to super, so the base stub setup never runs
	 * for list views.
	 */
	@Override
	protected void setupHeaderStub() {
	}
	
	
	@Override
	protected void addHeaderLayout(Context context, View contentView) {
		switch (headerMode) {
			// Mode 20 builds a page-over header only if the list has no headers yet, hides it and
			// sets headerState to 4; clicking it removes it from the list.
			case 20:
				if (refreshableView != null && getHeaderViewsCount() <= 0) {
					headerView = new PullDownHeader(context, 20, "", "",
							pageOverLabel);
					headerView.setId(R.id.header_view);
					headerState = 4;
					headerView.setVisibility(View.GONE);
					
			        // Header and footer views are attached only while no adapter is set; once an
			        // adapter exists, the view is created but not added.
			        if (refreshableView != null && refreshableView.getAdapter() == null) {
			        	addHeaderView(headerView);
			        }
			        
			        
					headerView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							removeHeaderView(headerView);
						}
					});
				} else {
					// A duplicate request is only logged, and also shown as a toast when
					// PullToRefreshConfig.enabled is true.
					Logger.info(TAG3, "HeaderView已经存在！");
					if (PullToRefreshConfig.enabled) {
						Toast.makeText(context, "HeaderView已经存在！", Toast.LENGTH_SHORT).show();
					}
				}
				break;
	
			default:
				// Other modes keep the base header layout and add a portrait header, created only
				// when contentView is non-null.
				super.addHeaderLayout(context, contentView);
				if (contentView != null) {
					headerView = new PortraitRefreshHeader(context, 17);
					headerView.setId(R.id.header_view);
					headerView.setVisibility(View.GONE);
					
			        if (refreshableView != null && refreshableView.getAdapter() == null) {
			        	addHeaderView(headerView);
			        }
				}
				break;
		}
	}
	
	@Override
	protected void removeHeaderLayout() {
		super.removeHeaderLayout();
		if (refreshableView != null && headerView != null) {
			removeHeaderView(headerView);
			headerView = null;
		}
	}

	@Override
	protected void addFooterLayout(Context context, View contentView) {
		switch (footerMode) {
			// Mode 33 uses only the base footer. Mode 34 adds a labelled, clickable loading
			// footer. Mode 36 adds a hidden page-over footer with footerState 4.
			case 33:
				super.addFooterLayout(context, contentView);
				break;
			case 34:
				footerView = new PullDownHeader(context, 33,
						releaseLabel, pullUpLabel, pageOverLabel);
				footerView.setId(R.id.footer_view);
				footerView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A click starts a load only when the footer is in state 1, so taps while
						// releasing or loading are ignored.
						if (refreshingListener != null && footerState == 1) {
							triggerFooterRefresh();
							refreshingListener.onFooterRefresh();
						}
					}
				});
				// Measured before layout so scrollDistance.footerHeight holds its natural height.
				measureView(footerView);
				scrollDistance.footerHeight = footerView.getMeasuredHeight();
				
		        if (refreshableView != null && refreshableView.getAdapter() == null) {
		        	addFooterView(footerView);
		        }
				break;
			case 36:
				footerView = new PullDownHeader(context, 36, "", "",
						pageOverLabel);
				footerView.setId(R.id.footer_view);
				footerState = 4;
				footerView.setVisibility(View.GONE);
				
		        if (refreshableView != null && refreshableView.getAdapter() == null) {
		        	addFooterView(footerView);
		        }
				break;
			default:
				break;
		}
	}

	@Override
	protected void removeFooterLayout() {
		super.removeFooterLayout();
		// Unlike the add path, detaching only happens once an adapter is set; otherwise footerView
		// is kept.
		if (refreshableView != null && footerView != null && refreshableView.getAdapter() != null) {
			removeFooterView(footerView);
			footerView = null;
		}
	}

	@Override
	protected void resetHeaderView() {
		super.resetHeaderView();
		// The state and arrow change only while the header is actually shown: state 1 points the
		// arrow up, and state 2 (release ready) points it down.
		if (headerView != null && headerView.isShown()) {
			headerState = 1;
			headerView.rotateArrowUp();
		}
	}

	@Override
	protected void setHeaderReleaseReady() {
		super.setHeaderReleaseReady();
		if (headerView != null && headerView.isShown()) {
			headerState = 2;
			headerView.rotateArrowDown();
		}
	}

	@Override
	protected void resetFooterView() {
		super.resetFooterView();
		if (footerView != null && footerView.isShown()) {
			footerState = 1;
			// Page-over footers (mode 36) have no arrow, so only their state changes.
			if (footerMode != 36) {
				footerView.rotateArrowUp();
			}
		}
	}

	@Override
	protected void setFooterReleaseReady() {
		super.setFooterReleaseReady();
		if (footerView != null && footerView.isShown()) {
			footerState = 2;
			if (footerMode != 36) {
				footerView.rotateArrowDown();
			}
		}
	}

	@Override
	protected void startFooterRefresh() {
		Logger.info(TAG3, "onFooterRefreshing");
		// Without a custom footer the base behaviour is used; otherwise the base footer layout is
		// hidden and any header refresh is cancelled, so only one refresh runs at a time.
		if (footerView == null) {
			super.startFooterRefresh();
		} else {
			switch (footerMode) {
				case 33:
				case 34:
				case 36:
					if (footerLayout != null) {
						footerLayout.setVisibility(View.GONE);
					}
					if (isHeaderInRefreshState()) {
						cancelHeaderRefresh();
					}
					footerView.showLoading();
					footerView.setVisibility(View.VISIBLE);
					break;
				default:
					break;
			}
		}
	}

	@Override
	protected void startHeaderRefresh() {
		if (headerView == null) {
			super.startHeaderRefresh();
			
		} else {
			if (headerLayout != null) {
				headerLayout.setVisibility(View.GONE);
			}
			if (isFooterInRefreshState()) {
				cancelFooterRefresh();
			}
			// The refresh time is recorded only on this custom-header path; with no headerView the
			// base method handles it.
			lastRefreshTime = System.currentTimeMillis();
			
			headerView.showLoading();
			headerView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void updateHeaderLayout(boolean showLayout, boolean isSuccess) {
		Logger.info(TAG3, "onHeadrReset");
		super.updateHeaderLayout(showLayout, isSuccess);
		if (headerView != null) {
			// In mode 20, an empty result shows page-over and a failure shows retry. The header is
			// visible only when there is no base headerLayout; other modes hide it and reset the
			// pull label.
			if (headerMode == 20) {
				if (!showLayout) {
					headerView.showPageOver();
				} else if (!isSuccess) {
					headerView.showRetryLabel();
				}
				if(headerLayout != null){
					headerView.setVisibility(View.GONE);
				}else{
					headerView.setVisibility(View.VISIBLE);
				}
			} else {
				headerView.setVisibility(View.GONE);
				headerView.showPullLabel();
			}
		}
	}

	@Override
	protected void updateFooterLayout(boolean showLayout, boolean isSuccess) {
		Logger.info(TAG3, "onFooterReset");
		super.updateFooterLayout(showLayout, isSuccess);
		if (footerView != null) {
			// On success the pull label is restored (except in mode 36), and the extra-load check
			// runs in a later message on mainHandler instead of inline.
			if (!showLayout) {
				footerView.showPageOver();
			} else if (!isSuccess) {
				footerView.showRetryLabel();
			} else {
				if (footerMode != 36) {
					footerView.showPullLabel();
				}
				if (mainHandler != null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							checkExtraLoad();
						}
					});
				}
			}
			if(footerLayout != null){
				footerView.setVisibility(View.GONE);
			}else{
				footerView.setVisibility(View.VISIBLE);
			}
		}
	}

	// Loads once more when the loaded items do not fill the screen
	private void checkExtraLoad() {
		// Requires instant footer refresh, more data, no load in progress, an attached footer with
		// an adapter, at least one item and the list end in sight; only then is the listener asked
		// again.
		if (isFooterInstantRefresh() && !isFooterNoMoreData() && !isFooterInRefreshState()
				&& isHeaderOverThreshold() && refreshableView != null && refreshingListener != null
				&& refreshableView.getLayoutManager().getItemCount() > 0 && isReadyForPullUp()) {
			if (refreshingListener.isFooterRefreshable()) {
				Logger.error(TAG3, "由于一次不够一屏而引起的一次额外加载！");
				triggerFooterRefresh();
				refreshingListener.onFooterRefresh();
			}
		}
	}

	@Override
	public void setFooterText(String text) {
		super.setFooterText(text);
	}

	/**
	 * False here, so extra and automatic loads never fire unless a subclass overrides this.
	 */
	protected boolean isHeaderOverThreshold() {
		return false;
	};

	@Override
	protected void onHeaderResetFinished() {
		if (refreshableView != null) {
			// Scrolls smoothly past the header stub when it is present, or to position 0 when it
			// is not.
			int firstVisiblePosition = applyRefreshScroll(true);
			if (firstVisiblePosition < 0) {
				firstVisiblePosition = 0;
			}
			refreshableView.smoothScrollToPosition(firstVisiblePosition);
		}
	}

	public void scrollToPosition2(int position) {
		if (refreshableView != null) {
			refreshableView.scrollToPosition(position);
		}
	}

	public void scrollToPositionWithOffset2(int position, int offset) {
		if (refreshableView != null) {
			// The cast requires the list's layout manager to be a LinearLayoutManager; any other
			// manager throws ClassCastException here.
			LinearLayoutManager layoutManager = (LinearLayoutManager) refreshableView.getLayoutManager();
			layoutManager.scrollToPositionWithOffset(position, offset);
		}
	}

	public void setAutoExposureReportEnable(boolean enable) {
		autoExposureEnable = enable;
	}

	public void onDataRefreshed(boolean delay) {
		if (refreshableView != null) {
			// Any pending task is cancelled first, even when auto exposure is off, so a stale
			// delayed report never fires after new data.
			cancelExposureTask();
			if (!autoExposureEnable) {
				return;
			}
			final boolean headerRefreshing = isHeaderInRefreshState();
			// A header refresh clears only the exposed ids, while other loads reset the reporter
			// fully; with delay false nothing further is scheduled.
			if (headerRefreshing) {
				exposureReporter.clearExposedIds();
			} else {
				exposureReporter.reset();
			}
			if (delay) {
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						// Scheduled in two steps, a post followed by a 1000 ms delay, so the
						// report runs about a second after the current message finishes.
						exposureRunnable = new AutoExposureRunnable(headerRefreshing);
						mainHandler.postDelayed(exposureRunnable, 1000);
						if (!autoExposureEnable) {
							reportExposure();
						}
					}
				});
			}
		}
	}

	/**
	 * Keeps the header-refresh flag from scheduling time and reports load type 1 for a header
	 * refresh or 0 otherwise, then clears itself from the handler.
	 */
	class AutoExposureRunnable implements Runnable {
		private boolean headerRefreshing;

		public AutoExposureRunnable(boolean headerRefreshing) {
			this.headerRefreshing = headerRefreshing;
		}

		@Override
		public void run() {
			if (autoExposureEnable) {
				if (headerRefreshing) {
					exposureReporter.clearExposedIds();
				} else {
					exposureReporter.reset();
				}
				exposureReporter.expose(pageProperties, headerRefreshing ? 1 : 0);
			} else {
				reportExposure();
			}
			cancelExposureTask();
		}

	}

	private void cancelExposureTask() {
		if (exposureRunnable != null) {
			mainHandler.removeCallbacks(exposureRunnable);
			exposureRunnable = null;
		}
	}

	public void reportExposure() {
		// Only resets the reporter; it does not call expose.
		if (exposureReporter != null) {
			exposureReporter.reset();
		}
	}

	public void setReportScrollDirection(boolean direction) {
		exposureReporter.setReportMoveDirection(direction);

	}

	public void reportPageExposure(int loadType) {
		// Does nothing without a list or while auto exposure is off; otherwise the loadType is
		// passed straight to the reporter with the page properties.
		if (getRefreshableView() == null) {
			return;
		}
		if (!autoExposureEnable) {
			return;
		}

		exposureReporter.expose(pageProperties, loadType);
	}

	public void reportInitialExposure() {
		reportPageExposure(0);
	}

	public void setRecordPageId(String pageId) {
		exposureReporter.setPageId(pageId);
	}

	public String getRecordPageId() {
		return exposureReporter.getPageId();
	}
}
