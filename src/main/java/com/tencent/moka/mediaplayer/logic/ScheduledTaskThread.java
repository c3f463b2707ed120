package com.tencent.moka.mediaplayer.logic;

import android.os.Handler;
import android.os.HandlerThread;

/** A thread running one periodic task. */
public class ScheduledTaskThread {

    private HandlerThread thread;
    private Handler handler;

    /** Starts the thread; 0 on success, -1 if it couldn't start. */
    public int start(String name) {
        try {
            thread = new HandlerThread(name);
            thread.start();
            handler = new Handler(thread.getLooper());
            return 0;
        } catch (Throwable e) {
            return -1;
        }
    }

    /** Runs task after delayMs and then every periodMs; the number of tasks scheduled. */
    public int schedule(long delayMs, final long periodMs, final Runnable task) {
        if (handler == null) {
            return 0;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                task.run();
                Handler h = handler;
                if (h != null) {
                    h.postDelayed(this, periodMs);
                }
            }
        }, delayMs);
        return 1;
    }

    public void quit() {
        Handler h = handler;
        handler = null;
        if (h != null) {
            h.removeCallbacksAndMessages(null);
        }
        if (thread != null) {
            thread.quit();
            thread = null;
        }
    }
}
