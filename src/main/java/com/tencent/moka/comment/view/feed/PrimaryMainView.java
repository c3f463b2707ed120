/*
 * Main view of a primary comment. A FeedAuthorHolder handles the header and content, a
 * FeedFunctionView holds the action bar, and an optional mark-label tag with its separator is
 * shown or hidden. Listeners fan out: the feed operator goes to this view, the function view and
 * the author holder, and the reply listener goes to this view and the function view. A content tap
 * runs FeedOperateUtils.operateFeed and may trigger a reply. Exposure reports a comment-show event
 * with interact_type "1".
 */
package com.tencent.moka.comment.view.feed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.comment.view.component.FeedAuthorHolder;
import com.tencent.moka.comment.view.component.FeedFunctionView;
import com.tencent.moka.protocol.jce.MarkLabel;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.comment.feed.FeedOperateUtils;
import com.tencent.moka.report.EventReporter;
import com.tencent.qqlive.comment.model.CommentRow;
import com.tencent.qqlive.comment.model.FeedListener;
import com.tencent.qqlive.comment.view.FeedItemView;
import com.tencent.qqlive.comment.view.ReplyListener;
import com.tencent.qqlive.comment.view.ReplyListenerHost;
import com.tencent.qqlive.exposure.ExposureItem;
import com.tencent.qqlive.exposure.ExposureReporter;
import com.tencent.qqlive.report.AKeyValue;

import java.util.ArrayList;

public class PrimaryMainView extends RelativeLayout implements
        View.OnClickListener,
        ExposureItem,
        FeedItemView,
        ReplyListenerHost {

    private FeedAuthorHolder authorHolder;
    private FeedFunctionView funcView;

    private TextView tagView;
    private View tagDescSplit;

    private CommentRow commentRow;
    private FeedListener feedListener;
    private ReplyListener replyListener;

    public PrimaryMainView(@NonNull Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.feed_layout_item_primary_main, this);
        // The holder is given the ids of the head, name, description and content views inside the
        // inflated layout.
        authorHolder = new FeedAuthorHolder(
                this,
                R.id.feed_primary_main_head,
                R.id.feed_primary_main_name,
                R.id.feed_primary_main_desc,
                R.id.feed_primary_main_content);
        funcView = (FeedFunctionView) findViewById(R.id.feed_primary_main_func);
        // Registered after the holder is built over the same content id; a view keeps only one
        // click listener, so this one is the one that stays installed.
        findViewById(R.id.feed_primary_main_content).setOnClickListener(this);

        tagView = (TextView) findViewById(R.id.feed_primary_main_tag);
        tagDescSplit = findViewById(R.id.feed_primary_main_tag_desc_split);
    }

    @Override
    public void setData(CommentRow row) {
        // A null row is ignored, leaving the previous binding in place.
        if (row != null) {
            commentRow = row;
            bind(row);
        }
    }

    private void bind(CommentRow row) {
        authorHolder.bind(row);
        funcView.setData(row);
        updateTag(row);
    }

    private void updateTag(CommentRow row) {
        MarkLabel markLabel = row.getMarkLabel();
        // The tag is shown only for a non-null label whose primeHtmlText is not blank.
        boolean shouldDisplay = markLabel != null && !AppUtils.isBlank(markLabel.primeHtmlText);

        // Text is set only when the tag will show; when hidden, the old text may remain but cannot
        // be seen.
        if(shouldDisplay){
            tagView.setText(markLabel.primeHtmlText);
        }
        // The tag and its separator are always toggled together, so the separator never shows
        // without a tag.
        AppUIUtils.setViewVisible(tagView,shouldDisplay);
        AppUIUtils.setViewVisible(tagDescSplit,shouldDisplay);
    }

    @Override
    public void setFeedOperator(FeedListener listener) {
        feedListener = listener;
        funcView.setFeedOperator(listener);
        authorHolder.setFeedOperator(listener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.feed_primary_main_content:
                // The clicked content view, not this whole view, is passed to operateFeed; a reply
                // follows only when it returns true and a listener is set.
                if (FeedOperateUtils.operateFeed(feedListener, commentRow, view) && replyListener != null) {
                    replyListener.onReply(this);
                }
                break;
        }
    }

    @Override
    public void setOnReplyListener(ReplyListener listener) {
        replyListener = listener;
        // The function view gets the same reply listener, so replies started from its buttons
        // reach the same handler.
        funcView.setReplyListener(listener);
    }

    @Override
    public int getReportId() {
        return ExposureReporter.hashOf(commentRow);
    }

    @Override
    public ArrayList<AKeyValue> getExposureReportData() {
        return null;
    }

    @Override
    public boolean shouldTraverseChildren() {
        return false;
    }

    @Override
    public void onExposed() {
        if (commentRow != null) {
            // interact_type "1" marks the primary comment, unlike the "2" sent by the attached and
            // expanded comment views.
            EventReporter.trackEventWithParams("qho_comment_show",
                    "interact_type", "1",
                    "feedid", commentRow.getExtraText(),
                    "commentfeedid", commentRow.getFeedId());
        }
    }

    @Override
    public void onAfterExpose() {

    }


}
