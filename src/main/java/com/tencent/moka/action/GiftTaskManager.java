/*
 * Drives the gift-task prompts shown after login and after tasks are finished. init must run
 * first: it creates the profile and task-list models, registers this object as their load
 * listener, and hooks login, share and activity-resume events, which reload the profile. Every
 * load result goes to onResult. A profile updates the tips and login toasts, a task list records
 * finished tasks, and then the result is forwarded to listeners added here. Per-user timestamps
 * are kept through AppUtils.getLong and putLong under the vuserId followed by a fixed suffix, and
 * the last profile server time is compared against them to decide whether a daily prompt is due.
 */
package com.tencent.moka.action;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.tencent.moka.R;
import com.tencent.moka.activity.WelcomeActivity;
import com.tencent.moka.base.ActivityLifecycleHub;
import com.tencent.moka.base.ActivityStack;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.component.login.LoginManager;
import com.tencent.moka.component.login.ui.LoginActivity;
import com.tencent.moka.helper.FeedNavigator;
import com.tencent.moka.model.GiftTaskListModel;
import com.tencent.moka.model.UserProfileModel;
import com.tencent.moka.protocol.jce.GetUserProfileResponse;
import com.tencent.moka.protocol.jce.LHUserProfile;
import com.tencent.moka.protocol.jce.MKGiftTaskItem;
import com.tencent.moka.protocol.jce.MKGiftTaskListResponse;
import com.tencent.moka.protocol.jce.MKTipsInfo;
import com.tencent.moka.report.EventReporter;
import com.tencent.moka.share.ShareData;
import com.tencent.moka.share.ShareManager;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.MokaLog;
import com.tencent.moka.utils.StringUtils;
import com.tencent.moka.utils.toast.CommonToast;
import com.tencent.moka.utils.toast.ToastUtils;
import com.tencent.moka.utils.toast.popup.PopupConfig;
import com.tencent.moka.utils.toast.popup.PopupUtils;
import com.tencent.qqlive.data.DataLoader;
import com.tencent.qqlive.utils.CallbackList;

import java.util.ArrayList;

public class GiftTaskManager implements ActivityLifecycleHub.ActivityLifecycleListener, LoginManager.LoginStateListener, ShareManager.ShareCallback,DataLoader.LoadListener {
    /**
     * Created lazily by the synchronized getInstance. Construction alone does not set up the
     * models; init does.
     */
    private static GiftTaskManager instance;

    /**
     * Task-list scene. It is copied into taskModel on each loadTaskList, so setScene affects only
     * later loads.
     */
    private byte scene;
    GiftTaskListModel taskModel;
    /**
     * Tip texts from the latest profile response. While null, the toasts fall back to string
     * resources.
     */
    private MKTipsInfo tipsInfo;
    public void setTipsInfo(MKTipsInfo info) {
        tipsInfo = info;
    }


    private UserProfileModel userProfileModel;

    /**
     * Outside listeners that receive every load result this object sees, after its own handling.
     */
    private CallbackList<DataLoader.LoadListener> listeners = new CallbackList<>();

    public static synchronized GiftTaskManager getInstance() {
        if (instance == null) {
            instance = new GiftTaskManager();
        }
        return instance;
    }

    /**
     * Starts a profile load now and posts the task-list load through MokaApplication.post. Both
     * need init to have created the models.
     */
    public void refresh2() {
        MokaLog.info("TaskSys", "GiftTaskManager refresh() scene=" + scene );

        loadUserProfile();
        MokaApplication.post(new Runnable() {
            @Override
            public void run() {
                loadTaskList();
            }
        });


    }



    /**
     * 获取个人信息
     */
    private void loadUserProfile() {
        userProfileModel.loadCacheAsync();
    }

    /**
     * 个人任务列表
     */
    private void loadTaskList() {
        taskModel.setScene(scene);
        taskModel.loadCacheAsync();
    }

    /**
     * Called for both models' results, success or not. Each handler checks the model's type, so a
     * null model or one of another type is skipped there and only the listeners see it.
     */
    @Override
    public void onResult(DataLoader loader, final int type, final boolean isSuccess,final Object model) {
        handleProfileResponse(model);
        handleTaskListResponse(model);
        notifyListeners(loader, type, isSuccess, model);
    }

    private void handleProfileResponse(Object model) {
        if (model instanceof GetUserProfileResponse){
            GetUserProfileResponse response = (GetUserProfileResponse) model;

            // Tips are stored before showLoginTips so the toast for this response uses this
            // response's texts.
            setTipsInfo(((GetUserProfileResponse) model).tipsInfo);

            showLoginTips(response.userProfile);
        }
    }

    private void handleTaskListResponse(Object model) {
        if (model instanceof MKGiftTaskListResponse) {
            MKGiftTaskListResponse response = (MKGiftTaskListResponse) model;
            // 检查任务完成情况
            for (MKGiftTaskItem item : response.itemList) {
                // A finished task (status 2) other than type 1 gets its reward timestamp set to
                // the stored login time, so a later checkTaskReward for that type compares equal
                // and shows no popup.
                if (item.status == 2 && item.type != 1) {
                    markRewardShown(item.type);
                }
            }
        }
    }

    private void notifyListeners(DataLoader loader, final int type, final boolean isSuccess,final Object model){
        listeners.notifyAll(new CallbackList.Notifier<DataLoader.LoadListener>() {

            @Override
            public void onNotify(DataLoader.LoadListener listener) {
                listener.onResult(loader, type, isSuccess, model);
            }
        });
    }


    public void addListener(DataLoader.LoadListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DataLoader.LoadListener listener) {
        listeners.remove(listener);
    }

    public void setScene(byte scene) {
        this.scene = scene;
    }

    /**
     * Shows the first-login toast when status is 1. Otherwise it compares this user's stored login
     * time with profile.serverTime through AppUtils.isSameDaySeconds: a stored value from an
     * earlier day than serverTime shows the daily toast. Each toast text comes from
     * tipsInfo.referKeys when present and non-empty, else from a string resource, and the task
     * list is reloaded after either toast.
     */
    public void showLoginTips(LHUserProfile profile) {
        if (profile != null) {
            long lastLoginServerTime = profile.serverTime;

            if (profile.status == 1) {
                ToastUtils.cancelToast();

                MokaLog.info("TaskSys", "GiftTaskToast showToast() first_login_tips");
                CommonToast.show(tipsInfo != null && tipsInfo.referKeys != null && !TextUtils.isEmpty(tipsInfo.referKeys.get("FirstDayGivingMushroomTitle")) ?tipsInfo.referKeys.get("FirstDayGivingMushroomTitle"):StringUtils.getStringRes(R.string.welcome_back_to_moka),
                        tipsInfo != null && tipsInfo.referKeys != null && !TextUtils.isEmpty(tipsInfo.referKeys.get("FirstDayGivingMushroomSubtitle")) ? tipsInfo.referKeys.get("FirstDayGivingMushroomSubtitle"):StringUtils.getStringRes(R.string.first_login_tips),
                        tipsInfo != null && tipsInfo.referKeys != null && !TextUtils.isEmpty(tipsInfo.referKeys.get("FirstDayGivingMushroomCount")) ?tipsInfo.referKeys.get("FirstDayGivingMushroomCount"):StringUtils.getStringRes(R.string.first_login_count)
                        ,1);
                loadTaskList();
            } else {
                long lastLogin = AppUtils.getLong(LoginManager.getInstance().getVuserId() +
                        "user_profile_login_timestamp", 0L);
                if (!AppUtils.isSameDaySeconds(lastLogin, lastLoginServerTime)) {
                    // 每日登录礼物赠送
                    ToastUtils.cancelToast();
                    MokaLog.info("TaskSys", "GiftTaskToast showToast() daily_login_tips serverTime=" + lastLoginServerTime + " localTime=" + lastLogin);
                    CommonToast.show(tipsInfo != null && tipsInfo.referKeys != null && !TextUtils.isEmpty(tipsInfo.referKeys.get("EveryDayGivingMushroomTitle")) ?tipsInfo.referKeys.get("EveryDayGivingMushroomTitle"):StringUtils.getStringRes(R.string.welcome_back_to_moka),
                            tipsInfo != null && tipsInfo.referKeys != null && !TextUtils.isEmpty(tipsInfo.referKeys.get("EveryDayGivingMushroomSubtitle")) ? tipsInfo.referKeys.get("EveryDayGivingMushroomSubtitle"):StringUtils.getStringRes(R.string.daily_login_tips),
                            tipsInfo != null && tipsInfo.referKeys != null && !TextUtils.isEmpty(tipsInfo.referKeys.get("EveryDayGivingMushroomCount")) ?tipsInfo.referKeys.get("EveryDayGivingMushroomCount"):StringUtils.getStringRes(R.string.daily_login_count)
                            ,1);
                    loadTaskList();
                }
            }
            // Stores serverTime after either branch, so the next profile with a same-day
            // serverTime compares equal and shows no daily toast. A serverTime of zero or less
            // leaves the old value in place.
            if (lastLoginServerTime > 0) {
                AppUtils.putLong(LoginManager.getInstance().getVuserId() +
                        "user_profile_login_timestamp", lastLoginServerTime);
            }
        }
    }

    /**
     * Maps type 2 to the post key, 4 to the comment key and anything else to the share key, then
     * compares that reward time with the stored login time. For example, with the login stored
     * today and the reward stored yesterday, the popup is posted and the reward time is set to
     * today. A second call the same day then compares equal and does nothing. The reward time is
     * written only when the login time is above 0.
     */
    public void checkTaskReward(final int type) {
        String key;
        if (type == 2) {
            key = "user_post_reward_timestamp";
        } else if (type == 4) {
            key = "user_comment_reward_timestamp";
        } else {
            key = "user_share_reward_timestamp";
        }
        long lastLogin = AppUtils.getLong(LoginManager.getInstance().getVuserId() +
                "user_profile_login_timestamp", 0L);
        long lastReward = AppUtils.getLong(LoginManager.getInstance().getVuserId() +
                key, 0L);
        if (!AppUtils.isSameDaySeconds(lastReward, lastLogin)) {
            MokaApplication.post(new Runnable() {
                @Override
                public void run() {
                    showTaskToast(type);
                }
            });
            if (lastLogin > 0) {
                AppUtils.putLong(LoginManager.getInstance().getVuserId() +
                        key, lastLogin);
            }
        }
    }

    private void showTaskToast(int type) {
        String title;
        if (type == 2) {
            title = AppUtils.getStringSafe(R.string.finish_post_task_toast);
        } else if (type == 4) {
            title = AppUtils.getStringSafe(R.string.finish_comment_task_toast);
        } else {
            title = AppUtils.getStringSafe(R.string.finish_share_task_toast);
        }
        ToastUtils.cancelToast();
        // The popup needs a live activity. With none on top, or with the top one finishing,
        // nothing is shown and no exposure is reported, though the previous toast has already been
        // cancelled.
        Activity activity = ActivityStack.getTopActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        PopupUtils.show(activity, title, Gravity.CENTER, new PopupConfig.ClickListener() {
            @Override
            public void onClick(View v) {
                // The click opens the comment dialog with argument 3 for every task type and
                // reports the click with the task's name.
                FeedNavigator.openCommentDialog(3);
                EventReporter.trackEventWithParams("qho_btn_click",
                        "reportKey", "gift_task_toast",
                        "tasktype", getTaskTypeName(type));
            }
        });

        EventReporter.trackEventWithParams("qho_btn_exposure",
                "reportKey", "gift_task_toast",
                "tasktype", getTaskTypeName(type));
    }

    /**
     * Unlike checkTaskReward, this writes without any check, storing 0 when no login time is
     * stored.
     */
    private void markRewardShown(byte type) {
        String key;
        if (type == 2) {
            key = "user_post_reward_timestamp";
        } else if (type == 4) {
            key = "user_comment_reward_timestamp";
        } else {
            key = "user_share_reward_timestamp";
        }
        long lastLogin = AppUtils.getLong(LoginManager.getInstance().getVuserId() +
                "user_profile_login_timestamp", 0L);
        AppUtils.putLong(LoginManager.getInstance().getVuserId() +
                key, lastLogin);
    }


    /**
     * Must be called before refresh2 or any profile reload. Calling it again creates new models
     * and calls each addListener again.
     */
    public void init() {
        taskModel = new GiftTaskListModel();
        taskModel.addListener(this);
        userProfileModel = new UserProfileModel();
        userProfileModel.addListener(this);
        LoginManager.getInstance().addListener(this);
        ShareManager.getInstance().addListener(this);
        ActivityLifecycleHub.addListener(this);
    }

    /**
     * Names sent as "tasktype" in event reports. Any type other than 2, 3 or 4 gives null.
     */
    public static String getTaskTypeName(int taskType) {
        switch (taskType) {
            case 2:
                return "publishvideo";
            case 3:
                return "sharevideo";
            case 4:
                return "publishcomment";
        }
        return null;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resuming the welcome or login screen does not trigger a reload. The null check covers
        // resumes before init.
        if (userProfileModel != null && !(activity instanceof WelcomeActivity) && !(activity instanceof LoginActivity)) {
            MokaLog.info("TaskSys", "ActivityResumeObserver onResume mUserProfileModel.loadData()");
            loadUserProfile();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onLoginFinish(boolean auto, int loginType, int errCode, String reason) {
        // Reloads the profile after every login attempt, whatever errCode reports.
        if (userProfileModel !=null) {
            MokaLog.info("TaskSys", "onLoginFinish mUserProfileModel.loadData()");
            loadUserProfile();
        }
    }

    @Override
    public void onLogoutFinish(boolean isLogin, int loginType, int resultCode) {

    }

    @Override
    public void onLoginCancel(boolean auto, int loginType) {

    }

    public boolean isAllTasksFinished(ArrayList<MKGiftTaskItem> taskList) {
        return !hasUnfinishedTask(taskList);
    }

    /**
     * Returns true as soon as one task's status is not 2. A null or empty list counts as having
     * none, so isAllTasksFinished returns true for it.
     */
    public boolean hasUnfinishedTask(ArrayList<MKGiftTaskItem> taskList) {
        if (taskList != null) {
            for (MKGiftTaskItem item : taskList) {
                if (item.status != 2) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    @Override
    public void onShareSuccess(int shareType, ShareData shareData) {
        // ShareData already marked with code 103 has been handled here. The early return stops it
        // from being re-shared if it comes back through this callback.
        if (shareData == null || shareData.getCode() == 103) {
            return;
        }
        // Marks the data, re-shares it from the top activity with 100011, then checks the share
        // reward (type 3, reported as "sharevideo").
        shareData.setResult(103, shareData.getLastMessage());
        ShareManager.getInstance().startShare(ActivityStack.getTopActivity(),
                100011, shareData);
        MokaLog.info("TaskSys", "onShareSuccess shareType=" + shareType + " ShareScene=103");
        checkTaskReward(3);
    }

    @Override
    public void onShareFailed(int shareType, int errCode, ShareData shareData) {

    }

    @Override
    public void onShareCanceled(int shareType, ShareData shareData) {

    }
}
