/*
 * Top bar for user pages, made of a left message entry, a centred title, a right icon plus text
 * used as a follow button or settings entry, and a bottom split line. setType picks the initial
 * look, and setTitle and updateFollowButton change its content. Taps on the left entry or on
 * either right view go to the TitleBarListener that the caller sets.
 */
package com.tencent.moka.view.user;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.view.home.MessageEntryView;

public class UserTitleBar extends ConstraintLayout implements View.OnClickListener{

    private MessageEntryView messageEntry;
    private TextView titleText;
    private ImageView rightIcon;
    private TextView rightText;
    private View splitLine;

    /**
     * Null until setUserTitleBarListener is called; while it is null every tap is ignored.
     */
    private TitleBarListener listener;

    public UserTitleBar(Context context) {
        this(context, null);
    }

    public UserTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Views are looked up on the returned root, which is this bar itself because the layout is
        // inflated into it.
        View root = LayoutInflater.from(context).inflate(R.layout.view_user_titlebar, this);

        messageEntry = (MessageEntryView) root.findViewById(R.id.view_message_entry_user);
        titleText = (TextView) root.findViewById(R.id.text_title);
        AppUIUtils.centerTextWithPadding(titleText);
        rightIcon = (ImageView) root.findViewById(R.id.image_right);
        rightText = (TextView) root.findViewById(R.id.text_right);
        splitLine = root.findViewById(R.id.view_split_line);

        messageEntry.setOnClickListener(this);
        rightIcon.setOnClickListener(this);
        rightText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        // The icon and the text on the right share one callback, so a tap on either counts as the
        // same action.
        switch (v.getId()) {
            case R.id.view_message_entry_user:
                listener.onMessageEntryClick();
                break;
            case R.id.image_right:
            case R.id.text_right:
                listener.onRightClick();
                break;
            default:break;
        }
    }

    /**
     * Type 1 gives the notice and settings look, and type 2 the back and follow look. Any other
     * value changes nothing, so the views keep their layout defaults.
     */
    public void setType(int type) {
        switch (type) {
            case 1:
                showNoticeMode();
                break;
            case 2:
                showBackMode();
                break;
            default:
                break;
        }
    }

    private void showNoticeMode() {
        messageEntry.setIcon(R.drawable.icon_notice);
        rightIcon.setVisibility(View.VISIBLE);
        rightIcon.setImageResource(R.drawable.icon_setting);
    }

    /**
     * Back mode shows both right views but sets no image or text; updateFollowButton fills them.
     */
    private void showBackMode() {
        messageEntry.setIcon(R.drawable.icon_back);
        rightIcon.setVisibility(View.VISIBLE);
        rightText.setVisibility(View.VISIBLE);
    }

    public void setMessageCount(int count) {
        messageEntry.setMessageCount(count);
    }

    public void setTitle(String title) {
        if (AppUtils.isBlank(title)) {
            titleText.setVisibility(GONE);
        } else {
            titleText.setVisibility(VISIBLE);
            titleText.setText(title);
        }
    }

    /**
     * followHide wins over followed: when followHide is true, both right views are hidden whatever
     * followed says. Otherwise followed=true shows the followed icon with colour c3 and the
     * followed string, and false shows the follow icon with colour c5 and the follow string.
     */
    public void updateFollowButton(boolean followHide, boolean followed) {
        if (followHide) {
            rightIcon.setVisibility(GONE);
            rightText.setVisibility(GONE);
        } else {
            rightIcon.setVisibility(VISIBLE);
            rightText.setVisibility(VISIBLE);
            if (followed) {
                rightIcon.setImageResource(R.drawable.icon_followed);
                rightText.setTextColor(AppUtils.getColor(R.color.c3));
                rightText.setText(AppUtils.getStringSafe(R.string.followed));
            } else {
                rightIcon.setImageResource(R.drawable.icon_follow_user);
                rightText.setTextColor(AppUtils.getColor(R.color.c5));
                rightText.setText(AppUtils.getStringSafe(R.string.follow));
            }
        }
    }

    public void setSplitLineVisible(boolean show) {
        if (show) {
            splitLine.setVisibility(VISIBLE);
        } else {
            splitLine.setVisibility(GONE);
        }
    }

    /**
     * The enabled flag goes to both right views together, so the icon and text never disagree.
     */
    public void setRightViewEnable(boolean enable) {
        rightIcon.setEnabled(enable);
        rightText.setEnabled(enable);
    }

    public void setUserTitleBarListener(TitleBarListener listener) {
        this.listener = listener;
    }

    public void setMessageText(String text) {
        if (messageEntry != null)
            messageEntry.requestMessage(text);
    }

    /**
     * Callbacks the bar invokes from onClick: one for the left message entry and one for either
     * right view.
     */
    public interface TitleBarListener {
        void onMessageEntryClick();
        void onRightClick();
    }
}
