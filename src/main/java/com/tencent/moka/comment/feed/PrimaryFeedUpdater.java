/*
 * Applies a publish response to a locally added primary feed item. It resets the item's position
 * to 0 and copies the server-assigned fields into its primary feed.
 */
package com.tencent.moka.comment.feed;

import com.tencent.moka.protocol.jce.CirclePrimaryFeed;
import com.tencent.moka.protocol.jce.PubMsgResponse;
import com.tencent.qqlive.comment.model.CommentFeedBase;
import com.tencent.qqlive.comment.model.PrimaryFeedItem;

import java.util.Locale;

public class PrimaryFeedUpdater implements WrapperUpdater {

	private PubMsgResponse response;

	public PrimaryFeedUpdater(PubMsgResponse response) {
		this.response = response;
	}

	@Override
	public void update(CommentFeedBase wrapper) {
		// Wrappers of any other type, and null, are left untouched.
		if (wrapper instanceof PrimaryFeedItem) {
			PrimaryFeedItem feedItem = (PrimaryFeedItem) wrapper;
			feedItem.setPosition(0);

			// Response and its feed must be non-null here, since update reads them without checks.
			// Fields of the primary feed other than the eight below keep their local values.
			CirclePrimaryFeed primaryFeed = feedItem.getPrimaryFeed();
			primaryFeed.feedId = response.feed.feedId;
			primaryFeed.user = response.feed.user;
			primaryFeed.time = response.feed.time;
			primaryFeed.dataKey = response.feed.dataKey;
			primaryFeed.seq = response.feed.seq;
			primaryFeed.feedAction = response.feed.feedAction;
			primaryFeed.reportKey = response.feed.reportKey;
			primaryFeed.reportParams = response.feed.reportParams;
		}
	}

	@Override
	public String toString() {
		// Only toString checks for a null response or feed, so it can be logged in any state.
		if (response != null && response.feed != null) {
			return String.format(Locale.getDefault(), "[%s, seq = %s, feedId = %s]",
					getClass().getSimpleName(), response.feed.seq, response.feed.feedId);
		}
		return String.format(Locale.getDefault(), "[%s, response is null", getClass().getSimpleName());
	}

}
