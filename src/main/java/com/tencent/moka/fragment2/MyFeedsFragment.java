/*
 * Profile screen for the logged-in user, built on the user-profile feed with a message-center
 * entry and a settings entry in the title bar. Besides the base feed flow, it listens for a
 * dispatcher key that triggers a header refresh. It also listens for relation changes that adjust
 * the adapter's follow count, and for gift-task results that set a task hint on both the real and
 * the placeholder head views. Listeners are added in onCreateView before the base view is created
 * and removed in onDestroyView. Each data change asks the gift-task manager to refresh and sets a
 * flag that repeats the refresh whenever the fragment becomes visible.
 */
package com.tencent.moka.fragment2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.moka.action.GiftTaskManager;
import com.tencent.moka.activity.MessageCenterActivity;
import com.tencent.moka.activity.SettingActivity;
import com.tencent.moka.adapter.pager.UserProfilePagerAdapter;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.component.login.LoginManager;
import com.tencent.moka.model.RelationManager;
import com.tencent.moka.protocol.jce.MKGiftTaskListResponse;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.MokaLog;
import com.tencent.qqlive.data.DataLoader;
import com.tencent.qqlive.utils.MessageDispatcher;

public class MyFeedsFragment extends UserProfileFragment implements MessageDispatcher.ActionReceiver {
    /**
     * Only status 0 is handled: the follow count goes up by one when the change comes from this
     * user and down by one otherwise, for example 10 becomes 11 or 9. The adapter cast relies on
     * UserProfileFragment.setupAdapter having built a UserProfilePagerAdapter.
     */
    private RelationManager.RelationListenerAdapter countChangeListener = new RelationManager
            .RelationListenerAdapter() {
        @Override
        public void onItemChanged(int status, final long uid) {
            super.onItemChanged(status, uid);
            if (status == 0) {
                MokaApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        long count = ((UserProfilePagerAdapter) adapter).getFollowCount();
                        if (RelationManager.getInstance().isFromMe(uid)) {
                            count += 1;
                        } else {
                            count -= 1;
                        }
                        ((UserProfilePagerAdapter) adapter).setFollowCount(count);
                    }
                });
            }
        }
    };

    /**
     * The hint is highlighted only when the task list reports every task finished; findHeadView
     * runs first so the real head taken from the current list children is the one updated.
     */
    private DataLoader.LoadListener taskListListener = new DataLoader.LoadListener() {
        @Override
        public void onResult(DataLoader loader, int retCode, boolean isCache, Object obj) {
            if (obj instanceof MKGiftTaskListResponse) {
                boolean highlight = GiftTaskManager.getInstance().isAllTasksFinished(((MKGiftTaskListResponse) obj)
                        .itemList);
                String subtitle = ((MKGiftTaskListResponse) obj).subTitle;
                MokaLog.info("TaskSys", "mTaskListListener highlight=" + highlight + " subtitle=" + subtitle);
                findHeadView();
                if (headView != null) {
                    headView.setTaskHint(highlight, subtitle);
                }
                if (fakeHeadView != null) {
                    fakeHeadView.setTaskHint(highlight, subtitle);
                }
            }
        }
    };

    /**
     * Set by onDataChanged; once true, every onFragmentVisible asks the gift-task manager to
     * refresh.
     */
    private boolean hasPendingRefresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered before super.onCreateView, which already starts loading, so these receivers
        // are in place before any results arrive.
        MessageDispatcher.getInstance().addReceiver("refresh_my_profile_page", this);
        RelationManager.getInstance().addListener(countChangeListener);
        GiftTaskManager.getInstance().addListener(taskListListener);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Removes exactly the receivers added in onCreateView before the base view is torn down.
        MessageDispatcher.getInstance().removeReceiver("refresh_my_profile_page", this);
        RelationManager.getInstance().removeListener(countChangeListener);
        GiftTaskManager.getInstance().removeListener(taskListListener);
        super.onDestroyView();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleBar.setType(1);
        // The message-center version text is shown as soon as the title bar exists.
        refreshMessageVersion();
    }

    @Override
    protected boolean hasValidUserId() {
        super.hasValidUserId();
        // Request type 1 is set before the login check, so the adapter uses it whether or not an
        // id is found.
        requestType = 1;
        boolean hasValidId = false;
        // Being logged in alone makes the id valid; when the id string is blank, userId keeps its
        // previous value.
        if (LoginManager.getInstance().isLogined()) {
            hasValidId = true;
            String userIdStr = LoginManager.getInstance().getVuserId();
            if (!AppUtils.isBlank(userIdStr)) {
                // A non-numeric id string makes parseLong throw NumberFormatException.
                userId = Long.parseLong(userIdStr);
            }
        }
        return hasValidId;
    }

    @Override
    public void onMessageEntryClick() {
        super.onMessageEntryClick();
        // The badge count is cleared before the message center opens.
        titleBar.setMessageCount(0);

        // 点击消息中心入口
        startActivity(new Intent(getContext(), MessageCenterActivity.class));
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        // 点击设置
        Activity activity = getActivity();
        if (activity != null) {
            activity.startActivity(new Intent(getActivity(), SettingActivity.class));
        }
    }

    /**
     * Any message on the registered key triggers a header refresh, whatever the extras are.
     */
    @Override
    public void onAction(String key, Bundle extras) {
        onHeaderRefresh();
    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        refreshMessageVersion();

        if (hasPendingRefresh) {
            GiftTaskManager.getInstance().refresh2();
        }
    }

    private void refreshMessageVersion() {
        if (titleBar != null) {
            // Falls back to an empty string when no local version is stored.
            String messageText = AppUtils.getString("message_center_version_local", "");
            titleBar.setMessageText(messageText);
        }
    }

    @Override
    public void onDataChanged(int i, boolean isCache, boolean isHeaderRefresh, boolean hasNextPage,
                              boolean isDataError, boolean hasNew) {
        super.onDataChanged(i, isCache, isHeaderRefresh, hasNextPage, isDataError, hasNew);
        GiftTaskManager.getInstance().refresh2();
        hasPendingRefresh = true;
    }

    @Override
    public String getPageId() {
        return "HomeTab_MyFeeds";
    }
}
