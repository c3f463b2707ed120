/*
 * Binds the author header of one comment row: the avatar, the name, a count line with the relative
 * time (plus the play count for feed comment items), and an action text view. The constructor
 * finds the four views inside a container by id and wires their listeners. The click handlers read
 * the row kept from the latest bind call. Tapping the avatar or the name opens the author's
 * profile and reports the nickname tap. A long press on the action view shows the feed menu
 * through the operator given to setFeedOperator.
 */
package com.tencent.moka.comment.view.component;

import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.comment.item.FeedCommentItem;
import com.tencent.moka.comment.feed.FeedErrorText;
import com.tencent.moka.comment.feed.FeedOperateUtils;
import com.tencent.moka.comment.feed.FeedReportUtils;
import com.tencent.moka.helper.FeedNavigator;
import com.tencent.moka.protocol.jce.ActorInfo;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.TimeTextFormatter;
import com.tencent.qqlive.comment.helper.CommentHelper;
import com.tencent.qqlive.comment.model.CommentRow;
import com.tencent.qqlive.comment.model.FeedListener;
import com.tencent.qqlive.imagelib.view.TXImageView;

public class FeedAuthorHolder implements View.OnClickListener, View.OnLongClickListener {
    private TXImageView avatarView;
    private TextView nameView;
    private TextView countView;
    private TextView actionView;
    private CommentRow feed;
    private FeedListener feedOperator;

    /**
     * Each id must resolve to a view inside container, since the avatar, name and action views
     * have listeners attached at once. Only the avatar and name get click listeners, only the
     * action view gets a long-click listener, and the count view gets none.
     */
    public FeedAuthorHolder(View container, @IdRes int avatarId, @IdRes int nameId, @IdRes int countId, @IdRes int actionId) {
        avatarView = (TXImageView)container.findViewById(avatarId);
        avatarView.setOnClickListener(this);
        nameView = (TextView)container.findViewById(nameId);
        nameView.setOnClickListener(this);
        countView = (TextView)container.findViewById(countId);
        actionView = (TextView)container.findViewById(actionId);
        actionView.setOnLongClickListener(this);
    }

    public void setFeedOperator(FeedListener feedOperator) {
        this.feedOperator = feedOperator;
    }

    public void bind(@NonNull CommentRow feed) {
        // The row is kept so the later click and long-press handlers act on the row that is
        // currently shown.
        this.feed = feed;
        avatarView.setImageUrl(CommentHelper.getAvatarUrl(feed), R.drawable.avatar_user_head);
        String authorName = CommentHelper.getAuthorName(feed);
        nameView.setText(authorName);
        long createTime = CommentHelper.getCreateTime(feed);
        // The count line is the relative time alone. For a FeedCommentItem it becomes "<time> ·
        // <formatted feed_video_play_count text>".
        StringBuilder builder = new StringBuilder(TimeTextFormatter.formatRelativeTime(createTime));
        if (feed instanceof FeedCommentItem) {
            long playCount = ((FeedCommentItem)feed).getPlayCount();
            String playCountText = TimeTextFormatter.formatCount(playCount);
            builder.append(" · ").append(AppUtils.getFormattedString(R.string.feed_video_play_count, playCountText));
        }
        countView.setText(builder.toString());

        String text = CommentHelper.getText(feed);
        // The action view is hidden when the row's text is blank and shown otherwise; the
        // error-text update follows regardless of that visibility.
        AppUIUtils.setViewVisible(actionView, !AppUtils.isBlank(text));
        FeedErrorText.setErrorText(actionView, feed);
    }

    @Override
    public void onClick(View v) {
        // Only the avatar and name views register this listener, so the check guards against any
        // other view passed in.
        if (v == avatarView || v == nameView) {
            openProfile(v);
        }
    }

    private void openProfile(View v) {
        ActorInfo user = CommentHelper.getAuthor(feed);
        FeedNavigator.openActorProfile(v.getContext(), user);
        FeedReportUtils.reportNickname(feed);
    }

    @Override
    public boolean onLongClick(View v) {
        FeedOperateUtils.showFeedMenu(feedOperator, feed, v);
        // Returning true marks the long press as handled.
        return true;
    }
}
