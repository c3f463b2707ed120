/*
 * A reply bar whose prompt names the author of a primary feed: bindFeed formats the feed_reply_sb
 * string with the actor's name and sets it as the comment text. A null feed item or a null primary
 * feed leaves the current text unchanged.
 */
package com.tencent.moka.comment.view.operation_bar;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.tencent.moka.R;
import com.tencent.moka.protocol.jce.CirclePrimaryFeed;
import com.tencent.moka.utils.AppUtils;
import com.tencent.qqlive.comment.model.PrimaryFeedItem;

public class CommentOperateView extends BaseFeedOperateView {

    public CommentOperateView(Context context) {
        super(context);
    }

    public CommentOperateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentOperateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bindFeed(PrimaryFeedItem primaryFeedItem) {
        if (primaryFeedItem == null) {
            return;
        }

        CirclePrimaryFeed feed = primaryFeedItem.getPrimaryFeed();
        if (feed == null) {
            return;
        }

        // A missing user gives an empty name, and a present user falls back to "" through
        // getStringOrDefault, so the format call always receives a string.
        String actorName = feed.user != null ? AppUtils.getStringOrDefault(feed.user.actorName, "") : "";
        setCommentText(AppUtils.getFormattedString(R.string.feed_reply_sb, actorName));
    }
}
