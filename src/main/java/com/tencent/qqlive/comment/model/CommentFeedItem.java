/*
 * Wraps one CircleCommentFeed so the base class can read its id, seq and data key; a null feed
 * makes all three return an empty string.
 */
package com.tencent.qqlive.comment.model;

import com.tencent.moka.protocol.jce.CircleCommentFeed;

public class CommentFeedItem extends CommentFeedBase {
    private CircleCommentFeed feed;


    public CommentFeedItem(CircleCommentFeed feed) {
        this.feed = feed;
    }

    public CircleCommentFeed getFeed() {
        return feed;
    }

    @Override
    public String getFeedId() {
        return feed == null ? "" : feed.feedId;
    }

    @Override
    public String getSeq() {
        return feed == null ? "" : feed.seq;
    }

    @Override
    public String getDataKey() {
        return feed == null ? "" : feed.dataKey;
    }
}
