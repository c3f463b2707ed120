/*
 * Row for a secondary comment: it wraps a CommentFeedItem and reads every display field from the
 * underlying CircleCommentFeed, which it caches when the item is set. A null item or feed gives
 * null for objects and strings and 0 for numbers, except the extra text, which is empty.
 */
package com.tencent.qqlive.comment.model;

import com.tencent.moka.protocol.jce.Action;
import com.tencent.moka.protocol.jce.ActorInfo;
import com.tencent.moka.protocol.jce.CircleCommentFeed;

/**
 * 二级评论
 */
public class CommentItemRow extends CommentRow {
    private CommentFeedItem feedItem;
    private CircleCommentFeed feed;

    public CommentItemRow(CommentFeedItem feed, int index) {
        super(index);
        setFeedItem(feed);
    }

    /**
     * Keeps feed in step with feedItem; set both only through here, or the getters read a stale
     * feed.
     */
    public void setFeedItem(CommentFeedItem feedItem) {
        this.feedItem = feedItem;
        feed = feedItem == null ? null : feedItem.getFeed();
    }

    public CommentFeedItem getFeedItem() {
        return feedItem;
    }

    @Override
    public Object getValue() {
        return feedItem;
    }

    /**
     * Secondary rows report true here, the reverse of PrimaryFeedRow.
     */
    @Override
    public boolean isTopLevel() {
        return true;
    }

    @Override
    public ActorInfo getUserInfo() {
        return feed == null ? null : feed.userInfo;
    }

    @Override
    public String getContent() {
        return feed == null ? null : feed.content;
    }

    @Override
    public long getTime() {
        return feed == null ? 0 : feed.time;
    }

    @Override
    public long getCommentCount() {
        return feed == null ? 0 : feed.commentCount;
    }

    @Override
    public String getFeedId() {
        return feed == null ? null : feed.feedId;
    }

    @Override
    public ActorInfo getParentUserInfo() {
        return feed == null ? null : feed.parentUserInfo;
    }

    @Override
    public Action getAction() {
        return feed == null ? null : feed.action;
    }

    /**
     * Depth is whatever is stored in the item's position slot.
     */
    @Override
    public int getDepth() {
        return feedItem == null ? 0 : feedItem.getPosition();
    }

    @Override
    public String getSeq() {
        return feed == null ? null : feed.seq;
    }

    @Override
    public String getExtraText() {
        return feedItem == null ? "" : feedItem.getRootId();
    }

}
