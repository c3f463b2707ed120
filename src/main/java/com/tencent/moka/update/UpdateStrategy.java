package com.tencent.moka.update;

import android.app.Activity;
import android.content.res.Configuration;

import com.tencent.moka.base.ActivityStack;

/**
 * 升级策略抽象类
 */

public abstract class UpdateStrategy {
    /**
     * Set when the dialog could not be shown yet; resumePending acts on it.
     */
    protected boolean pendingUpdate;
    protected UpdateInfo updateInfo;

    /**
     * 获取更新信息
     *
     * @return 更新信息
     */
    public final UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    /**
     * 是否有红点提示
     *
     * @return true: 有, false: 没有
     */
    public final boolean hasRedDot() {
        // False until an update info has been filled.
        return updateInfo != null && updateInfo.getRedDot();
    }

    /**
     * 通知状态变化
     *
     * @param state 状态
     */
    public final void notifyState(int state) {
        // Routes through the manager singleton, so handling may re-enter this strategy. State 4,
        // for example, calls startUpdate.
        UpdateManager.getInstance().setUpdateState(state);
    }

    /**
     * 通知下载状态变化
     *
     * @param state 状态
     */
    public final void notifyDownloadState(int state) {
        UpdateManager.getInstance().setDownloadState(state);
    }

    /**
     * 是否横屏模式
     *
     * @return true:横屏 false:非横屏
     */
    protected final boolean isLandscape() {
        // False when no activity is on the stack, which callers treat as not landscape.
        Activity activity = ActivityStack.getTopActivity();
        return activity != null
                && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 开始升级
     */
    public abstract void startUpdate();

    /**
     * 结束本次升级
     *
     * @param auto 是否自动下载
     */
    public abstract void dismissUpdate(boolean auto);

    /**
     * 请求升级接口
     *
     * @param isAutoMode      是否自动升级
     * @param needHandle      是否需要处理升级提示
     * @param isAutoDismissed 是否对话框模式
     * @return 是否成功
     */
    public abstract boolean checkUpdate(boolean isAutoMode, boolean needHandle, boolean isAutoDismissed);

    /**
     * 恢复升级
     */
    public abstract void resumePending();

    /**
     * 停止升级
     */
    public abstract void stop();
}
