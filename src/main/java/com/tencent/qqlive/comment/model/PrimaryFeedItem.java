/*
 * Wraps a CirclePrimaryFeed and keeps its own list of CommentFeedItem wrappers, built from the
 * feed's comments at construction. Inserting a comment changes only that wrapper list and bumps
 * the feed's commentCount, which never goes below zero. The position slot from the base class
 * doubles as task state through setTaskState.
 */
package com.tencent.qqlive.comment.model;

import com.tencent.moka.protocol.jce.CircleCommentFeed;
import com.tencent.moka.protocol.jce.CirclePrimaryFeed;
import com.tencent.qqlive.utils.ListUtils;

import java.util.ArrayList;

public class PrimaryFeedItem extends CommentFeedBase {
    private CirclePrimaryFeed primaryFeed;
    private ArrayList<CommentFeedItem> comments;

    public PrimaryFeedItem(CirclePrimaryFeed primaryFeed) {
        this.comments = new ArrayList<>();
        this.primaryFeed = primaryFeed;
        // Dereferences primaryFeed, so the constructor needs a non-null feed even though the
        // getters below tolerate null.
        ListUtils.forEach(primaryFeed.comments, new ListUtils.ItemCallback<CircleCommentFeed>() {
            @Override
            public void onItem(CircleCommentFeed circleCommentFeed) {
                comments.add(new CommentFeedItem(circleCommentFeed));
            }
        });
    }

    /**
     * A queued feed keeps its task state in the slot that marks send errors, so only a waiting
     * task (state 0) shows without the error mark.
     */
    public void setTaskState(int state) {
        setPosition(state);
    }

    public CirclePrimaryFeed getPrimaryFeed() {
        return primaryFeed;
    }

    public ArrayList<CommentFeedItem> getComments() {
        return comments;
    }

    public void addComment(CommentFeedItem feed) {
        insertComment(0, feed);
    }

    public void insertComment(int position, CommentFeedItem feed) {
        // An out-of-range position puts the comment at the front. With 3 comments, position 5 or
        // -1 inserts at 0, while position 3 appends.
        if (position < 0 || position > comments.size()) {
            position = 0;
        }
        comments.add(position, feed);
        // Counts one more comment on the underlying feed; primaryFeed.comments itself is not
        // changed.
        updateCommentCount(1);
    }

    public long getCommentCount() {
        return primaryFeed == null ? 0 : primaryFeed.commentCount;
    }

    @Override
    public String getFeedId() {
        return primaryFeed == null ? "" : primaryFeed.feedId;
    }

    public void updateCommentCount(int delta) {
        if (primaryFeed != null) {
            primaryFeed.commentCount += delta;
            // Clamps at zero: a count of 1 with delta -3 becomes -2, then 0. A null feed ignores
            // the update.
            primaryFeed.commentCount = primaryFeed.commentCount < 0 ? 0 : primaryFeed.commentCount;
        }
    }

    @Override
    public String getSeq() {
        return primaryFeed == null ? "" : primaryFeed.seq;
    }

    @Override
    public String getDataKey() {
        return primaryFeed == null ? "" : primaryFeed.dataKey;
    }
}
