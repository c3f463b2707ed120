/*
 * A reply bar that shows the logged-in user's avatar next to a comment prompt. A tap on the prompt
 * calls the ReplyClickListener given to setBaseFeedOperateListener. Subclasses choose the inflated
 * layout by overriding getLayoutId. Whatever layout they return must contain the feed_reply_head
 * and feed_reply_comment views.
 */
package com.tencent.moka.comment.view.operation_bar;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.qqlive.imagelib.view.TXImageView;
import com.tencent.qqlive.modules.login.LoginManager;
import com.tencent.qqlive.modules.login.account.InnerUserAccount;

public class BaseFeedOperateView extends RelativeLayout {
    private TXImageView avatarView;
    private TextView commentView;
    /**
     * Protected so subclasses can send their own button clicks to the same listener.
     */
    protected ReplyClickListener listener;

    public BaseFeedOperateView(Context context) {
        super(context);
        init(context);
    }

    public BaseFeedOperateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseFeedOperateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // getLayoutId is called from the superclass constructor, so an override runs before the
        // subclass's own fields are initialised and must not depend on them.
        inflate(context, getLayoutId(), this);
        avatarView = (TXImageView)findViewById(R.id.feed_reply_head);
        avatarView.setPressDarKenEnable(false);
        // set login account avatar
        InnerUserAccount account = LoginManager.getInstance(context).getAccountInfo();
        // With no logged-in account the URL stays null, and setImageUrl receives null together
        // with the avatar_user_head fallback drawable.
        String avatarUrl = null;
        if (account != null) {
            avatarUrl = account.getHeadImgUrl();
        }
        avatarView.setImageUrl(avatarUrl, R.drawable.avatar_user_head);

        commentView = (TextView)findViewById(R.id.feed_reply_comment);
        commentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the tap happens, so one set after construction still
                // applies; with none set the tap does nothing.
                if (listener != null) {
                    listener.onReplyClick();
                }
            }
        });
    }

    protected int getLayoutId() {
        return R.layout.layout_view_feed_reply;
    }

    public void performCommentClick() {
        // Going through performClick sends a programmatic trigger down the same listener path as a
        // user tap.
        commentView.performClick();
    }

    public void setBaseFeedOperateListener(ReplyClickListener listener) {
        this.listener = listener;
    }

    public void setCommentText(String text) {
        commentView.setText(text);
    }

    public interface ReplyClickListener {
        void onReplyClick();
    }
}
