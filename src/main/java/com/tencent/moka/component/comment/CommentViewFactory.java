/*
 * Maps each view type from CommentViewTypeMapper to a concrete CommentView, so rows resolved by
 * the mapper get the matching layout class. Any type without a case, including the mapper's -1 for
 * unknown rows, falls back to a generic CommentItemView. A single lazily created instance is
 * shared through getInstance.
 */
package com.tencent.moka.component.comment;

import android.content.Context;

import com.tencent.moka.comment.view.feed.LhItemView;
import com.tencent.moka.comment.view.feed.AttachCommentView;
import com.tencent.moka.comment.view.feed.SplitView;
import com.tencent.moka.comment.view.feed.PrimaryMainView;
import com.tencent.moka.comment.view.feed.ReadDetailView;
import com.tencent.moka.comment.view.feed.ExpandCommentView;
import com.tencent.qqlive.comment.view.CommentItemView;
import com.tencent.qqlive.comment.view.CommentView;
import com.tencent.qqlive.comment.view.ViewFactory;

public class CommentViewFactory implements ViewFactory {

    @Override
    public CommentView createView(Context context, int type) {
        switch (type) {
            case CommentViewTypeMapper.HEADER:
                return new PrimaryMainView(context);

            case CommentViewTypeMapper.BODY:
                return new LhItemView(context);

            case CommentViewTypeMapper.COMMENT_FEED:
                return new AttachCommentView(context);

            case CommentViewTypeMapper.COMMENT_REPLY:
                return new ExpandCommentView(context);

            case CommentViewTypeMapper.FOOTER:
                return new SplitView(context);

            case CommentViewTypeMapper.MORE_ENTRANCE:
                return new ReadDetailView(context);
        }
        // Reached for every type not listed above, so unknown rows still get a view instead of
        // null.
        return new CommentItemView(context);
    }

    public static CommentViewFactory getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Package-private rather than private, so classes in this package can still create instances
     * besides the shared one.
     */
    CommentViewFactory() {
    }

    /**
     * The holder class is loaded only on the first getInstance call, and class initialisation
     * makes that creation lazy and thread-safe.
     */
    private static class InstanceHolder {
        private static CommentViewFactory instance = new CommentViewFactory();
    }
}
