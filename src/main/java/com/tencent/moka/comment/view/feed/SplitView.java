/*
 * Divider row whose line is pushed down by a top margin taken from a FeedFooterRow's count.
 */
package com.tencent.moka.comment.view.feed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.moka.R;
import com.tencent.qqlive.comment.model.CommentRow;
import com.tencent.qqlive.comment.model.FeedFooterRow;
import com.tencent.qqlive.comment.model.FeedListener;
import com.tencent.qqlive.comment.view.FeedItemView;

public class SplitView extends FrameLayout implements FeedItemView {
    private View lineView;

    public SplitView(@NonNull Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.feed_layout_item_split, this);
        lineView = findViewById(R.id.feed_split_line);
    }

    @Override
    public void setData(CommentRow row) {
        // Other row types leave the current margin unchanged.
        if (row instanceof FeedFooterRow) {
            ViewGroup.MarginLayoutParams marginLp = (ViewGroup.MarginLayoutParams) lineView.getLayoutParams();
            marginLp.topMargin = ((FeedFooterRow) row).getCount();
        }
    }

    @Override
    public void setFeedOperator(FeedListener listener) {

    }
}
