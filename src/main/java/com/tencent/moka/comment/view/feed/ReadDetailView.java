/*
 * Row that shows a "read all comments" line with the row's comment count. A tap anywhere on the
 * row hands the last bound row to CommentHelper.openAction.
 */
package com.tencent.moka.comment.view.feed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.comment.dimens.CommentResIds;
import com.tencent.moka.utils.AppUtils;
import com.tencent.qqlive.comment.helper.CommentHelper;
import com.tencent.qqlive.comment.model.CommentRow;
import com.tencent.qqlive.comment.model.FeedListener;
import com.tencent.qqlive.comment.view.FeedItemView;

public class ReadDetailView extends LinearLayout implements View.OnClickListener, FeedItemView {

    private CommentRow commentRow;
    private TextView textView;

    public ReadDetailView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setPadding(
                CommentResIds.itemPaddingLeft,
                CommentResIds.itemPaddingTop,
                CommentResIds.itemPaddingRight, 0);
        // Content is centered vertically in a horizontal layout that uses the shared left, top and
        // right padding and no bottom padding.
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, R.layout.feed_layout_item_read_detail, this);
        // The listener is on the whole layout, not just the text, so any tap in the row opens the
        // action.
        setOnClickListener(this);

        textView = (TextView) findViewById(R.id.feed_read_detail_text);
    }

    @Override
    public void setData(CommentRow row) {
        // A null row is ignored, and the old count stays on screen.
        if (row != null) {
            commentRow = row;
            bind(row);
        }
    }

    private void bind(CommentRow row) {
        // A count of 12 becomes "12" and fills the feed_read_all_comment template.
        String textCount = String.valueOf(row.getCommentCount());
        String text = AppUtils.getFormattedString(R.string.feed_read_all_comment, textCount);
        textView.setText(text);
    }

    @Override
    public void setFeedOperator(FeedListener listener) {

    }

    @Override
    public void onClick(View view) {
        CommentHelper.openAction(commentRow, this);
    }
}
