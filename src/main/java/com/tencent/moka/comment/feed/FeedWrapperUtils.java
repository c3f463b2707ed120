/*
 * Searches, updates and removes feed wrappers in collections, using pluggable WrapperFinder and
 * WrapperUpdater strategies. updateWrapper and updateCommentWrapper both locate their target
 * through findWrapper, and each step is logged under one tag.
 */
package com.tencent.moka.comment.feed;

import com.tencent.moka.utils.MokaLog;
import com.tencent.qqlive.comment.model.CommentFeedBase;
import com.tencent.qqlive.comment.model.PrimaryFeedItem;

import java.util.Collection;
import java.util.Iterator;

public class FeedWrapperUtils {

	/**
	 * Returns the first match in the collection's iteration order. It returns null for a null
	 * collection, a null finder, or no match.
	 */
	public static <T extends CommentFeedBase> T findWrapper(Collection<T> wrappers, WrapperFinder finder) {
		if (wrappers == null || finder == null) {
			return null;
		}

		MokaLog.logFormat(TAG, "findWrapper: finder = %s, wrappers.size = %d",
				finder.toString(), wrappers.size());

		for (T wrapper : wrappers) {
			if (finder.matches(wrapper)) {
				MokaLog.logFormat(TAG, "findWrapper: wrapper found");
				return wrapper;
			}
		}

		MokaLog.logFormat(TAG, "findWrapper: wrapper not found");
		return null;
	}

	public static <T extends CommentFeedBase> boolean updateWrapper(Collection<T> wrappers,
			WrapperFinder finder, WrapperUpdater updater) {
		boolean updated = false;

		if (updater != null) {
			MokaLog.logFormat(TAG, "updateWrapper: updater = %s", updater.toString());
			T wrapper = findWrapper(wrappers, finder);
			if (wrapper != null) {
				updater.update(wrapper);
				updated = true;
			}
		}

		return updated;
	}

	/**
	 * Searches each primary item's comment collection in turn and stops at the first one where a
	 * comment was updated, so at most one comment changes per call.
	 */
	public static boolean updateCommentWrapper(Collection<PrimaryFeedItem> wrappers, WrapperFinder commentFinder,
			WrapperUpdater commentUpdater) {
		if (wrappers == null || commentFinder == null || commentUpdater == null) {
			return false;
		}

		MokaLog.logFormat(TAG, "updateCommentWrapper: commentFinder = %s, commentUpdater = %s",
				commentFinder.toString(), commentUpdater.toString());

		for (PrimaryFeedItem wrapper : wrappers) {
			if (updateWrapper(wrapper.getComments(), commentFinder, commentUpdater)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Removes and returns only the first match; later matches stay in the collection.
	 */
	public static <T extends CommentFeedBase> T removeWrapper(Collection<T> wrappers, WrapperFinder finder) {
		if (wrappers == null || finder == null) {
			return null;
		}

		MokaLog.logFormat(TAG, "removeWrapper: finder = %s", finder.toString());

		// Removal goes through the iterator, so the loop can delete while traversing without a
		// ConcurrentModificationException. The collection must support iterator removal.
		Iterator<T> it = wrappers.iterator();
		while (it.hasNext()) {
			T wrapper = it.next();
			if (finder.matches(wrapper)) {
				it.remove();
				MokaLog.logFormat(TAG, "removeWrapper: wrapper removed");
				return wrapper;
			}
		}

		MokaLog.logFormat(TAG, "removeWrapper: wrapper not found");
		return null;
	}

	private static final String TAG = "FeedWrapperUtils";

}
