/*
 * Runs one update check at a time as an integer state machine that the strategy callbacks share.
 * startCheck and startAutoCheck only begin work while the update state is 0: they move it to 1 and
 * hand off to the strategy from UpdateStrategyFactory, whose results come back through
 * setUpdateState and setDownloadState. Each update state change goes to registered listeners first
 * and is then handled, which can chain into further changes such as 2 then 8. Reaching 8 or 9
 * calls release, which may return the state to 0 half a second later so that a new check can
 * start.
 */
package com.tencent.moka.update;

import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.utils.MokaLog;
import com.tencent.qqlive.utils.CallbackList;

/**
 * 升级管理器
 */
public class UpdateManager {
    public static UpdateManager getInstance() {
        return ManagerHolder.instance;
    }

    /**
     * 0 means idle, and doCheck refuses to start unless it is 0. It is volatile so that the
     * delayed reset written in release is seen by other threads.
     */
    private volatile int updateState = 0;
    /**
     * -1 is the value release restores. isDownloading treats only 1 and 5 as active.
     */
    private volatile int downloadState = -1;
    private CallbackList<StateListener> listeners = new CallbackList<>();

    /**
     * 发起升级检测
     *
     * @return 是否成功
     */
    public boolean startCheck() {
        return doCheck(true, true, true);
    }

    /**
     * 发起自动升级检测
     *
     * @param needHandleUpdate 是否需要展示升级提示
     * @return 是否成功
     */
    public boolean startAutoCheck(boolean needHandleUpdate) {
        return doCheck(false, needHandleUpdate, true);
    }

    /**
     * Synchronized so that two concurrent calls cannot both see state 0 and start two checks. The
     * state is set to 1 before the strategy is called, and while it is nonzero later calls return
     * false without reaching the strategy.
     */
    private synchronized boolean doCheck(boolean isAutoMode, boolean needHandleUpdate, boolean isDialogMode) {
        boolean result = false;
        if (updateState == 0) {
            setUpdateState(1);
            result = UpdateStrategyFactory.getStrategy().checkUpdate(isAutoMode, needHandleUpdate, isDialogMode);
        }
        return result;
    }

    /**
     * 通知更新状态变化
     *
     * @param state 状态
     */
    public void setUpdateState(int state) {
        MokaLog.debug("UpdateManager", "onUpdateStateChanged updateState = " + state);
        this.updateState = state;
        // Listeners hear the new state before handleUpdateState runs. For state 2 they therefore
        // receive 2 and then, through the nested call, 8.
        notifyListeners(state);
        handleUpdateState(state);
    }

    /**
     * 内部处理更新状态
     *
     * @param state 状态
     */
    private void handleUpdateState(int state) {
        switch (state) {
            case 2:
                handleNoUpdate();
                break;
            case 3:
                handleUpdateNeeded();
                break;
            case 4:
                handleInExperience();
                break;
            // Both end states call release, but whether anything is reset depends on the red-dot
            // check inside release.
            case 8:
            case 9:
                release();
                break;
            default:
                break;
        }
    }

    /**
     * 处理无新版本状态
     */
    private void handleNoUpdate() {
        // No new version: the stored red-dot flag is cleared and the cycle finishes at 8, which in
        // turn calls release.
        UpdatePrefs.setNeedShowRedDot(false);
        setUpdateState(8);
    }

    /**
     * 处理暂不提示升级的状态
     */
    private void handleUpdateNeeded() {
        saveUpdateInfo();
        setUpdateState(8);
    }

    /**
     * 处理进入体验状态
     */
    private void handleInExperience() {
        // Unlike state 3, this does not end at 8 here. The strategy's startUpdate picks what
        // happens next: state 8, state 3, a deferred dialog or a shown dialog.
        saveUpdateInfo();
        UpdateStrategyFactory.getStrategy().startUpdate();
    }

    /**
     * 缓存升级信息
     */
    private void saveUpdateInfo() {
        final UpdateInfo info = getUpdateInfo();
        if (info != null) {
            // The stored red-dot flag comes from UpdateInfo's enabled value, not from its redDot
            // field.
            UpdatePrefs.setNeedShowRedDot(info.getEnabled());
            UpdatePrefs.setUpdateVersionCode(info.getVersionCode());
        }
    }

    /**
     * 通知下载状态变化
     *
     * @param state 状态
     */
    public void setDownloadState(int state) {
        MokaLog.debug("UpdateManager", "onDownloadStateChanged downloadState = " + state);
        this.downloadState = state;
        handleDownloadState(state);
    }

    /**
     * 内部处理下载状态
     *
     * @param state 状态
     */
    private void handleDownloadState(int state) {
        // Download states 2, 7 and 9 end the cycle at 8, state 3 moves the update state to 6, and
        // state 8 stops the strategy first. Any other value is only recorded in downloadState.
        switch (state) {
            case 2:
            case 7:
            case 9:
                setUpdateState(8);
                break;
            case 3:
                setUpdateState(6);
                break;
            case 8:
                UpdateStrategyFactory.getStrategy().stop();
                setUpdateState(8);
                break;
            default:
                break;
        }
    }

    /**
     * 恢复升级对话框
     */
    public void resumeUpdate() {
        UpdateStrategyFactory.getStrategy().resumePending();
    }

    /**
     * 添加升级器状态监听
     *
     * @param listener 监听器
     */
    public void addListener(StateListener listener) {
        listeners.register(listener);
    }

    /**
     * 通知升级器状态监听
     *
     * @param state 状态
     */
    private void notifyListeners(final int state) {
        // Every registered listener receives the same captured state value.
        listeners.startNotify(new CallbackList.Notifier<StateListener>() {
            @Override
            public void onNotify(StateListener listener) {
                applyState(listener);
            }

            public void applyState(StateListener listener) {
                listener.onUpdateStateChanged(state);
            }
        });
    }

    /**
     * 获取更新信息
     *
     * @return 更新信息
     */
    public UpdateInfo getUpdateInfo() {
        return UpdateStrategyFactory.getStrategy().getUpdateInfo();
    }

    /**
     * 判断是否正在升级过程中（含下载）
     *
     * @return true: 更新中, false: 不在更新中
     */
    public boolean isUpdating() {
        // States 5, 6 and 7 count as updating. The strategy sets 5 when the user confirms the
        // dialog, and setDownloadState sets 6 when the download reports 3.
        return updateState == 5
                || updateState == 6
                || updateState == 7;
    }

    /**
     * 是否正在下载
     */
    public boolean isDownloading() {
        return downloadState == 1
                || downloadState == 5;
    }

    /**
     * 已经处理过升级
     */
    public boolean isUpdated() {
        return updateState == 8;
    }

    /**
     * 资源回收
     */
    public synchronized void release() {
        MokaLog.debug("UpdateManager", "release");
        // The reset happens only when the strategy has no red dot or the state is 9. Otherwise the
        // state stays at 8, isUpdated keeps returning true, and doCheck refuses every new check.
        if (!UpdateStrategyFactory.getStrategy().hasRedDot()
                || updateState == 9) {
            UpdateStrategyFactory.getStrategy().dismissUpdate(updateState == 9);
            downloadState = -1;
            // The return to 0 is delayed by 500 ms, so doCheck still refuses a check requested
            // inside that window.
            MokaApplication.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateState = 0;
                }
            }, 500L);
        }
    }

    /**
     * 延迟初始化UpdateManager
     */
    private static class ManagerHolder {
        /**
         * The holder class creates the single instance lazily and thread-safely on the first
         * getInstance call.
         */
        private static UpdateManager instance = new UpdateManager();
    }

    /**
     * 升级器状态监听
     */
    public interface StateListener {
        /**
         * 状态发生变化
         *
         * @param state 新状态
         */
        void onUpdateStateChanged(int state);
    }
}
