/*
 * Applies a post-comment response to a locally added comment item. It resets the item's position
 * to 0 and copies the server-assigned fields into its feed.
 */
package com.tencent.moka.comment.feed;

import com.tencent.moka.protocol.jce.CircleCommentFeed;
import com.tencent.moka.protocol.jce.PostCommentMsgResponse;
import com.tencent.qqlive.comment.model.CommentFeedBase;
import com.tencent.qqlive.comment.model.CommentFeedItem;

import java.util.Locale;

public class PostCommentFeedUpdater implements WrapperUpdater {

	private PostCommentMsgResponse response;

	public PostCommentFeedUpdater(PostCommentMsgResponse response) {
		this.response = response;
	}

	@Override
	public void update(CommentFeedBase wrapper) {
		// Wrappers of any other type, and null, are left untouched.
		if (wrapper instanceof CommentFeedItem) {
			CommentFeedItem commentItem = (CommentFeedItem) wrapper;
			commentItem.setPosition(0);
			// Response and its comment must be non-null here, since update reads them without
			// checks. Fields of the feed other than the six below keep their local values.
			CircleCommentFeed commentFeed = commentItem.getFeed();
			commentFeed.feedId = response.comment.feedId;
			commentFeed.time = response.comment.time;
			commentFeed.userInfo = response.comment.userInfo;
			commentFeed.seq = response.comment.seq;
			commentFeed.dataKey = response.comment.dataKey;
			commentFeed.action = response.comment.action;
		}
	}

	@Override
	public String toString() {
		// Only toString checks for a null response or comment, so it can be logged in any state.
		if (response != null && response.comment != null) {
			return String.format(Locale.getDefault(), "[%s, seq = %s, feedId = %s]",
					getClass().getSimpleName(), response.comment.seq, response.comment.feedId);
		}
		return String.format(Locale.getDefault(), "[%s, response is null", getClass().getSimpleName());
	}

}
