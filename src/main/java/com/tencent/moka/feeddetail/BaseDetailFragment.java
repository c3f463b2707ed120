/*
 * Builds the shared detail screen: a pull-to-refresh list, a feed operation bar and a tips view
 * that shows loading, empty and error states. onCreateView sets up the comment reply handler,
 * list, bar, tips view and adapter in a fixed order, and subclasses supply layout ids, loading and
 * exposure reporting. Load results arrive in onStateChanged, which finishes the refresh
 * indicators, swaps between the list and tips, and shows the bar. Scrolling pauses the player.
 * Keyboard and dismiss events from the publish dialog go to whichever listener onPublish last
 * stored.
 */
package com.tencent.moka.feeddetail;

import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.annotation.CallSuper;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.moka.R;
import com.tencent.moka.comment.CommentReplyHandler;
import com.tencent.moka.comment.view.operation_bar.BaseFeedOperateView;
import com.tencent.moka.fragment.PlayerFragment;
import com.tencent.moka.publish.ui.PublishListener;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.UtilCallbacks;
import com.tencent.moka.view.tipsview.CommonTipsView;
import com.tencent.qqlive.comment.view.ReplyListener;
import com.tencent.qqlive.pulltorefresh.PullToRefreshBase;
import com.tencent.qqlive.pulltorefresh.PullToRefreshRecyclerView;
import com.tencent.qqlive.recyclerview.ONARecyclerView;

public abstract class BaseDetailFragment extends PlayerFragment
    implements PublishListener.PublishDialogListener, UtilCallbacks.StateListener, ReplyListener,
    PullToRefreshBase.OnRefreshingListener {
	protected PullToRefreshRecyclerView pullRefreshView;
	protected BaseFeedOperateView operateView;
	protected CommonTipsView tipsView;
	/**
	 * Stays false until the first onStateChanged finishes, so the empty-result branch auto-opens
	 * the comment input only on the first load.
	 */
	protected boolean loaded = false;
	protected PublishListener listener;
	
	protected CommentReplyHandler commentManager;
	/**
	 * Lets reportExposureOnce call the subclass hook at most once per instance; onFragmentVisible
	 * calls reportExposure directly and ignores this flag.
	 */
	private boolean exposureReported = false;

	/**
	 * Any scroll movement pauses the player, and each scroll state change is passed to
	 * onScreenStateChanged.
	 */
	private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			onScreenStateChanged(newState);
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			BaseDetailFragment.this.pausePlayer();
		}
	};

	@Nullable @Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The order matters: subclass initAdapter reads both commentManager and pullRefreshView,
		// so they must be set before it runs.
		View view = inflater.inflate(getLayoutId2(), container, false);
		initCommentHandler();
		initRecyclerView(view);
		initOperateView(view);
		initTipsView(view);
		initAdapter();
		return view;
	}

	protected abstract void initAdapter();

	@LayoutRes
	protected abstract int getLayoutId2();

	@IdRes
	protected abstract int getRefreshContainerId();

	@IdRes
	protected abstract int getOperateViewId();

	@IdRes
	protected abstract int getTipsViewId();

	private void initCommentHandler() {
		CommentReplyHandler commentReplyHandler = new CommentReplyHandler(getActivity());
		commentReplyHandler.setListener(this);
		this.commentManager = commentReplyHandler;
	}

	private void initRecyclerView(View view) {
		pullRefreshView = (PullToRefreshRecyclerView) view.findViewById(getRefreshContainerId());
		pullRefreshView.addOnScrollListener2(scrollListener);
		// The list starts hidden while the tips view shows loading; onStateChanged reveals the
		// list once a non-empty result arrives.
		pullRefreshView.setVisibility(View.GONE);
		pullRefreshView.setAutoExposureReportEnable(true);
		pullRefreshView.setOnRefreshingListener(this);
	}

	@CallSuper
	protected void initOperateView(View view) {
		operateView = (BaseFeedOperateView) view.findViewById(getOperateViewId());
		operateView.setVisibility(View.GONE);
	}

	private void initTipsView(View view) {
		tipsView = (CommonTipsView) view.findViewById(getTipsViewId());
		tipsView.setLoading(true);
		tipsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap retries only while isTipShown is true, so taps during loading do nothing.
				if (tipsView.isTipShown()) {
					tipsView.setLoading(true);
					refreshFeed();
				}
			}
		});
	}

	@Override
	public void onFragmentVisible() {
		super.onFragmentVisible();
		if (operateView != null && operateView.getVisibility() == View.VISIBLE) {
			reportExposure();
		}
	}

	protected abstract void refreshFeed();

	protected abstract boolean isKeyboardAutoOpen();

	protected abstract void reportExposure();

	@CallSuper @Override
	public void onStateChanged(int state, boolean isRefresh, boolean isLoadMore, boolean isEmpty) {
		// The header is finished only for refresh results, but the footer is always completed with
		// isLoadMore, so a pending load-more indicator closes either way.
		if (isRefresh) {
			pullRefreshView.finishHeaderRefresh(isRefresh, state);
		}
		pullRefreshView.completeFooterRefresh(isLoadMore, state);
		startPlayerDelayed();

		// State 0 is the content branch: an empty result swaps the list for the no-comment tip,
		// otherwise the list is shown and loading cleared; the operate bar becomes visible in both
		// cases.
		if (state == 0) {
			if (isEmpty) {
				pullRefreshView.setVisibility(View.GONE);
				tipsView.showError(AppUtils.getStringSafe(R.string.feed_no_comment_tips), R.drawable.empty_img);
				if (!loaded && isKeyboardAutoOpen()) {
					operateView.performCommentClick();
				}
			} else {
				pullRefreshView.setVisibility(View.VISIBLE);
				tipsView.setLoading(false);
			}

			if(isRefresh){
				pullRefreshView.onDataRefreshed(true);
				scheduleIdlePullMove();
			}
			operateView.setVisibility(View.VISIBLE);
		} else {
			// A non-zero state shows the error only while the list is hidden, so a failed refresh
			// leaves items that are already on screen in place.
			if (pullRefreshView.getVisibility() != View.VISIBLE) {
				showNetworkError(state);
			}
		}
		loaded = true;
	}

	protected void showNetworkError(int state) {
		tipsView.showInfo(AppUtils.getStringSafe(R.string.common_network_error), R.drawable.image_red_tips);
		operateView.setVisibility(View.GONE);
	}

	protected void reportExposureOnce(){
		if(!exposureReported) {
			exposureReported = true;
			reportExposure();
		}
	}

	// runs once, when the main thread's message queue goes idle
	private void scheduleIdlePullMove() {
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
			@Override
			public boolean queueIdle() {
				pullRefreshView.handlePullMove();
				return false;
			}
		});
	}

	@Override
	public void onKeyboardHeightChanged(int height) {
		if (listener != null) {
			listener.onKeyboardHeightChanged(height);
		}
	}

	@Override
	public void onDismiss2() {
		if (listener != null) {
			listener.onDismiss2();
		}
	}

	@Override
	public void onPublish(PublishListener listener) {
		// Stores the dialog's listener for the two forwarders above; both do nothing until this
		// has been called.
		this.listener = listener;
	}

	@Override
	public void onReply(View replyView) {
		final ONARecyclerView listView = pullRefreshView.getRefreshableView();
		// getChildAdapterPosition gives a negative value when the view is not a bound child of
		// this list, and then no scroll happens.
		int pos = listView.getChildAdapterPosition(replyView);
		if (pos >= 0) {
			listView.smoothScrollToPosition(pos);
		}
	}

	@Override
	public boolean shouldTrackPage() {
		return true;
	}

	@Override
	public boolean shouldReport() {
		return true;
	}
}
