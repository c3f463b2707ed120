/*
 * Counts elapsed-realtime ms since construction or restart, minus paused spans; pausedAt 0 means
 * running, so a repeated pause or resume is a no-op.
 */
package com.tencent.moka.mediaplayer.util;

import android.os.SystemClock;

/** A stopwatch of the time a report covers: pause stops counting, resume goes on. */
public class ReportTimer {

    private long startTime = SystemClock.elapsedRealtime();
    private long pausedAt = 0;
    private long pausedTotal = 0;

    public void restart() {
        startTime = SystemClock.elapsedRealtime();
        pausedAt = 0;
        pausedTotal = 0;
    }

    public void pause() {
        if (pausedAt == 0) {
            pausedAt = SystemClock.elapsedRealtime();
        }
    }

    public void resume() {
        if (pausedAt != 0) {
            pausedTotal += SystemClock.elapsedRealtime() - pausedAt;
            pausedAt = 0;
        }
    }

    public long getElapsedTime() {
        // A paused timer reads the pause moment, which freezes the value: start 1000, paused 3000
        // to 5000, read at 6000 gives 3000.
        long now = pausedAt != 0 ? pausedAt : SystemClock.elapsedRealtime();
        return now - startTime - pausedTotal;
    }
}
