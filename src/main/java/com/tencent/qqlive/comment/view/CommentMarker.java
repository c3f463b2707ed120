package com.tencent.qqlive.comment.view;

/**
 * 评论事件监听器
 */
public interface CommentMarker {
}
