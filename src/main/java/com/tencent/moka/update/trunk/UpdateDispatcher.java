/*
 * Relays update and download states to one UI listener and to the strategy that
 * TrunkUpdateStrategy.startUpdate registers. The listener is held through a weak reference, so a
 * closed screen can be garbage collected. A download state goes to the listener unless it is -1,
 * and to the strategy whenever one is set; the strategy feeds it into
 * UpdateManager.setDownloadState.
 */
package com.tencent.moka.update.trunk;

import com.tencent.moka.update.UpdateStrategy;

import java.lang.ref.WeakReference;

/**
 * 升级分发器
 */
public class UpdateDispatcher {
    public static UpdateDispatcher getInstance() {
        return DispatcherHolder.instance;
    }

    private WeakReference<Listener> listenerRef;
    private UpdateStrategy strategy;

    /**
     * 分发升级状态
     *
     * @param state 状态
     */
    public void dispatchState(int state) {
        Listener listener = getListener();
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }

    /**
     * 分发下载状态
     *
     * @param state 状态
     */
    public void dispatchDownloadState(int state) {
        Listener listener = getListener();
        // -1 is kept from the listener but still reaches the strategy below.
        if (listener != null && state != -1) {
            listener.onDownloadStateChanged(state);
        }
        if (strategy != null) {
            strategy.notifyDownloadState(state);
        }
    }

    /**
     * 设置策略
     *
     * @param strategy 升级策略
     */
    public void setStrategy(UpdateStrategy strategy) {
        this.strategy = strategy;
    }

    /**
     * 设置状态监听器
     *
     * @param listener 状态监听器
     */
    public void setListener(Listener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    /**
     * 获取状态监听器
     *
     * @return 状态监听器
     */
    private Listener getListener() {
        // Returns null when no listener was set or when it has been garbage collected.
        return listenerRef == null ? null : listenerRef.get();
    }

    private static class DispatcherHolder {
        private static UpdateDispatcher instance = new UpdateDispatcher();
    }

    public interface Listener {
        /**
         * 状态改变回调
         *
         * @param state 状态
         */
        void onStateChanged(int state);

        void onDownloadStateChanged(int state);
    }
}
