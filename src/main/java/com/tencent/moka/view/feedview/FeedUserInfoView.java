/*
 * Shows the publisher row of a feed: avatar, name, a time and play-count line, and either a follow
 * button or a more-menu button. setData picks the button state from the page source and the follow
 * relation. On the timeline source it registers a RelationManager listener that updates the button
 * and shows toasts when the relation to this publisher changes. The listener is registered again
 * on attach and removed on detach. Tapping follow sends a follow request and disables the button
 * until the result arrives.
 */
package com.tencent.moka.view.feedview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.component.login.LoginManager;
import com.tencent.moka.helper.FeedActionHelper;
import com.tencent.moka.helper.FeedNavigator;
import com.tencent.moka.helper.FollowHelper;
import com.tencent.moka.model.RelationManager;
import com.tencent.moka.report.EventReporter;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.TimeTextFormatter;
import com.tencent.moka.utils.toast.ToastUtils;
import com.tencent.qqlive.imagelib.view.TXImageView;

/**
 * 动态用户信息及操作
 */
public class FeedUserInfoView extends ConstraintLayout implements View.OnClickListener {
    private Context context;
    private UserInfoData data;

    /**
     * The relation listener reads this to tell the result of a follow tap apart from other
     * relation changes.
     */
    private int followStatus = 0;              //关注按钮状态
    /**
     * Set by a follow tap and cleared by the first matching relation callback, so only that
     * callback reports the click result.
     */
    private boolean followPending = false;     //将操作关联到事件上报，结果针对性上报

    private TXImageView avatarView;
    private TextView nameView;
    private TextView timeAndCountView;

    private ImageView followButton;
    private View moreButton;

    public FeedUserInfoView(Context context) {
        this(context, null);
    }

    public FeedUserInfoView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedUserInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_feed_user_avatar:
            case R.id.text_feed_user_name:
                // On the user's own pages, or before data is set, taps on the avatar and name do
                // nothing.
                if (!isFromOwnPage()) {
                    EventReporter.trackEventWithParams("nickname_btn_click",
                            "feedVid", data.vid, "feedId", data.feedId);
                    FeedNavigator.openProfile(context, data.userId);
                }
                break;

            case R.id.image_feed_user_follow:
                // Only the follow state acts on a tap. The followed state also has the button
                // disabled.
                if (followStatus == 1) {
                    //统一移到结果返回事件中使用（区分成功、失败）
                    followPending = true;

                    RelationManager.getInstance().uploadRelation(data.userId, true);
                    // Disabling the button blocks repeat requests until followListener sees the
                    // result.
                    setFollowEnable(false);
                }
                break;

            case R.id.image_feed_user_more:
                //打开动态的更多菜单
                FeedActionHelper.showFeedMenu(context, isSelfUser(), data.vid, data.feedId, 1);
                break;

            default:
                break;
        }
    }


    private boolean isSelfUser() {
        String userIdStr = LoginManager.getInstance().getVuserId();
        // A blank login id, or null data, counts as not the publisher.
        return !AppUtils.isBlank(userIdStr) && data != null && data.userId == Long.parseLong(userIdStr);
    }

    private boolean isFromOwnPage() {
        // Null data counts as an own page, so profile taps are ignored before setData.
        return data == null ||
                AppUtils.isEqual(data.source, "HomeTab_MyFeeds") ||
                AppUtils.isEqual(data.source, "GuestActivity");
    }

    private RelationManager.RelationListenerAdapter followListener = new RelationManager.RelationListenerAdapter() {
        @Override
        public void onItemChanged(final int errCode, long userId) {
            super.onItemChanged(errCode, userId);

            // Changes are ignored when this row is the user's own feed or when they concern
            // another user. The relation is read at once, but the view updates run later through
            // MokaApplication.post.
            if (followStatus != 3 && data.userId == userId) {
                final boolean followed = RelationManager.getInstance().isFromMe(userId);

                //只上报由点击关注触发的结果
                if (followPending) {
                    followPending = false;
                    // Success is reported when errCode is 0, together with the resulting follow
                    // relation as 1 or 0.
                    FollowHelper.reportFollowClick(data.reportId, errCode == 0 ? 1 : 0,
                            !followed ? 0 : 1, data.userId, data.userName);
                }

                MokaApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        //动态：点击关注引发的回调处理
                        if (followStatus == 1) {
                            if (followed) {
                                //关注成功
                                setStatus(2);
                                setFollowEnable(false);
                                ToastUtils.showToast(AppUtils.getStringSafe(R.string.follow_success));
                            } else {
                                //失败：提醒错误原因
                                setFollowEnable(true);
                                // Code 1916 gets its own follow-limit message; every other failure
                                // gets the generic one.
                                if (errCode == 1916) {
                                    ToastUtils.showToast(AppUtils.getStringSafe(R.string.follow_overflow_max_count));
                                } else {
                                    ToastUtils.showToast(AppUtils.getStringSafe(R.string.follow_failed));
                                }
                            }
                        } else {
                            //其他情况：未关注对方时恢复关注按钮
                            if (!followed) {
                                // For example, an unfollow made elsewhere turns a followed button
                                // back into a follow button. A relation turning true while not in
                                // state 1 changes nothing.
                                setStatus(1);
                                setFollowEnable(true);
                            }
                        }
                    }
                });
            }
        }
    };

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_feed_user_info, this);

        this.context = context;

        avatarView = (TXImageView) findViewById(R.id.image_feed_user_avatar);
        nameView = (TextView) findViewById(R.id.text_feed_user_name);
        timeAndCountView = (TextView) findViewById(R.id.text_feed_user_time_and_count);

        followButton = (ImageView) findViewById(R.id.image_feed_user_follow);
        moreButton = findViewById(R.id.image_feed_user_more);

        avatarView.setOnClickListener(this);
        nameView.setOnClickListener(this);
        followButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
    }

    public void setData(UserInfoData userData) {
        if (userData == null) {
            return;
        }

        data = userData;

        updateFollowStatus();
        updateViews();
    }

    private void updateFollowStatus() {
        // Only the timeline source shows follow buttons and listens for relation changes, and
        // there the user's own feed still gets the more button. On other sources the listener is
        // removed and the row shows the more button for the user's own feed or nothing at all.
        if (AppUtils.isEqual(data.source, "HomeTab_TimelineFeeds")) {
            RelationManager.getInstance().addListener(followListener);
            if (isOwnFeed()) {
                //自己
                followStatus = 3;
            } else if (RelationManager.getInstance().isFromMe(data.userId)) {
                //自己已经关注对方
                followStatus = 2;
                // The followed state disables the button, so tapping the followed icon does
                // nothing.
                setFollowEnable(false);
            } else {
                //自己未关注对方
                followStatus = 1;
                setFollowEnable(true);
            }
        } else {
            //其他列表：如果是自己则显示更多，否则无更多
            RelationManager.getInstance().removeListener(followListener);
            followStatus = isOwnFeed() ? 3 : 0;
        }

        setStatus(followStatus);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listens again and catches up on relation changes missed while detached.
        if (data != null) {
            // The listener removed on detach is added back here, and the button state is
            // recomputed from the current relation.
            updateFollowStatus();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops relation callbacks from reaching this view while it is off screen.
        RelationManager.getInstance().removeListener(followListener);
        super.onDetachedFromWindow();
    }

    private boolean isOwnFeed() {
        String userIdStr = LoginManager.getInstance().getVuserId();
        return !AppUtils.isBlank(userIdStr) && data.userId == Long.parseLong(userIdStr);
    }

    private void setStatus(int status) {
        //设置状态（0-无按钮指示，1-加关注，2-已关注，3-更多）
        followStatus = status;

        if (followStatus == 0) {
            followButton.setVisibility(GONE);
            moreButton.setVisibility(GONE);
        } else if (followStatus == 1) {
            followButton.setVisibility(VISIBLE);
            followButton.setImageResource(R.drawable.icon_follow_timeline);
            moreButton.setVisibility(GONE);
        } else if (followStatus == 2) {
            followButton.setVisibility(VISIBLE);
            followButton.setImageResource(R.drawable.icon_followed);
            moreButton.setVisibility(GONE);
        } else {
            followButton.setVisibility(GONE);
            moreButton.setVisibility(VISIBLE);
        }
    }

    private void updateViews() {
        avatarView.setImageUrl(data.avatarUrl, R.drawable.avatar_user_head);
        nameView.setText(data.userName);

        if (data.duration > 0 || data.playCount > 0) {
            // Timeline and tag-detail pages show only the play count, hidden when it is zero.
            // Other pages show time and count together, or whichever one is positive.
            if (AppUtils.isEqual(data.source, "HomeTab_TimelineFeeds") ||
                    AppUtils.isEqual(data.source, "TagDetailActivity")) {
                //只显示播放量
                if (data.playCount <= 0) {
                    timeAndCountView.setVisibility(GONE);
                } else {
                    timeAndCountView.setVisibility(VISIBLE);
                    timeAndCountView.setText(AppUtils.getFormattedString(R.string.feed_video_play_count, TimeTextFormatter.formatCount(data.playCount)));
                }
            } else {
                timeAndCountView.setVisibility(VISIBLE);

                //时间与播放量
                String countText = "";
                // For example, a duration of 0 with a play count of 5 falls through to the
                // play-count string alone.
                if (data.duration > 0 && data.playCount > 0) {
                    countText = AppUtils.getFormattedString(R.string.feed_video_time_and_count, TimeTextFormatter.formatRelativeTime(data.duration), TimeTextFormatter.formatCount(data.playCount));
                } else if (data.duration > 0) {
                    countText = TimeTextFormatter.formatRelativeTime(data.duration);
                } else {
                    countText = AppUtils.getFormattedString(R.string.feed_video_play_count, TimeTextFormatter.formatCount(data.playCount));
                }

                timeAndCountView.setText(countText);
            }
        } else {
            //无数据时隐藏组件
            timeAndCountView.setVisibility(GONE);
        }
    }

    /**
     * Only the enabled flag changes here; the icon and visibility come from setStatus.
     */
    private void setFollowEnable(boolean enable) {
        followButton.setEnabled(enable);
    }

    public static class UserInfoData extends BaseFeedData {
        public String vid;           //视频id（用于上报）
        public String reportId;      //上报数据
        public long duration;        //视频时长
        public long playCount;       //视频播放次数
    }
}
