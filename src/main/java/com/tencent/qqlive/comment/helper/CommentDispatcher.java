/*
 * Static relay that forwards comment update and removal events to a single Sink. Whichever Sink
 * was passed to setTarget last receives every later dispatch, and it is called directly on the
 * dispatching thread.
 */
package com.tencent.qqlive.comment.helper;

import com.tencent.qqlive.comment.model.CommentFeedItem;
import com.tencent.qqlive.comment.model.CommentRow;
import com.tencent.qqlive.comment.model.PrimaryFeedItem;

import java.util.Collection;

public class CommentDispatcher {
    public static interface Sink {
        void onUpdate(Collection<CommentRow> comentRows, PrimaryFeedItem targetFeedItem);

        void onRemoval(Collection<CommentRow> comentRow, CommentFeedItem targetFeedItem);
    }

    private static Sink target;

    public static void setTarget(Sink target) {
        CommentDispatcher.target = target;
    }

    /**
     * Both dispatch methods need setTarget to have run first, otherwise they throw
     * NullPointerException.
     */
    public static void dispatchUpdate(Collection<CommentRow> comentRows, PrimaryFeedItem targetFeedItem) {
        target.onUpdate(comentRows, targetFeedItem);
    }


    public static void dispatchRemoval(Collection<CommentRow> commentRow, CommentFeedItem targetFeedItem) {
        target.onRemoval(commentRow, targetFeedItem);
    }
}
