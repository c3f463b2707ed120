package com.tencent.moka.component.comment;

import android.content.Context;

import com.tencent.moka.comment.view.feed.FeedBodyView;
import com.tencent.moka.comment.view.feed.FeedCommentView;
import com.tencent.moka.comment.view.feed.FeedFooterView;
import com.tencent.moka.comment.view.feed.FeedHeaderView;
import com.tencent.moka.comment.view.feed.FeedMoreView;
import com.tencent.moka.comment.view.feed.FeedReplyView;
import com.tencent.qqlive.comment.view.CommentItemView;
import com.tencent.qqlive.comment.view.CommentView;
import com.tencent.qqlive.comment.view.ViewFactory;

public class CommentViewFactory implements ViewFactory {

    /**
     * Creates the view for a type from CommentViewTypeMapper. Any other type, including -1, falls
     * back to a generic CommentItemView. A new type needs both a case here and a slot in the
     * mapper.
     */
    @Override
    public CommentView createView(Context context, int type) {
        switch (type) {
            case CommentViewTypeMapper.HEADER:
                return new FeedHeaderView(context);

            case CommentViewTypeMapper.BODY:
                return new FeedBodyView(context);

            case CommentViewTypeMapper.COMMENT_FEED:
                return new FeedCommentView(context);

            case CommentViewTypeMapper.COMMENT_REPLY:
                return new FeedReplyView(context);

            case CommentViewTypeMapper.FOOTER:
                return new FeedFooterView(context);

            case CommentViewTypeMapper.MORE_ENTRANCE:
                return new FeedMoreView(context);
        }
        return new CommentItemView(context);
    }

    public static CommentViewFactory getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The package-private constructor allows instances besides the holder singleton within this
     * package.
     */
    CommentViewFactory() {
    }

    private static class InstanceHolder {
        private static CommentViewFactory instance = new CommentViewFactory();
    }
}
