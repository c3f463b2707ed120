/*
 * Matches a primary feed item when any of its comments has the given feed id. This lets the
 * FeedWrapperUtils helpers find or remove the parent of a reply.
 */
package com.tencent.moka.comment.feed;

import com.tencent.qqlive.comment.model.CommentFeedBase;
import com.tencent.qqlive.comment.model.PrimaryFeedItem;

import java.util.Locale;

public class ReplyFeedIdFinder implements WrapperFinder {

	private String feedId;

	public ReplyFeedIdFinder(String feedId) {
		this.feedId = feedId;
	}

	@Override
	public boolean matches(CommentFeedBase wrapper) {
		// Non-primary wrappers never match, and each check runs a nested, logged findWrapper over
		// the item's comments.
		return wrapper instanceof PrimaryFeedItem
				&& FeedWrapperUtils.findWrapper(((PrimaryFeedItem) wrapper).getComments(), new FeedIdFinder(feedId)) != null;
	}

	@Override
	public String toString() {
		return String.format(Locale.getDefault(), "[%s, commentFeedId = %s]",
				getClass().getSimpleName(), feedId);
	}

}
