/*
 * Renders a comment row as separate views: the author name, a reply icon with the target name, and
 * the content text. Tapping either name opens that actor's profile and reports a nickname click.
 * Tapping the content goes through FeedOperateUtils.operateFeed, which may lead to a reply
 * callback, and a long press on the content shows the feed menu. Exposure is reported as a
 * comment-show event with interact_type "2", once a row is bound.
 */
package com.tencent.moka.comment.view.feed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.comment.feed.FeedErrorText;
import com.tencent.moka.comment.feed.FeedOperateUtils;
import com.tencent.moka.comment.feed.FeedReportUtils;
import com.tencent.moka.helper.FeedNavigator;
import com.tencent.moka.protocol.jce.ActorInfo;
import com.tencent.moka.report.EventReporter;
import com.tencent.qqlive.comment.helper.CommentHelper;
import com.tencent.qqlive.comment.model.CommentRow;
import com.tencent.qqlive.comment.model.FeedListener;
import com.tencent.qqlive.comment.view.FeedItemView;
import com.tencent.qqlive.comment.view.ReplyListener;
import com.tencent.qqlive.comment.view.ReplyListenerHost;
import com.tencent.qqlive.exposure.ExposureItem;
import com.tencent.qqlive.exposure.ExposureReporter;
import com.tencent.qqlive.report.AKeyValue;

import java.util.ArrayList;

public class ExpandCommentView extends RelativeLayout
        implements View.OnClickListener, View.OnLongClickListener,
        ExposureItem, FeedItemView, ReplyListenerHost {

    private TextView nameView;
    private View replyIcon;
    private TextView toNameView;
    private TextView contentView;
    private CommentRow commentRow;
    private FeedListener feedListener;
    private ReplyListener replyListener;

    public ExpandCommentView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.feed_layout_item_expand_comment, this);

        nameView = (TextView) findViewById(R.id.feed_expand_comment_name);
        // Both name views and the content get click listeners, and only the content gets a
        // long-press listener; the reply icon has none, so taps on it are not handled here.
        nameView.setOnClickListener(this);
        replyIcon = findViewById(R.id.feed_expand_comment_reply_icon);
        toNameView = (TextView) findViewById(R.id.feed_expand_comment_to_name);
        toNameView.setOnClickListener(this);
        contentView = (TextView) findViewById(R.id.feed_expand_comment_content);
        contentView.setOnClickListener(this);
        contentView.setOnLongClickListener(this);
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
        nameView.setText(CommentHelper.getAuthorName(row));
        ActorInfo target = CommentHelper.getReplyTarget(row);
        // Both branches set the visibility of the icon and the target name, so a reused view never
        // keeps a previous row's reply target.
        if (target != null && !TextUtils.isEmpty(target.actorName)) {
            replyIcon.setVisibility(View.VISIBLE);
            toNameView.setVisibility(View.VISIBLE);
            toNameView.setText(target.actorName);
        } else {
            replyIcon.setVisibility(View.GONE);
            toNameView.setVisibility(View.GONE);
        }

        // The content text is filled entirely by FeedErrorText from the row, not set directly
        // here.
        FeedErrorText.setErrorText(contentView, row);
    }

    @Override
    public void setFeedOperator(FeedListener listener) {
        feedListener = listener;
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the id of the clicked view, matching the three ids given listeners in
        // init.
        switch (view.getId()) {
            case R.id.feed_expand_comment_name:
                FeedNavigator.openActorProfile(getContext(), CommentHelper.getAuthor(commentRow));
                FeedReportUtils.reportNickname(commentRow);
                break;

            case R.id.feed_expand_comment_to_name:
                // The target is read again from the bound row at click time; this view can only be
                // tapped while it is visible, which happens only when the target has a name.
                FeedNavigator.openActorProfile(getContext(), CommentHelper.getReplyTarget(commentRow));
                FeedReportUtils.reportNickname(commentRow);
                break;

            case R.id.feed_expand_comment_content:
                // operateFeed always runs, and the reply listener is called only when it returns
                // true and a listener is set.
                if (FeedOperateUtils.operateFeed(feedListener, commentRow, this) && replyListener != null) {
                    replyListener.onReply(this);
                }
                break;
        }
    }

    @Override
    public void setOnReplyListener(ReplyListener listener) {
        replyListener = listener;
    }

    @Override
    public boolean onLongClick(View view) {
        FeedOperateUtils.showFeedMenu(feedListener, commentRow, view);
        // Returns true to consume the long press, so no click follows it.
        return true;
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
            // interact_type "2" is shared with the attached comment view, and the primary view
            // uses "1".
            EventReporter.trackEventWithParams("qho_comment_show",
                    "interact_type", "2",
                    "feedid", commentRow.getExtraText(),
                    "commentfeedid", commentRow.getFeedId());
        }
    }

    @Override
    public void onAfterExpose() {

    }
}
