/*
 * Renders a compact comment row as one rich-text line of the form author, optional reply target,
 * then ": " and the comment body, with each actor name bold and clickable through an ActorInfoView
 * span. A tap on the text goes through FeedOperateUtils.operateFeed, and a reply is forwarded only
 * when that returns true and a reply listener is set. A long press shows the feed menu. The
 * exposure hooks report a comment-show event with interact_type "2". setData must run before
 * clicks or exposure matter, because commentRow stays null until then; the two listeners are
 * supplied separately through setFeedOperator and setOnReplyListener.
 */
package com.tencent.moka.comment.view.feed;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.moka.R;
import com.tencent.moka.comment.dimens.CommentResIds;
import com.tencent.moka.comment.feed.FeedErrorText;
import com.tencent.moka.comment.feed.FeedOperateUtils;
import com.tencent.moka.comment.feed.FeedReportUtils;
import com.tencent.moka.comment.view.component.ActorInfoView;
import com.tencent.moka.comment.view.component.FeedTextView;
import com.tencent.moka.helper.FeedNavigator;
import com.tencent.moka.protocol.jce.ActorInfo;
import com.tencent.moka.report.EventReporter;
import com.tencent.moka.utils.AppUtils;
import com.tencent.qqlive.comment.helper.CommentHelper;
import com.tencent.qqlive.comment.model.CommentRow;
import com.tencent.qqlive.comment.model.FeedListener;
import com.tencent.qqlive.comment.view.FeedItemView;
import com.tencent.qqlive.comment.view.ReplyListener;
import com.tencent.qqlive.comment.view.ReplyListenerHost;
import com.tencent.qqlive.comment.view.component.ActorSpan;
import com.tencent.qqlive.exposure.ExposureItem;
import com.tencent.qqlive.exposure.ExposureReporter;
import com.tencent.qqlive.report.AKeyValue;

import java.util.ArrayList;

public class AttachCommentView extends FrameLayout
        implements View.OnClickListener,
        View.OnLongClickListener,
        ExposureItem,
        FeedItemView,
        ActorSpan.ActorClickListener,
        ReplyListenerHost {

    private FeedTextView contentView;

    private CommentRow commentRow;
    private FeedListener feedListener;
    private ReplyListener replyListener;

    public AttachCommentView(@NonNull Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // Padding comes from shared comment dimens on the left, top and right only; the bottom
        // padding is zero.
        setPadding(
                CommentResIds.itemPaddingLeft,
                CommentResIds.itemPaddingTop,
                CommentResIds.itemPaddingRight, 0);
        inflate(context, R.layout.feed_layout_item_attach_comment, this);

        contentView = (FeedTextView) findViewById(R.id.feed_attach_comment_content);
        // Listeners are attached only to the content text, so taps on the rest of the frame do
        // nothing.
        contentView.setOnClickListener(this);
        contentView.setOnLongClickListener(this);
    }

    @Override
    public void setData(CommentRow row) {
        // A null row is ignored, and the previously bound row and text stay in place.
        if (row != null) {
            commentRow = row;
            bind(row);
        }
    }

    private void bind(CommentRow row) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The author always comes first; appendActor reads actorName directly, so the author and
        // its name must be non-null.
        appendActor(builder, CommentHelper.getAuthor(row));
        ActorInfo target = CommentHelper.getReplyTarget(row);
        // The reply segment is added only when the target has a non-empty name; author "A", target
        // "B" and text "hi" give "A", the feed_reply string between spaces, "B", then ": hi".
        if (target != null && !TextUtils.isEmpty(target.actorName)) {
            appendReplyHint(builder);
            appendActor(builder, target);
        }
        appendText(builder, CommentHelper.getText(row));

        // Runs after the whole line is assembled and before setText, so anything it adds to the
        // builder is shown.
        FeedErrorText.appendErrorPrefix(contentView, builder, row);
        contentView.setText(builder);
    }

    private void appendActor(SpannableStringBuilder builder, ActorInfo actor) {
        // Start and end are taken before the append so the spans cover exactly the name: with a
        // builder length of 5 and the name "Bob", the spans cover 5 to 8.
        int start = builder.length();
        String actorName = actor.actorName;
        int end = start + actorName.length();
        builder.append(actorName);
        // EXCLUSIVE_EXCLUSIVE keeps text appended later at either edge, such as ": ", out of the
        // clickable and bold spans.
        builder.setSpan(new ActorInfoView(actor, this), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void appendReplyHint(SpannableStringBuilder builder) {
        builder.append(" ").append(AppUtils.getStringSafe(R.string.feed_reply)).append(" ");
    }

    private void appendText(SpannableStringBuilder builder, String name) {
        builder.append(": ").append(name);
    }

    @Override
    public void setFeedOperator(FeedListener listener) {
        feedListener = listener;
    }

    @Override
    public void onClick(View view) {
        // Because of the short-circuit, operateFeed always runs, and the reply listener is called
        // only when it returns true.
        if (FeedOperateUtils.operateFeed(feedListener, commentRow, this) && replyListener != null) {
            replyListener.onReply(this);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        FeedOperateUtils.showFeedMenu(feedListener, commentRow, v);
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    @Override
    public void onActorClick(ActorInfo actorInfo) {
        FeedNavigator.openActorProfile(getContext(), actorInfo);
        FeedReportUtils.reportNickname(commentRow);
    }

    @Override
    public void setOnReplyListener(ReplyListener listener) {
        replyListener = listener;
    }

    @Override
    public int getReportId() {
        // The exposure id is derived from the bound row, so the same row yields the same id each
        // time it is reported.
        return ExposureReporter.hashOf(commentRow);
    }

    @Override
    public ArrayList<AKeyValue> getExposureReportData() {
        // No extra key-values are attached to the exposure report.
        return null;
    }

    @Override
    public boolean shouldTraverseChildren() {
        // The view is reported as one unit, and its children are not checked for exposure
        // separately.
        return false;
    }

    @Override
    public void onExposed() {
        // Guards against exposure that fires before any row has been bound.
        if (commentRow != null) {
            // feedid comes from the row's extra text and commentfeedid from its feed id;
            // interact_type "2" matches the expanded comment view, while the primary view sends
            // "1".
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
