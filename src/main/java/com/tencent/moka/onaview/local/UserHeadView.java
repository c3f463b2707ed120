/*
 * Renders a user profile header with avatar, name, four counters and a task hint, and routes taps
 * on them to navigation screens. buildViewData packs a profile and key-value bar items into a view
 * item of type 1511 carrying a private UserHeadData. setViewData either shows placeholder zeros
 * with some taps disabled or binds that data through setData. bindData reads pageId, so setConfig
 * must run before setData for the task hint visibility to use the current page. The follow and
 * fans setters update both the stored model and the shown text.
 */
package com.tencent.moka.onaview.local;

import android.content.Context;
import android.graphics.Rect;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.action.ActionListener;
import com.tencent.moka.activity.HomeActivity;
import com.tencent.moka.base.ActivityStack;
import com.tencent.moka.helper.FeedNavigator;
import com.tencent.moka.onaview.ConfigurableView;
import com.tencent.moka.onaview.ONAViewTools;
import com.tencent.moka.protocol.jce.Action;
import com.tencent.moka.protocol.jce.DebugInfo;
import com.tencent.moka.protocol.jce.KVActionBarItem;
import com.tencent.moka.protocol.jce.LHUserProfile;
import com.tencent.moka.protocol.jce.UIStyle;
import com.tencent.moka.report.EventReporter;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.ColorUtils;
import com.tencent.moka.utils.TimeTextFormatter;
import com.tencent.qqlive.imagelib.view.TXImageView;
import com.tencent.qqlive.report.AKeyValue;

import java.util.ArrayList;
import java.util.Map;

public class UserHeadView extends ConstraintLayout implements View.OnClickListener, ConfigurableView {

    /**
     * Kept from initView and passed to the navigator on each click.
     */
    private Context context;

    private TXImageView avatarView;
    private TextView userNameView;
    private TextView followedNumberView;
    private TextView fansNumberView;
    private TextView playVolumeView;
    private TextView giftNumberView;
    private TextView taskHintView;

    /**
     * Null until setData receives a UserHeadData; bindData and the count getters and setters read
     * it without a null check.
     */
    private UserHeadData headData;

    public UserHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public UserHeadView(Context context) {
        this(context, null);
    }

    public UserHeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_user_head, this);

        this.context = context;

        userNameView = (TextView) findViewById(R.id.text_user_name);
        followedNumberView = (TextView) findViewById(R.id.text_followed_number);
        fansNumberView = (TextView) findViewById(R.id.text_fans_number);
        playVolumeView = (TextView) findViewById(R.id.text_play_volume_number);
        giftNumberView = (TextView) findViewById(R.id.text_gift_number);
        avatarView = (TXImageView) findViewById(R.id.image_user_avatar);

        AppUIUtils.setFontMedium(followedNumberView);
        AppUIUtils.setFontMedium(fansNumberView);
        AppUIUtils.setFontMedium(playVolumeView);
        AppUIUtils.setFontMedium(giftNumberView);

        // Looked up after the counters, but its click listener is attached below like the others.
        taskHintView = (TextView) findViewById(R.id.task_hint);

        findViewById(R.id.view_follow).setOnClickListener(this);
        findViewById(R.id.view_fans).setOnClickListener(this);
        findViewById(R.id.view_play_volume).setOnClickListener(this);
        findViewById(R.id.view_gift_count).setOnClickListener(this);

        findViewById(R.id.task_hint).setOnClickListener(this);
    }

    /**
     * A finished task uses the c5 background with c4 text, an unfinished one c7 with c3; the hint
     * text is set in either case.
     */
    public void setTaskHint(boolean isTaskFinished, String hint) {
        if (isTaskFinished) {
            taskHintView.setBackgroundResource(R.color.c5);
            taskHintView.setTextColor(ColorUtils.getColorRes(R.color.c4));
        } else {
            taskHintView.setBackgroundResource(R.color.c7);
            taskHintView.setTextColor(ColorUtils.getColorRes(R.color.c3));
        }
        taskHintView.setText(hint);
    }

    @Override
    public void onClick(View v) {
        // Falls back to user id 0 when no data has been bound yet.
        long userId = headData != null ? headData.userId : 0;
        switch (v.getId()) {
            case R.id.view_follow: {
                // The third argument is 0 for the follow entry and 1 for the fans entry.
                FeedNavigator.openRelationship(context, userId, 0);
                break;
            }
            case R.id.view_fans: {
                FeedNavigator.openRelationship(context, userId, 1);
                break;
            }
            case R.id.view_play_volume: {
                FeedNavigator.openPlayCount(context, userId);
                break;
            }
            case R.id.task_hint: {
                FeedNavigator.openCommentDialog(1);
                // Also records a click event for the task entry.
                EventReporter.trackEventWithParams("qho_btn_click", "reportKey", "moka_task_into");
                break;
            }
            // Gift-count taps are received but trigger nothing.
            case R.id.view_gift_count:
            default:
                break;
        }
    }

    @Override
    public void setData(Object t) {
        // A non-UserHeadData argument keeps the previous headData and binds it again.
        if (t instanceof UserHeadData) {
            headData = (UserHeadData) t;
        }
        bindData();
    }

    private void bindData() {
        // Counters pass through the count formatter; the avatar shows the default head drawable
        // while loading or on failure.
        userNameView.setText(headData.nick);
        followedNumberView.setText(TimeTextFormatter.formatCount(headData.followCount));
        fansNumberView.setText(TimeTextFormatter.formatCount(headData.fansCount));
        playVolumeView.setText(TimeTextFormatter.formatCount(headData.playCount));
        giftNumberView.setText(TimeTextFormatter.formatCount(headData.giftCount));
        avatarView.setImageUrl(headData.headUrl, R.drawable.avatar_user_head);
        // The task hint shows when page_id is "HomeTab_MyFeeds" or the top activity is a
        // HomeActivity; INVISIBLE keeps its layout space, so the header height does not change.
        if (AppUtils.isEqual(pageId, "HomeTab_MyFeeds") || (ActivityStack.getTopActivity() instanceof HomeActivity)) {
            taskHintView.setVisibility(View.VISIBLE);
        } else {
            taskHintView.setVisibility(View.INVISIBLE);
        }
    }

    public long getFollow() {
        return headData.followCount;
    }

    public long getFans() {
        return headData.fansCount;
    }

    /**
     * Updates the model as well as the text, so a later getFollow returns the new value.
     */
    public void setFollowCount(long count) {
        headData.followCount = count;
        followedNumberView.setText(TimeTextFormatter.formatCount(count));
    }

    public void setFansCount(long count) {
        headData.fansCount = count;
        fansNumberView.setText(TimeTextFormatter.formatCount(count));
    }

    @Override
    public void setOnActionListener(ActionListener listener) {
    }

    @Override
    public int getReportId() {
        return 0;
    }

    public void setDebugInfo(DebugInfo debugInfo) {
    }

    public ArrayList<Action> getActionList() {
        return null;
    }

    @Override
    public ArrayList<AKeyValue> getExposureReportData() {
        return null;
    }

    @Override
    public boolean shouldTraverseChildren() {
        return false;
    }

    public void setThemeStyle(UIStyle style) {
    }

    /**
     * Set by setConfig and read only by bindData.
     */
    private String pageId = "";

    @Override
    public void setConfig(Map<String, String> map) {
        // An empty map, or one lacking page_id, resets pageId to the empty string.
        if (AppUtils.isEmpty(map)) {
            pageId = "";
            return;
        }
        pageId = map.containsKey("page_id") ? map.get("page_id") : "";
    }

    @Override
    public void onAfterExpose() {
    }

    @Override
    public void onExposed() {
    }

    /**
     * True when the header has no visible part, or when its visible rectangle is smaller than its
     * measured size on either axis. For example, measured 1080x400 with only 1080x250 on screen
     * counts as clipped.
     */
    public boolean isClipped() {
        Rect rect = new Rect();
        return !this.getGlobalVisibleRect(rect) ||
                rect.width() < this.getMeasuredWidth() || rect.height() < this.getMeasuredHeight();
    }

    /**
     * True when the name view is off screen or its visible area has zero width or height.
     */
    public boolean isUserNameHidden() {
        Rect rect = new Rect();
        return !this.userNameView.getGlobalVisibleRect(rect) ||
                rect.width() <= 0 || rect.height() <= 0;
    }

    public String getUserName() {
        return headData != null ? headData.nick : "";
    }

    /**
     * Placeholder mode applies when isEmptyLoading is set or the item is null. It detaches the
     * follow, fans and play-volume listeners and shows a placeholder name and zero counts; the
     * task hint and gift listeners stay attached. Otherwise those three listeners are restored and
     * the item's data is bound.
     */
    public void setViewData(boolean isEmptyLoading, ONAViewTools.ViewItem item) {
        if (isEmptyLoading || item == null) {
            findViewById(R.id.view_follow).setOnClickListener(null);
            findViewById(R.id.view_fans).setOnClickListener(null);
            findViewById(R.id.view_play_volume).setOnClickListener(null);

            userNameView.setText(AppUtils.getStringSafe(R.string.user_name_fake));
            followedNumberView.setText("0");
            fansNumberView.setText("0");
            playVolumeView.setText("0");
            giftNumberView.setText("0");
            avatarView.setPlaceholderRes(R.drawable.avatar_user_head);
        } else {
            findViewById(R.id.view_follow).setOnClickListener(this);
            findViewById(R.id.view_fans).setOnClickListener(this);
            findViewById(R.id.view_play_volume).setOnClickListener(this);

            setData(item.data);
        }
    }

    /**
     * Defaults of 0 and empty strings are what remain when the profile or a counter key is absent.
     */
    private static class UserHeadData {

        private long userId;
        private String nick = "";

        private long followCount = 0;
        private long fansCount = 0;
        private long playCount = 0;
        private long giftCount = 0;

        private String headUrl = "";
    }

    /**
     * Never returns null. A null profile leaves id 0 and an empty nick and avatar URL.
     */
    public static ONAViewTools.ViewItem buildViewData(LHUserProfile userProfile, ArrayList<KVActionBarItem> dataList) {
        ONAViewTools.ViewItem item = new ONAViewTools.ViewItem();
        item.viewType = 1511;

        UserHeadData headData = new UserHeadData();
        if (userProfile != null) {
            headData.userId = userProfile.userId;
            headData.nick = userProfile.nick;
            headData.headUrl = userProfile.head;
        }

        if (!AppUtils.isEmpty(dataList)) {
            for (KVActionBarItem dataItem : dataList) {
                // Recognised keys are attent, fans, playCount and receiveGift; other keys are
                // ignored, and a repeated key takes its last value.
                if ("attent".equals(dataItem.itemKey)) {
                    headData.followCount = FeedNavigator.parseTitleAsLong(dataItem.itemValue);
                }
                if ("fans".equals(dataItem.itemKey)) {
                    headData.fansCount = FeedNavigator.parseTitleAsLong(dataItem.itemValue);
                }
                if ("playCount".equals(dataItem.itemKey)) {
                    headData.playCount = FeedNavigator.parseTitleAsLong(dataItem.itemValue);
                }
                if ("receiveGift".equals(dataItem.itemKey)) {
                    headData.giftCount = FeedNavigator.parseTitleAsLong(dataItem.itemValue);
                }
            }
        }
        item.data = headData;
        return item;
    }
}
