/*
 * Row for a primary feed: it wraps a PrimaryFeedItem and reads display fields from its
 * CirclePrimaryFeed, cached once at construction. Unlike the secondary row, it maps the user to
 * the feed's user, the action to feedAction and the mark label to tagLabel, and it has no parent
 * user. A null item gives null for objects and strings and 0 for numbers, and the extra text is
 * empty.
 */
package com.tencent.qqlive.comment.model;

import com.tencent.moka.protocol.jce.Action;
import com.tencent.moka.protocol.jce.ActorInfo;
import com.tencent.moka.protocol.jce.CirclePrimaryFeed;
import com.tencent.moka.protocol.jce.MarkLabel;

/**
 * 一级评论
 */
public class PrimaryFeedRow extends CommentRow {
    private PrimaryFeedItem primaryItem;
    private CirclePrimaryFeed primaryFeed;

    public PrimaryFeedRow(PrimaryFeedItem feed, int index) {
        super(index);
        setPrimaryItem(feed);
    }

    private void setPrimaryItem(PrimaryFeedItem item) {
        primaryItem = item;
        primaryFeed = item != null ? item.getPrimaryFeed() : null;
    }

    public PrimaryFeedItem getPrimaryItem() {
        return primaryItem;
    }


    @Override
    public Object getValue() {
        return primaryItem;
    }

    /**
     * Primary rows report false, the reverse of CommentItemRow.
     */
    @Override
    public boolean isTopLevel() {
        return false;
    }

    @Override
    public ActorInfo getUserInfo() {
        return primaryFeed == null ? null : primaryFeed.user;
    }

    @Override
    public String getContent() {
        return primaryFeed == null ? null : primaryFeed.content;
    }

    @Override
    public long getTime() {
        return primaryFeed == null ? 0 : primaryFeed.time;
    }

    @Override
    public long getCommentCount() {
        return primaryFeed == null ? 0 : primaryFeed.commentCount;
    }

    @Override
    public String getFeedId() {
        return primaryFeed == null ? null : primaryFeed.feedId;
    }

    @Override
    public ActorInfo getParentUserInfo() {
        return null;
    }

    @Override
    public Action getAction() {
        return primaryFeed == null ? null : primaryFeed.feedAction;
    }

    @Override
    public MarkLabel getMarkLabel() {
        return primaryFeed == null ? null : primaryFeed.tagLabel;
    }

    /**
     * Reads the item's position slot, which PrimaryFeedItem.setTaskState writes, so depth here
     * reflects the task state.
     */
    @Override
    public int getDepth() {
        return primaryItem == null ? 0 : primaryItem.getPosition();
    }

    @Override
    public String getSeq() {
        return primaryFeed == null ? null : primaryFeed.seq;
    }

    @Override
    public String getExtraText() {
        // Root id parsed from the primary feed's data key, or an empty string when there is none.
        return primaryItem == null ? "" : primaryItem.getRootId();
    }
}
