/*
 * Matches feed wrappers whose feed id equals the given one, for the lookup, update and removal
 * helpers in FeedWrapperUtils.
 */
package com.tencent.moka.comment.feed;

import android.text.TextUtils;

import com.tencent.qqlive.comment.model.CommentFeedBase;

import java.util.Locale;

public class FeedIdFinder implements WrapperFinder {

	private String feedId;

	public FeedIdFinder(String feedId) {
		this.feedId = feedId;
	}

	@Override
	public boolean matches(CommentFeedBase wrapper) {
		// TextUtils.equals treats two nulls as equal, so a null id matches wrappers that have no
		// feed id.
		return wrapper != null && TextUtils.equals(wrapper.getFeedId(), feedId);
	}

	@Override
	public String toString() {
		return String.format(Locale.getDefault(), "[%s, feedId = %s]",
				getClass().getSimpleName(), feedId);
	}

}
