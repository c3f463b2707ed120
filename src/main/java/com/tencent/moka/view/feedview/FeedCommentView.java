/*
 * Shows one comment on a feed as a horizontal row holding an avatar, the commenter's name and the
 * comment text. setData stores a CommentData and binds it to the three child views. Taps on the
 * avatar or the name open that commenter's profile through FeedNavigator using the stored userId,
 * so data must be set before those taps.
 */
package com.tencent.moka.view.feedview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.helper.FeedNavigator;
import com.tencent.moka.utils.AppUtils;
import com.tencent.qqlive.imagelib.view.TXImageView;

/**
 * 动态评论
 */
public class FeedCommentView extends LinearLayout implements View.OnClickListener {

    private Context context;
    private CommentData data;

    private TXImageView avatarView;
    private TextView userNameView;
    private TextView contentView;

    public FeedCommentView(Context context) {
        this(context, null);
    }

    public FeedCommentView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedCommentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_feed_comment_avatar:
            case R.id.text_feed_comment_user:
                FeedNavigator.openProfile(context, data.userId);
                break;

            default:
                break;
        }
    }

    private void initView(Context context) {
        setOrientation(HORIZONTAL);

        // Inflating with this as the root attaches the layout's children directly to the row,
        // which lets the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_feed_comment, this);

        this.context = context;

        avatarView = (TXImageView) findViewById(R.id.image_feed_comment_avatar);
        userNameView = (TextView) findViewById(R.id.text_feed_comment_user);
        contentView = (TextView) findViewById(R.id.text_feed_comment_content);

        // The content view also gets this listener, but onClick has no case for its id, so taps on
        // the comment text do nothing.
        avatarView.setOnClickListener(this);
        userNameView.setOnClickListener(this);
        contentView.setOnClickListener(this);
    }

    public void setData(CommentData data) {
        // A null argument is ignored, so the previously bound data and views stay as they were.
        if (data == null) {
            return;
        }

        this.data = data;
        bindView();
    }

    private void bindView() {
        avatarView.setImageUrl(data.avatarUrl, R.drawable.avatar_user_head);
        userNameView.setText(data.userName);

        // When the content is blank the text view is not touched and keeps whatever it showed
        // before.
        if (!AppUtils.isBlank(data.content)) {
            // The content is placed inside the user_comment format string rather than shown on its
            // own.
            contentView.setText(AppUtils.getFormattedString(R.string.user_comment, data.content));
        }
    }

    public static class CommentData extends BaseFeedData {
        public String content;        //评论内容
    }
}
