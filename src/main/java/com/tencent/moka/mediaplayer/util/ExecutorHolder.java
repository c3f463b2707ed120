/*
 * Holds the shared background pools and a handler on the main looper. The scheduled executor and
 * the handler are both created lazily under the class lock. The main-thread helpers differ in one
 * way: runOnMainThread runs at once when already on the main thread, while postOnMainThread and
 * postToMainThread always queue behind messages already posted.
 */
package com.tencent.moka.mediaplayer.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * The engine's background executors and the main-thread handler. executor and threadPool are one
 * pool.
 */
public class ExecutorHolder {

    /**
     * The cached pool makes threads on demand and reuses idle ones.
     */
    public static final ExecutorService executor = Executors.newCachedThreadPool();

    public static final ExecutorService threadPool = executor;

    private static ScheduledThreadPoolExecutor scheduledExecutor;

    private static Handler mainHandler;

    /**
     * One worker thread, so scheduled tasks run one at a time in order of their due times.
     */
    public static synchronized ScheduledThreadPoolExecutor getScheduledExecutor() {
        if (scheduledExecutor == null) {
            scheduledExecutor = new ScheduledThreadPoolExecutor(1);
        }
        return scheduledExecutor;
    }

    public static void post(Runnable r) {
        executor.execute(r);
    }

    private static synchronized Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /** Runs r at once when called on the main thread, else posts it there. */
    public static void runOnMainThread(Runnable r) {
        // Running inline can put r ahead of messages already queued on the main thread. Use
        // postOnMainThread when order matters.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler().post(r);
        }
    }

    public static void runOnUiThread(Runnable r) {
        runOnMainThread(r);
    }

    public static void postOnMainThread(Runnable r) {
        mainHandler().post(r);
    }

    public static void postToMainThread(Runnable r) {
        mainHandler().post(r);
    }
}
