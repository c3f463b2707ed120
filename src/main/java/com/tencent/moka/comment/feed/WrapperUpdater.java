/*
 * Change applied by FeedWrapperUtils.updateWrapper to the wrapper a finder matched.
 */
package com.tencent.moka.comment.feed;

import com.tencent.qqlive.comment.model.CommentFeedBase;

public interface WrapperUpdater {
	void update(CommentFeedBase wrapper);
}
