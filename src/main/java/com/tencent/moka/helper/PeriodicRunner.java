/*
 * Calls each registered TickListener on the main thread every intervalMs milliseconds until
 * stopped. start posts one TickRunnable, and each run notifies listeners and posts itself again
 * while the handler and task are still set. stop removes the pending run and clears all listeners,
 * so a later start needs listeners added again.
 */
package com.tencent.moka.helper;

import android.os.Handler;
import android.os.Looper;

import com.tencent.qqlive.utils.CallbackList;

/**
 * 定时器.
 */
public class PeriodicRunner {
    public interface TickListener {
        boolean onTick();
    }

    private int intervalMs = 1000;
    protected boolean running = true;
    protected CallbackList<TickListener> listeners = new CallbackList<TickListener>();
    private Handler handler;
    private TickRunnable tickTask;

    public PeriodicRunner() {
    }

    public PeriodicRunner(int intervalMs) {
        this.intervalMs = intervalMs;
    }

    /**
     * Does nothing while a handler exists, so calling start twice does not schedule two chains;
     * the first tick comes one interval after start.
     */
    public void start() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());

            tickTask = new TickRunnable();
            handler.postDelayed(tickTask, intervalMs);
        }
    }

    public void stop() {
        if (handler != null && tickTask != null) {
            handler.removeCallbacks(tickTask);
            handler = null;
            tickTask = null;
        }

        listeners.clear();
    }

    public void addListener(TickListener listener) {
        listeners.register(listener);
    }

    private class TickRunnable implements Runnable{
        @Override
        public void run() {
            if (running) {
                listeners.startNotify(new CallbackList.Notifier<TickListener>() {
                    @Override
                    public void onNotify(TickListener l) {
                        // The boolean returned by onTick is ignored.
                        l.onTick();
                    }
                });

                // stop sets both fields to null, so a listener that calls stop during a tick ends
                // the chain here.
                if (handler != null && tickTask != null) {
                    handler.postDelayed(tickTask, intervalMs);
                }
            }
        }
    }
}
