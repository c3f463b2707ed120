/*
 * Carries out the update strategy: it sends an UpdateRequest, turns the server's AppUpdateResponse
 * into an UpdateInfo and a state, and runs the confirmation dialog and the download. onResult maps
 * the response to UpdateManager state 2, 3 or 4, or registers with DownloadManager. State 4 leads
 * UpdateManager back into startUpdate, which shows the dialog or defers it until resumePending.
 * The dialog's click and dismiss listeners then either start the download at state 5 or end the
 * cycle at 8, and dismissUpdate resets the per-cycle fields.
 */
package com.tencent.moka.update.trunk;

import android.content.Context;
import android.content.DialogInterface;

import com.tencent.moka.R;
import com.tencent.moka.activity.WelcomeActivity;
import com.tencent.moka.base.ActivityStack;
import com.tencent.moka.base.BaseActivity;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.dialog.UpdateDialog;
import com.tencent.moka.protocol.jce.AppUpdateResponse;
import com.tencent.moka.update.UpdateInfo;
import com.tencent.moka.update.UpdatePrefs;
import com.tencent.moka.update.UpdateStrategy;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.MokaLog;
import com.tencent.qqlive.data.DataLoader;
import com.tencent.qqlive.services.download.DownloadManager;

/**
 * 升级策略实现
 */

public class TrunkUpdateStrategy extends UpdateStrategy implements DataLoader.LoadListener<AppUpdateResponse> {
    /**
     * Holds the last successful response. startUpdate and dismissUpdate read it, and
     * handleExperienceResult and dismissUpdate write into it.
     */
    private AppUpdateResponse updateResponse = null;
    private boolean autoMode; // 是否自动升级
    /**
     * Set by a positive click so that the dismiss callback that follows does not end the cycle. It
     * is cleared on every dismiss.
     */
    private boolean userConfirmed = false; // 用户是否点击按钮确认了
    /**
     * Saved by checkUpdate and read in onResult to decide whether a prompt should be handled at
     * all.
     */
    private boolean needHandleUpdate = true;

    @Override
    public boolean checkUpdate(boolean isAutoMode, boolean needHandleUpdate, boolean isAutoDismissed) {
        this.autoMode = isAutoMode;
        this.needHandleUpdate = needHandleUpdate;
        MokaLog.debug("TrunkUpdate", "isAutoMode = " + isAutoMode + ", needHandleUpdate = " + needHandleUpdate + ", isDialogMode = " + isAutoDismissed);
        UpdateRequest request = new UpdateRequest();
        request.addListener(this);
        request.sendUpdateRequest(isAutoMode);
        // Returns true as soon as the request is sent. The real outcome arrives later in onResult.
        return true;
    }

    @Override
    public void onResult(DataLoader loader, int errCode, boolean isCache, AppUpdateResponse data) {
        MokaLog.debug("TrunkUpdate", "errCode:" + errCode);
        // A failed request or a null response is treated like no new version and gives state 2.
        if (errCode == 0 && data != null) {
            this.updateResponse = data;
            MokaLog.debug("TrunkUpdate", "iUpdateType:" + updateResponse.iUpdateType);
            MokaLog.debug("TrunkUpdate", "iInExperience:" + updateResponse.iInExperience);
            MokaLog.debug("TrunkUpdate", "iHasNewVersion:" + updateResponse.iHasNewVersion);
            MokaLog.debug("TrunkUpdate", "iIsShow:" + updateResponse.iIsShow);
            MokaLog.debug("TrunkUpdate", "iVersionCode:" + updateResponse.iVersionCode);
            MokaLog.debug("TrunkUpdate", "iIsUseYingYongBao:" + updateResponse.iIsUseYingYongBao);
            MokaLog.debug("TrunkUpdate", "iIsActivateYingYongBao:" + updateResponse.iIsActivateYingYongBao);
            MokaLog.debug("TrunkUpdate", "iIsDownloadYingYongBao:" + updateResponse.iIsDownloadYingYongBao);
            MokaLog.debug("TrunkUpdate", "iIsShowRedDot:" + updateResponse.iIsShowRedDot);
            MokaLog.debug("TrunkUpdate", "iUpdateCount:" + updateResponse.iUpdateCount);
            if (AppUtils.isNotOneState(updateResponse.iHasNewVersion)) {
                notifyState(2);
            } else {
                fillUpdateInfo(updateResponse);
                // Without a red dot, state 3 (info saved, no prompt) is chosen when the caller did
                // not ask for handling or when AppUtils.isNotOneState holds for iIsShow. Example:
                // a manual check has needHandleUpdate true, so with no red dot it reaches the else
                // branch only if iIsShow passes that check.
                if (!hasRedDot() && (!needHandleUpdate || AppUtils.isNotOneState(updateResponse.iIsShow))) {
                    notifyState(3);
                } else {
                    DownloadManager.setUpdateResponse(updateResponse);
                    // Only responses marked in-experience go straight to state 4. Otherwise the
                    // strategy registers as DownloadManager's listener and waits.
                    if (AppUtils.isOneState(updateResponse.iInExperience)) {
                        notifyState(4);
                    } else {
                        DownloadManager.setListener(this);
                    }
                }
            }
        } else {
            notifyState(2);
        }
    }

    /**
     * 填充更新信息结构
     *
     * @param resp 请求结果
     */
    private void fillUpdateInfo(AppUpdateResponse resp) {
        updateInfo = new UpdateInfo();
        // redDot comes from iUpdateType while enabled comes from iIsShowRedDot, so hasRedDot and
        // the stored red-dot preference can differ.
        updateInfo.setRedDot(AppUtils.isOneState(resp.iUpdateType));
        updateInfo.setForced(true);
        updateInfo.setVersionCode(resp.iVersionCode);
        updateInfo.setEnabled(AppUtils.isOneState(resp.iIsShowRedDot));
        updateInfo.setUpdateCount(updateResponse.iUpdateCount);
        updateInfo.setDesc(updateResponse.strAppVersionDesc);
    }

    /**
     * 处理体验结果
     */
    public void handleExperienceResult(long versionCode) {
        // A version code of -1 marks the kept response as in-experience before state 4 is sent
        // again.
        if (versionCode == -1) {
            updateResponse.iInExperience = 1;
        }
        notifyState(4);
    }

    @Override
    public void startUpdate() {
        // With no info there is nothing to show, so the cycle ends at 8.
        if (updateInfo == null) {
            notifyState(8);
            return;
        }
        // In landscape the prompt is skipped, and state 3 saves the info and ends the cycle.
        if (isLandscape()) {
            notifyState(3);
            return;
        }
        BaseActivity activity = ActivityStack.getTopActivity();
        // With no top activity, or with the welcome screen on top, the dialog is deferred.
        // resumePending calls startUpdate again later.
        if (activity == null || activity instanceof WelcomeActivity) {
            pendingUpdate = true;
            return;
        }
        // Registering here lets UpdateDispatcher forward download states back to this strategy,
        // and from it to UpdateManager.
        UpdateDispatcher.getInstance().setStrategy(this);
        // 缓存服务端返回的时间戳
        UpdatePrefs.setUpdateUnixTime(updateResponse.llUnixTime);
        showUpdateDialog(activity);
    }

    /**
     * 显示升级对话框
     */
    private void showUpdateDialog(final Context ctx) {
        // The dialog is built in a Runnable handed to MokaApplication.post. pendingUpdate is
        // cleared only after the dialog has been shown.
        MokaApplication.post(new Runnable() {
            @Override
            public void run() {
                DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // -1 is DialogInterface.BUTTON_POSITIVE. userConfirmed must be set before
                        // dialog.dismiss below so that the dismiss listener skips state 8.
                        if (-1 == which) { // 只针对确认
                            startDownload();
                            userConfirmed = true;
                        }
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            // do nothing
                        }
                    }
                };

                DialogInterface.OnDismissListener dismiss = new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface mDialog) {
                        // Any other way out, such as the negative button or a cancel, ends the
                        // cycle at 8. The flag is then reset for the next dialog.
                        if (!userConfirmed) {
                            notifyState(8);
                        }
                        userConfirmed = false;
                    }
                };
                // A blank server description falls back to the built-in message string.
                new UpdateDialog(ctx)
                        .showUpdateDialog(
                                AppUtils.isBlank(updateInfo.getDesc())
                                        ? AppUtils.getStringSafe(R.string.message_update_dialog)
                                        : updateInfo.getDesc(), click, dismiss);
                pendingUpdate = false;
            }
        });
    }

    @Override
    public void resumePending() {
        // Does nothing unless startUpdate deferred the dialog earlier.
        if (pendingUpdate) {
            startUpdate();
        }
    }

    /**
     * 开始下载
     */
    private void startDownload() {
        // State 5 marks the update as in progress before DownloadManager is asked to start the
        // download.
        notifyState(5);
        DownloadManager.requestUpdate();
    }

    /**
     * 空实现
     */
    @Override
    public void stop() {
    }

    @Override
    public void dismissUpdate(boolean isAllowAuto) {
        // Clears any deferred dialog and zeroes iHasNewVersion on the kept response. The flag
        // UpdateManager passes in is true only when the update state was 9.
        pendingUpdate = false;
        if (updateInfo != null) {
            updateInfo.setForced(false);
        }
        if (updateResponse != null) {
            updateResponse.iHasNewVersion = 0;
        }
        DownloadManager.setAutoDownload(isAllowAuto);
    }
}
