/*
 * Shows another user's profile and adds a follow toggle to the title bar on top of
 * UserProfileFragment. A tap on the right view sends a follow request, or an unfollow after a
 * confirmation dialog, through RelationManager, and it disables the button. The relation listener
 * then reports the click, and on the main queue it shows a toast, updates the button and fan
 * count, and re-enables the button. hasValidUserId reads the "userId" argument and registers that
 * listener unless the profile is the logged-in user's own; onDestroyView removes it.
 */
package com.tencent.moka.fragment2;

import android.app.Activity;

import com.tencent.moka.R;
import com.tencent.moka.adapter.pager.UserProfilePagerAdapter;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.component.login.LoginManager;
import com.tencent.moka.dialog.DialogHelper;
import com.tencent.moka.helper.FollowHelper;
import com.tencent.moka.model.RelationManager;
import com.tencent.moka.protocol.jce.LHUserProfile;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.toast.ToastUtils;

public class GuestFragment extends UserProfileFragment {

    /**
     * The follow state the page last displayed; comparing it with the new relation tells which
     * toast and which fan-count change apply.
     */
    private boolean following = false;
    /**
     * Set only when this page sends a relation request, so the click report fires once per such
     * request and not for relation changes that start elsewhere.
     */
    private boolean followPending = false;
    private RelationManager.RelationListenerAdapter followListener = new RelationManager.RelationListenerAdapter() {
        @Override
        public void onItemChanged(final int result, final long triggerVuserId) {
            super.onItemChanged(result, triggerVuserId);
            // Events for other users are ignored.
            if (userId == triggerVuserId) {
                final boolean followed = RelationManager.getInstance().isFromMe(triggerVuserId);
                if (followPending) {
                    followPending = false;
                    // The report gets 1 for a zero result code, 1 when the user is now followed,
                    // the user id and the nickname.
                    FollowHelper.reportFollowClick("cp_home_list", result == 0 ? 1 : 0, followed ? 1 : 0, userId, initFakeHeadView());
                }
                // The outcome comes from comparing the old state in following with followed: an
                // unchanged state means the request failed, a changed state means it succeeded,
                // and the fan count moves by one to match.
                MokaApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        if (following) {
                            if (followed) {
                                ToastUtils.show(AppUtils.getStringSafe(R.string.cancel_follow_failed));
                            } else {
                                ToastUtils.show(AppUtils.getStringSafe(R.string.cancel_follow_success));
                                titleBar.updateFollowButton(false, false);
                                long fansCount = ((UserProfilePagerAdapter) adapter).getFansCount();
                                ((UserProfilePagerAdapter) adapter).setFansCount(fansCount - 1);
                            }
                        } else {
                            if (followed) {
                                ToastUtils.show(AppUtils.getStringSafe(R.string.follow_success));
                                titleBar.updateFollowButton(false, true);
                                long fansCount = ((UserProfilePagerAdapter) adapter).getFansCount();
                                ((UserProfilePagerAdapter) adapter).setFansCount(fansCount + 1);
                            } else {
                                // Result code 1916 selects the follow-limit message; every other
                                // failed follow gets the generic message.
                                if (result == 1916) {
                                    ToastUtils.show(AppUtils.getStringSafe(R.string.follow_overflow_max_count));
                                } else {
                                    ToastUtils.show(AppUtils.getStringSafe(R.string.follow_failed));
                                }
                            }
                        }
                        // Every branch ends by storing the new state and re-enabling the button
                        // that onRightClick disabled.
                        following = followed;
                        titleBar.setRightViewEnable(true);
                    }
                });
            }
        }
    };

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleBar.setType(2);
    }

    @Override
    protected boolean hasValidUserId() {
        super.hasValidUserId();
        requestType = 3;
        if (getArguments() != null) {
            // getLong yields 0 when the key is missing, which makes this method report the id as
            // invalid.
            userId = getArguments().getLong("userId");
        }
        // This must run after userId is read, because it compares userId with the logged-in user
        // and queries its relation.
        refreshHeaderAndTitle();
        return userId != 0;
    }

    @Override
    public void onMessageEntryClick() {
        super.onMessageEntryClick();
        // Finishes the host activity after the base handling, if the fragment is still attached to
        // one.
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        if (following) {
            FollowHelper.showCancelFollowDialog(getActivity(), initFakeHeadView(), new DialogHelper.SimpleCallback() {
                @Override public void onDismissed() {
                    titleBar.setRightViewEnable(true);
                }
            }, new DialogHelper.ItemSelectListener() {
                @Override
                public void onItemSelected(int result, String data) {
                    // Only choice 1 sends the unfollow request; any other choice leaves the
                    // relation as it is.
                    if (result == 1) {
                        followPending = true;
                        RelationManager.getInstance().uploadRelation(userId, false);
                    }
                }
            });
        } else {
            followPending = true;
            RelationManager.getInstance().uploadRelation(userId, true);
        }
        // The button is disabled in both branches. For an unfollow it comes back on dialog
        // dismissal or through the listener; for a follow it comes back only through the listener.
        titleBar.setRightViewEnable(false);
    }

    @Override
    public void onDestroyView() {
        // The listener is removed before the view goes away, so relation events stop updating the
        // title bar and adapter.
        RelationManager.getInstance().removeListener(followListener);
        super.onDestroyView();
    }

    @Override
    public String getPageId() {
        return "GuestActivity";
    }

    private void refreshHeaderAndTitle() {
        String vuserId = LoginManager.getInstance().getVuserId();
        // When the viewed id equals the logged-in id, no listener is registered and no follow
        // state is queried.
        if (!AppUtils.isBlank(vuserId) && userId == Long.parseLong(vuserId)) {
            titleBar.updateFollowButton(true, true);
        } else {
            RelationManager.getInstance().addListener(followListener);
            following = RelationManager.getInstance().isFromMe(userId);
            titleBar.updateFollowButton(false, following);
        }
    }

    /**
     * Returns the viewed user's nickname, or an empty string until the adapter holds a profile;
     * the click report and the unfollow dialog use it.
     */
    private String initFakeHeadView() {
        String nick = "";
        if (adapter != null) {
            LHUserProfile userProfile = ((UserProfilePagerAdapter) adapter).getUserProfile();
            if (userProfile != null) {
                nick = userProfile.nick;
            }
        }
        return nick;
    }
}
