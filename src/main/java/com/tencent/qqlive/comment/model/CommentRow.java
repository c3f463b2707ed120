/*
 * Common shape of one list row: subclasses supply the display fields from their wrapped feed, and
 * getValue from ObjectSupplier returns the wrapped object. The index is fixed at construction.
 * Mark label, extra text and sub text default to null or empty for rows that lack them.
 */
package com.tencent.qqlive.comment.model;

import com.tencent.moka.protocol.jce.Action;
import com.tencent.moka.protocol.jce.ActorInfo;
import com.tencent.moka.protocol.jce.MarkLabel;
import com.tencent.qqlive.callback.ObjectSupplier;
import com.tencent.qqlive.comment.view.ItemTypeResolver;

/**
 * 评论列表条目
 */
public abstract class CommentRow implements ObjectSupplier {
    private int index;

    public CommentRow(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public abstract boolean isTopLevel();

    public abstract ActorInfo getUserInfo();

    public abstract String getContent();

    public abstract long getTime();

    public abstract long getCommentCount();

    public abstract String getFeedId();

    public abstract ActorInfo getParentUserInfo();

    public abstract Action getAction();

    public abstract int getDepth();

    public abstract String getSeq();

    public MarkLabel getMarkLabel() {
        return null;
    }

    public String getExtraText() {
        return "";
    }

    public String getSubText() {
        return "";
    }

    /**
     * The view type comes from ItemTypeResolver, and the adapter uses it to pick the view the
     * factory builds.
     */
    public int getViewType() {
        return ItemTypeResolver.resolveType(this);
    }
}
