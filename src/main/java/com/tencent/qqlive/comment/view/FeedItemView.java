package com.tencent.qqlive.comment.view;

/**
 * A comment-list row view made by the view factory: a CommentView under the name the row views
 * implement.
 */
public interface FeedItemView extends CommentView {
}
