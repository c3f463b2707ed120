/*
 * Callbacks for primary feeds and their secondary comments being added, updated or clicked; a
 * removal passes only the feed id and exists only for primary feeds.
 */
package com.tencent.qqlive.comment.model;

public interface FeedListener {
    // 添加一级评论
    void onFeedAdded(PrimaryFeedItem feed);

    // 删除一级评论
    void onFeedRemoved(String feedId);

    // 更新一级评论
    void onFeedUpdated(PrimaryFeedItem feed);

    // 点击一级评论
    void onFeedClicked(PrimaryFeedItem feed);

    // 添加二级评论
    void onCommentAdded(CommentFeedItem feed);

    // 更新二级评论
    void onCommentUpdated(CommentFeedItem feed);

    // 点击二级评论
    void onCommentClicked(CommentFeedItem feed);
}
