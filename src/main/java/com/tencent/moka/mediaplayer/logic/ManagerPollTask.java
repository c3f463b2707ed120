/*
 * Timer job that, while enabled, runs one tick of a MediaPlayerManager's periodic work:
 * timingTask2, then updateBufferSpeed, then checkTrailerTimeout.
 */
package com.tencent.moka.mediaplayer.logic;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

public class ManagerPollTask extends TimerTask {
    /**
     * Weak so the scheduled task does not keep the manager reachable; once the manager is
     * collected, each run returns without work.
     */
    private WeakReference<MediaPlayerManager> managerRef;
    /**
     * Volatile so a setEnabled call made on another thread is seen by the thread running run().
     */
    private volatile boolean enabled;

    public ManagerPollTask(MediaPlayerManager manager) {
        managerRef = new WeakReference<MediaPlayerManager>(manager);
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void run() {
        // Any Exception from the three calls is swallowed, so a failing tick never leaves run() by
        // exception; the remaining calls of that tick are skipped.
        try {
            if (getEnabled()) {
                MediaPlayerManager manager = managerRef.get();
                if (manager == null) {
                    return;
                }

                manager.timingTask2();
                manager.updateBufferSpeed();
                manager.checkTrailerTimeout();
            }
        } catch (Exception e) {
            // ignore
        }
    }
}
