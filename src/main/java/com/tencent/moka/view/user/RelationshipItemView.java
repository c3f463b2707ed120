package com.tencent.moka.view.user;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.component.login.LoginManager;
import com.tencent.moka.dialog.DialogHelper;
import com.tencent.moka.helper.FeedNavigator;
import com.tencent.moka.helper.FollowHelper;
import com.tencent.moka.model.RelationManager;
import com.tencent.moka.protocol.jce.LHUserProfile;
import com.tencent.moka.protocol.jce.MKRelationItem;
import com.tencent.moka.protocol.jce.MKRelationUI;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.MokaLog;
import com.tencent.moka.utils.toast.ToastUtils;
import com.tencent.qqlive.imagelib.view.TXImageView;

/**
 * 关系列表的Item，包括关注/粉丝/互相关注
 */
public class RelationshipItemView extends ConstraintLayout implements View.OnClickListener{

    private Context context;

    private long userId;
    private String nickName;
    /**
     * The other user's relation toward me, kept so the result callback can redraw the icon without
     * new data.
     */
    private int relation;
    private TXImageView avatarView;
    private TextView nameView;
    private ImageView stateView;
    //0-无关注，1-已经关注，2-相互关注
    private int status = 0;
    //由本view发起的关注/取关操作，结果返回时需要上报
    private boolean pendingFollow = false;

    public RelationshipItemView(Context context) {
        this(context, null);
    }

    public RelationshipItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RelationshipItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_relationship_item, this);
        this.context = context;

        avatarView = (TXImageView) findViewById(R.id.image_relationship_item_avatar);
        nameView = (TextView) findViewById(R.id.text_relationship_item);
        stateView = (ImageView) findViewById(R.id.image_relationship_item_state);

        avatarView.setOnClickListener(this);
        nameView.setOnClickListener(this);
        stateView.setOnClickListener(this);

        // The listener sits on the shared RelationManager, so each row hears changes for every
        // user and filters by userId.
        RelationManager.getInstance().addListener(mFollowListener);
    }

    private RelationManager.RelationListenerAdapter mFollowListener = new RelationManager.RelationListenerAdapter(){
        @Override
        public void onItemChanged(final int errCode, final long userId) {
            super.onItemChanged(errCode, userId);
            if (RelationshipItemView.this.userId != userId) {
                return;
            }
            // Success is read from the follow state RelationManager now holds, not from errCode:
            // after a follow, true means it took effect; after an unfollow, true means it did not.
            final boolean success = RelationManager.getInstance().isFromMe(userId);
            // Only results of a tap in this row are reported, and clearing the flag first stops a
            // later change for the same user from being reported again.
            if (pendingFollow) {
                pendingFollow = false;
                FollowHelper.reportFollowClick("", errCode == 0 ? 1 : 0, success ? 1 : 0,
                        RelationshipItemView.this.userId, nickName);
            }
            //回到主线程更新视图
            MokaApplication.post(new Runnable() {
                @Override
                public void run() {
                    MokaLog.warning("TAG", "RelationshipItemView -> run: " + "mStatus = " + status + "; errCode = " + errCode + "; userId = " + RelationshipItemView.this.userId);
                    // status still holds the icon from before the tap, so it tells which action
                    // was requested: 0 means a follow, anything else an unfollow. Code 1916 on a
                    // failed follow has its own message string.
                    if (status == 0) {
                        if (success) {
                            ToastUtils.showToast(AppUtils.getStringSafe(R.string.follow_success));
                        } else if (errCode == 1916) {
                            ToastUtils.showToast(AppUtils.getStringSafe(R.string.follow_overflow_max_count));
                        } else {
                            ToastUtils.showToast(AppUtils.getStringSafe(R.string.follow_failed));
                        }
                    } else {
                        if (success) {
                            ToastUtils.showToast(AppUtils.getStringSafe(R.string.cancel_follow_failed));
                        } else {
                            ToastUtils.showToast(AppUtils.getStringSafe(R.string.cancel_follow_success));
                        }
                    }
                    // Sets status to the new icon value and re-enables the icon.
                    refreshState(relation, success);
                }
            });
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_relationship_item_avatar:
            case R.id.text_relationship_item:
                FeedNavigator.openProfile(context, userId);
                break;
            case R.id.image_relationship_item_state:
                // Refused locally; the return skips the disable below, so the icon stays usable.
                if (isSelf()) {
                    ToastUtils.showToast(AppUtils.getStringSafe(R.string.invalid_follow_self));
                    return;
                }
                if (status == 0) {
                    pendingFollow = true;
                    RelationManager.getInstance().uploadRelation(userId, true);
                } else {
                    FollowHelper.showCancelFollowDialog(getContext(), nickName, new DialogHelper.SimpleCallback() {
                        @Override
                        public void onDismissed() {
                            stateView.setEnabled(true);
                        }
                    }, new DialogHelper.ItemSelectListener() {
                        @Override
                        public void onItemSelected(int position, String item) {
                            // Only position 1 confirms the unfollow; other choices just close the
                            // dialog, whose dismiss callback re-enables the icon.
                            if (position == 1) {
                                pendingFollow = true;
                                RelationManager.getInstance().uploadRelation(userId, false);
                            }
                        }
                    });
                }
                // Blocks repeated taps until updateStateIcon or the dialog's dismissal enables the
                // icon again.
                stateView.setEnabled(false);
                break;
            default:break;
        }
    }

    public void setData(MKRelationUI data) {
        LHUserProfile userInfo = data.userInfo;
        // Without userInfo the previous userId and nickname stay, and the follow lookup below uses
        // them.
        if (userInfo != null) {
            userId = userInfo.userId;
            nickName = userInfo.nick;
            nameView.setText(nickName);
            avatarView.setImageUrl(userInfo.head, R.drawable.avatar_user_head);
        }

        MKRelationItem item = data.item;
        boolean isMyFollow = RelationManager.getInstance().isFromMe(userId);
        if (item != null) {
            refreshState(item.toMe, isMyFollow);
        }
    }

    private void refreshState(int relation, boolean isMyFollow) {
        this.relation = relation;
        if (!isSelf() && isMyFollow) {
            if (AppUtils.isOneState(relation)) {
                updateStateIcon(2);
            } else {
                updateStateIcon(1);
            }
        } else {
            updateStateIcon(0);
        }
    }

    private boolean isSelf() {
        String myId = LoginManager.getInstance().getVuserId();
        // False when there is no login id; otherwise the id string is parsed as a number and
        // compared to this row's user.
        return !AppUtils.isBlank(myId)  && Long.parseLong(myId) == userId;
    }

    private void updateStateIcon(int status) {
        this.status = status;
        switch (status) {
            case 0:
                stateView.setImageResource(R.drawable.icon_follow_user);
                break;
            case 1:
                stateView.setImageResource(R.drawable.icon_followed);
                break;
            case 2:
                stateView.setImageResource(R.drawable.icon_followed_each);
                break;
            default:break;
        }
        stateView.setEnabled(true);
    }
}
