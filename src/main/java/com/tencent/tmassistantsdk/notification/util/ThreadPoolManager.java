package com.tencent.tmassistantsdk.notification.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's background threads: tasks now, or after a delay in seconds.
 */
public class ThreadPoolManager {
    private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2);

    public static ThreadPoolManager getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    /** Runs the task after delaySeconds seconds (the unit of the configs' delayTime). */
    public void postDelayed2(Runnable task, long delaySeconds) {
        executor.schedule(task, Math.max(0, delaySeconds), TimeUnit.SECONDS);
    }
}
