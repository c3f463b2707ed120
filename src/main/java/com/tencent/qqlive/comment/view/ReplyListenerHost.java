/*
 * Contract for views that accept a ReplyListener through setOnReplyListener.
 */
package com.tencent.qqlive.comment.view;

public interface ReplyListenerHost {
    void setOnReplyListener(ReplyListener replyListener);
}
