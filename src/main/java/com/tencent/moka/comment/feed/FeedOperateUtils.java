/*
 * Turns user actions on comment rows into FeedListener callbacks. operateFeed, clickFeed and
 * operateFakeFeed first check their arguments; the first and last also check login. Each then
 * builds a FeedOperation subclass and hands it to runOperation, which picks the primary-item or
 * comment-item callback by row type. showFeedMenu offers a delete list for the user's own
 * comments, which leads through a confirmation to operateFakeFeed. For other comments it offers a
 * report list that leads to clickFeed. The subclasses differ only in their two flags and in which
 * listener methods they call.
 */
package com.tencent.moka.comment.feed;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.tencent.moka.R;
import com.tencent.moka.base.ActivityStack;
import com.tencent.moka.dialog.DialogHelper;
import com.tencent.moka.dialog.DialogHelper.ConfirmCallback;
import com.tencent.moka.dialog.DialogHelper.ItemSelectListener;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.MokaLog;
import com.tencent.qqlive.comment.helper.CommentHelper;
import com.tencent.qqlive.comment.model.CommentFeedItem;
import com.tencent.qqlive.comment.model.CommentItemRow;
import com.tencent.qqlive.comment.model.CommentRow;
import com.tencent.qqlive.comment.model.FeedListener;
import com.tencent.qqlive.comment.model.PrimaryFeedItem;
import com.tencent.qqlive.comment.model.PrimaryFeedRow;
import com.tencent.qqlive.comment.support.CommentUser;

import java.util.ArrayList;

public class FeedOperateUtils {

	/**
	 * Returns true only when a row passed the checks and an add callback ran. It returns false
	 * when arguments are missing, the user is not logged in, the row was removed by seq instead,
	 * or the row was skipped.
	 */
	public static boolean operateFeed(FeedListener feedWrapper, CommentRow feed, View view) {
		if (isFeedOperable(feedWrapper, feed, view)) {
			return runOperation(feed, new RetryFeedOperation(feed, feedWrapper));
		}
		return false;
	}

	/**
	 * There are no null checks here, and view must be non-null because findActivity reads its
	 * context.
	 */
	public static void showFeedMenu(FeedListener feedWrapper, CommentRow feed, View view) {
		Activity activity = findActivity(view);
		if (CommentHelper.isOwnComment(feed)) {
			showDeleteMenu(activity, view, feedWrapper, feed);
		} else {
			showReportMenu(activity, view, feedWrapper, feed);
		}
	}

	/**
	 * Unlike the other entry points, this one does not require login.
	 */
	public static void clickFeed(FeedListener feedWrapper, CommentRow feed, View view) {
		if (hasFeedArgs(feedWrapper, feed, view)) {
			runOperation(feed, new PlainFeedOperation(feed, feedWrapper));
		}
	}

	/**
	 * This is reached from the delete confirmation dialog and dispatches a row whether or not it
	 * has attachment text.
	 */
	public static void operateFakeFeed(FeedListener feedWrapper, CommentRow feed, View view) {
		if (isFeedOperable(feedWrapper, feed, view)) {
			runOperation(feed, new FakeFeedOperation(feed, feedWrapper));
		}
	}

	private static boolean isFeedOperable(FeedListener feedWrapper, CommentRow feed, View view) {
		// hasFeedArgs runs first, so isLoggedIn never receives a null view.
		return hasFeedArgs(feedWrapper, feed, view) && isLoggedIn(view);
	}

	private static boolean hasFeedArgs(FeedListener feedWrapper, CommentRow feed, View view) {
		return feedWrapper != null && feed != null && view != null;
	}

	/**
	 * When the user is not logged in, a login request is started and false is returned. The action
	 * is dropped, not queued, so the user has to repeat it.
	 */
	public static boolean isLoggedIn(View view) {
		if (CommentHelper.getLoginInfo().isLoggedIn()) {
			return true;

		} else {
			CommentUser.requestLogin(view.getContext());
			return false;
		}
	}


	/**
	 * runOperation always calls retryErrorFeed first. It calls isFakeFeed only when that returned
	 * false and the row has no feed id yet (a comment still being sent).
	 */
	private interface FeedOperationCallback {
		void operateOnComment(PrimaryFeedItem commentItem);
		void operateOnFeed(CommentFeedItem feedItem);
		/**
		 * This is consulted only when retryErrorFeed returned false and the row has no attachment
		 * text.
		 */
		boolean isFakeFeed();
		/**
		 * Returning true makes runOperation stop and return false, so an implementation that
		 * returns true must do its own listener work.
		 */
		boolean retryErrorFeed();
	}

	/**
	 * With both flags false, this dispatches only rows with attachment text. It forwards primary
	 * items to onFeedUpdated and comment items to onCommentUpdated.
	 */
	private static class PlainFeedOperation extends FeedOperation {

		PlainFeedOperation(CommentRow feed, FeedListener feedWrapper) {
			super(false, false, feed, feedWrapper);
		}

		@Override
		public void operateOnComment(PrimaryFeedItem commentItem) {
			feedWrapper.onFeedUpdated(commentItem);
		}

		@Override
		public void operateOnFeed(CommentFeedItem feedItem) {
			feedWrapper.onCommentUpdated(feedItem);
		}

	}

	/**
	 * With retries enabled, a row for which hasLikeCount holds is removed by seq instead. Any
	 * other row with attachment text goes to onFeedAdded or onCommentAdded.
	 */
	private static class RetryFeedOperation extends FeedOperation {

		RetryFeedOperation(CommentRow feed, FeedListener feedWrapper) {
			super(false, true, feed, feedWrapper);
		}

		@Override
		public void operateOnComment(PrimaryFeedItem commentItem) {
			feedWrapper.onFeedAdded(commentItem);
		}

		@Override
		public void operateOnFeed(CommentFeedItem feedItem) {
			feedWrapper.onCommentAdded(feedItem);
		}

	}

	/**
	 * With handleFakeFeed set, rows are dispatched even without attachment text, to onFeedClicked
	 * or onCommentClicked.
	 */
	private static class FakeFeedOperation extends FeedOperation {

		FakeFeedOperation(CommentRow feed, FeedListener feedWrapper) {
			super(true, false, feed, feedWrapper);
		}

		@Override
		public void operateOnComment(PrimaryFeedItem commentItem) {
			feedWrapper.onFeedClicked(commentItem);
		}

		@Override
		public void operateOnFeed(CommentFeedItem feedItem) {
			feedWrapper.onCommentClicked(feedItem);
		}

	}

	/**
	 * handleFakeFeed lets rows without a feed id go through. retryEnabled lets retryErrorFeed
	 * remove the row by seq.
	 */
	private abstract static class FeedOperation implements FeedOperationCallback {

		final boolean handleFakeFeed;
		final boolean retryEnabled;
		final CommentRow feed;
		/**
		 * The public entry points pass feed and feedWrapper only after hasFeedArgs, so both are
		 * non-null here.
		 */
		final FeedListener feedWrapper;

		FeedOperation(boolean handleFakeFeed, boolean retryEnabled, CommentRow feed, FeedListener feedWrapper) {
			this.handleFakeFeed = handleFakeFeed;
			this.retryEnabled = retryEnabled;
			this.feed = feed;
			this.feedWrapper = feedWrapper;
		}

		@Override
		public boolean isFakeFeed() {
			MokaLog.logFormat(TAG, "%s.handleFakeFeed: %b", getClass().getSimpleName(), handleFakeFeed);
			return handleFakeFeed;
		}

		@Override
		public boolean retryErrorFeed() {
			// Both conditions must hold. A RetryFeedOperation on a row with a like count calls
			// onFeedRemoved with its seq and returns true; the other two subclasses always return
			// false.
			if (retryEnabled && CommentHelper.hasLikeCount(feed)) {
				MokaLog.logFormat(TAG, "%s.retryErrorFeed: ", getClass().getSimpleName());
				feedWrapper.onFeedRemoved(feed.getSeq());
				return true;
			}
			return false;
		}

	}

	// Runs the operation unless it retried an error feed or the feed is fake and the operation does not handle it
	private static boolean runOperation(CommentRow feed, FeedOperationCallback operatable) {
		MokaLog.logFormat(TAG, "operateFeed: operatable = %s", operatable.getClass().getSimpleName());

		// The checks short-circuit in this order. If the retry handled the row, nothing else runs.
		// A row with attachment text proceeds without calling isFakeFeed. Otherwise only a
		// fake-handling operation proceeds.
		if (!operatable.retryErrorFeed() && (CommentHelper.hasAttachmentText(feed) || operatable.isFakeFeed())) {
			MokaLog.logFormat(TAG, "operateFeed: do normal operation");

			// The check on PrimaryFeedRow comes first; any other CommentItemRow is then treated as
			// a comment row.
			if (feed instanceof PrimaryFeedRow) {
				operatable.operateOnComment(((PrimaryFeedRow) feed).getPrimaryItem());
				return true;
			} else if (feed instanceof CommentItemRow) {
				operatable.operateOnFeed(((CommentItemRow) feed).getFeedItem());
				return true;
			}
			// A row of neither known type is ignored and reported as not operated.
			return false;

		} else {
			return false;
		}
	}

	private static void showDeleteMenu(final Activity activity, final View view, final FeedListener feedWrapper, final CommentRow feed) {
		// The delete list holds one entry, so index 0 is the only selection that can arrive.
		DialogHelper.showBottomList(activity, FeedMenuOptions.deleteItems, 0, new ItemSelectListener() {

			@Override
			public void onItemSelected(int id, String name) {
				if (id == 0) {
					showDeleteConfirm(activity, view, feedWrapper, feed);
				}
			}

		});
	}

	/**
	 * The negative button does nothing, so cancelling leaves the row untouched.
	 */
	private static void showDeleteConfirm(Activity activity, final View view, final FeedListener feedWrapper, final CommentRow feed) {
		DialogHelper.showCommonDialogByRes(activity,
				R.string.feed_delete_confirm_dialog_title,
				R.string.comment_delete_confirm,
				R.string.feed_delete_confirm_dialog_confirm,
				R.string.feed_delete_confirm_dialog_cancel,
				new ConfirmCallback() {
			@Override
			public void onPositive() {
				operateFakeFeed(feedWrapper, feed, view);
			}
			@Override
			public void onNegative() {
			}
		});
	}

	private static void showReportMenu(final Activity activity, final View view, final FeedListener feedWrapper, final CommentRow feed) {
		// The report list has one entry, and picking it runs clickFeed, which needs no login.
		DialogHelper.showBottomList(activity, FeedMenuOptions.reportItems, 0, new ItemSelectListener() {

			@Override
			public void onItemSelected(int id, String name) {
				if (id == 0) {
					clickFeed(feedWrapper, feed, view);
				}
			}

		});
	}

	private static Activity findActivity(View view) {
		Context context = view.getContext();
		// When the view's context is not itself an Activity, the topmost Activity from
		// ActivityStack hosts the dialogs instead.
		return context instanceof Activity ? (Activity) context : ActivityStack.getTopActivity();
	}

	/**
	 * The menu strings are resolved once, when this class is first used, and then reused for every
	 * menu.
	 */
	private static class FeedMenuOptions {
		private static final ArrayList<String> deleteItems;
		static {
			deleteItems = new ArrayList<>();
			deleteItems.add(AppUtils.getStringSafe(R.string.delete));
		}

		private static final ArrayList<String> reportItems;
		static {
			reportItems = new ArrayList<>();
			reportItems.add(AppUtils.getStringSafe(R.string.feed_report));
		}
	}

	private static final String TAG = "FeedOperateUtils";

}
