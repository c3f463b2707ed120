/*
 * Contract for views that accept a CommentMarker through setCommentListener.
 */
package com.tencent.qqlive.comment.view;

public interface CommentListenerHost {
    void setCommentListener(CommentMarker commentListener);
}
