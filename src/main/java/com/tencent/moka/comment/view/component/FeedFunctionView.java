/*
 * A horizontal bar, inflated from feed_layout_comp_func, with a comment button and a more button
 * for one comment row. Callers pass in the row through setData and the listeners through the
 * setters, and clicks hand the stored row to FeedOperateUtils. The more button opens the feed
 * menu. The comment button calls operateFeed first, and only when that returns true does it notify
 * the reply listener with this bar's parent view.
 */
package com.tencent.moka.comment.view.component;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.moka.R;
import com.tencent.moka.comment.feed.FeedOperateUtils;
import com.tencent.qqlive.comment.model.CommentRow;
import com.tencent.qqlive.comment.model.FeedListener;
import com.tencent.qqlive.comment.view.ReplyListener;

public class FeedFunctionView extends LinearLayout implements View.OnClickListener {
    private View commentButton;
    private View moreButton;
    private CommentRow feed;
    private FeedListener feedOperator;
    private ReplyListener replyListener;

    public FeedFunctionView(Context context) {
        super(context);
        init(context);
    }

    public FeedFunctionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FeedFunctionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Shared by all three constructors, so every instance gets the same orientation, layout and
     * click wiring whatever attributes it is given.
     */
    private void init(Context context) {
        setOrientation(HORIZONTAL);
        inflate(context, R.layout.feed_layout_comp_func, this);
        commentButton = findViewById(R.id.feed_comp_func_comment);
        commentButton.setOnClickListener(this);
        moreButton = findViewById(R.id.feed_comp_func_more);
        moreButton.setOnClickListener(this);
    }

    public void setData(CommentRow feed) {
        // A null row is ignored and the previously bound row stays, so later clicks still act on
        // that older row.
        if (feed == null) return;
        this.feed = feed;
    }

    public void setFeedOperator(FeedListener feedOperator) {
        this.feedOperator = feedOperator;
    }

    public void setReplyListener(ReplyListener replyListener) {
        this.replyListener = replyListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feed_comp_func_more:
                FeedOperateUtils.showFeedMenu(feedOperator, feed, v);
                break;

            case R.id.feed_comp_func_comment:
                // A false result from operateFeed, or a reply listener that was never set, ends
                // the click with no reply callback. The callback receives the parent view, not
                // this bar.
                if (FeedOperateUtils.operateFeed(feedOperator, feed, this) && replyListener != null) {
                    replyListener.onReply((View)getParent());
                }
                break;
        }
    }
}
