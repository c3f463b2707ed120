/*
 * Footer row placed under a feed, carrying a count and its owning feed; it shows no user, text,
 * time or action of its own. Only the feed id and the seq come from the owner.
 */
package com.tencent.qqlive.comment.model;

import com.tencent.moka.protocol.jce.Action;
import com.tencent.moka.protocol.jce.ActorInfo;

public class FeedFooterRow extends CommentRow {
    private CommentFeedBase owner;
    private int count;

    public FeedFooterRow(CommentFeedBase owner, int index, int count) {
        super(index);
        this.owner = owner;
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    /**
     * True only when the owner is a CommentFeedItem; a PrimaryFeedItem owner or a null owner gives
     * false.
     */
    @Override
    public boolean isTopLevel() {
        return owner instanceof CommentFeedItem;
    }

    @Override
    public ActorInfo getUserInfo() {
        return null;
    }

    @Override
    public String getContent() {
        return null;
    }

    @Override
    public long getTime() {
        return 0;
    }

    @Override
    public long getCommentCount() {
        return 0;
    }

    @Override
    public String getFeedId() {
        return owner == null ? null : owner.getFeedId();
    }

    @Override
    public ActorInfo getParentUserInfo() {
        return null;
    }

    @Override
    public Action getAction() {
        return null;
    }

    @Override
    public int getDepth() {
        return 0;
    }

    /**
     * Unlike getFeedId, a missing owner gives an empty seq rather than null.
     */
    @Override
    public String getSeq() {
        return owner != null ? owner.getSeq() : "";
    }

    @Override
    public Object getValue() {
        return owner;
    }
}
