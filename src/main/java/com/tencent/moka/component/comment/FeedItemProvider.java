/*
 * Builds comment list rows and tags each one with a CommentViewTypeMapper type. onUpdate appends,
 * in order, a header row for the primary feed, one COMMENT_FEED row per non-null comment, a
 * more-comments entrance when the feed has more, and a footer. onRemoval appends a reply row and a
 * footer for one comment feed. Both methods only append to the caller's collection and never clear
 * it. A null item or a null inner feed adds nothing.
 */
package com.tencent.moka.component.comment;

import com.tencent.moka.comment.dimens.CommentResIds;
import com.tencent.moka.protocol.jce.CircleCommentFeed;
import com.tencent.moka.protocol.jce.CirclePrimaryFeed;
import com.tencent.qqlive.comment.helper.CommentDispatcher;
import com.tencent.qqlive.comment.model.CommentFeedItem;
import com.tencent.qqlive.comment.model.CommentItemRow;
import com.tencent.qqlive.comment.model.CommentRow;
import com.tencent.qqlive.comment.model.FeedFooterRow;
import com.tencent.qqlive.comment.model.PrimaryFeedItem;
import com.tencent.qqlive.comment.model.PrimaryFeedRow;
import com.tencent.qqlive.utils.ListUtils;

import java.util.Collection;

class FeedItemProvider implements CommentDispatcher.Sink {

    @Override
    public void onUpdate(final Collection<CommentRow> rows, PrimaryFeedItem feedItem) {
        if (feedItem != null) {
            final CirclePrimaryFeed feed = feedItem.getPrimaryFeed();
            if (feed != null) {
                rows.add(new PrimaryFeedRow(feedItem, CommentViewTypeMapper.HEADER));
                // Comments keep their order and null entries are skipped. For example, comments
                // [a, null, b] with hasMoreComments true yield five rows: header, a, b, more
                // entrance, footer.
                ListUtils.forEach(feed.comments, new ListUtils.ItemCallback<CircleCommentFeed>() {
                    @Override
                    public void onItem(CircleCommentFeed commentFeed) {
                        if (commentFeed != null) {
                            CommentFeedItem commentItem = new CommentFeedItem(commentFeed);
                            rows.add(new CommentItemRow(commentItem, CommentViewTypeMapper.COMMENT_FEED));
                        }
                    }
                });

                if (feed.hasMoreComments) { // 更多评论入口
                    // The entrance row wraps the same feed item as the header and differs only in
                    // its type.
                    rows.add(new PrimaryFeedRow(feedItem, CommentViewTypeMapper.MORE_ENTRANCE));
                }

                // 底栏
                rows.add(new FeedFooterRow(feedItem, CommentViewTypeMapper.FOOTER, CommentResIds.resIdOne));
            }
        }
    }

    @Override
    public void onRemoval(Collection<CommentRow> rows, CommentFeedItem commentFeed) {
        // Both the wrapper and its inner feed must be non-null, or no rows are added.
        if (commentFeed != null && commentFeed.getFeed() != null) {
            // This appends rather than removes rows: a COMMENT_REPLY row for the comment followed
            // by its footer, which uses the same resIdOne as the primary feed's footer.
            rows.add(new CommentItemRow(commentFeed, CommentViewTypeMapper.COMMENT_REPLY));
            rows.add(new FeedFooterRow(commentFeed, CommentViewTypeMapper.FOOTER, CommentResIds.resIdOne));
        }
    }

    public static FeedItemProvider getInstance() {
        return InstanceHolder.instance;
    }

    private FeedItemProvider() {
    }

    private static class InstanceHolder {
        private static FeedItemProvider instance = new FeedItemProvider();
    }
}
