/*
 * A lazily made singleton delayed task. Each run reads the caller config from PushConfigCache,
 * records whether it is switched on, and up to the end hour checks and logs whether the store app
 * is installed. getDelay gives the wait until the next run.
 */
package com.tencent.tmassistantsdk.notification;

import com.tencent.tmassistantbase.util.LogUtil;
import com.tencent.tmassistantsdk.TMAssistantCallYYB_V1;
import com.tencent.tmassistantsdk.notification.cache.PushConfigCache;
import com.tencent.tmassistantsdk.notification.protocol.jce.ActiveProcessConfig;

import java.util.Calendar;

/**
 * The caller timer (config type 2): while switched on and before the config's last hour, each run
 * looks whether the app store app is there to be called, every interval seconds.
 */
public class ActiveProcessTimerJob extends com.tencent.tmassistantsdk.notification.timer.AbstractDelayedTask {
    private static ActiveProcessTimerJob instance;
    private boolean running;

    public static synchronized ActiveProcessTimerJob getInstance() {
        if (instance == null) {
            instance = new ActiveProcessTimerJob();
        }
        return instance;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        ActiveProcessConfig config = PushConfigCache.getInstance().getCallerConfig();
        // This is recomputed on each run; a missing config or any switchStatus other than 1 turns
        // it off.
        running = config != null && config.switchStatus == 1;
        // HOUR_OF_DAY runs 0 to 23 and the test is inclusive, so with endTime 22 the check still
        // runs through 22:59.
        if (running && Calendar.getInstance().get(Calendar.HOUR_OF_DAY) <= config.endTime) {
            boolean storeThere = TMAssistantCallYYB_V1.getInstance().checkQQDownloaderInstalled() == 0;
            LogUtil.i("ActiveProcessTimerJob", "app store installed: " + storeThere);
        }
    }

    @Override
    public long getDelay() {
        ActiveProcessConfig config = PushConfigCache.getInstance().getCallerConfig();
        // A missing config or a non-positive interval falls back to 2 × 60 × 60 = 7200.
        return config != null && config.interval > 0 ? config.interval : 2 * 60 * 60L;
    }
}
