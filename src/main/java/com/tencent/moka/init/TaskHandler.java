/*
 * Runs queued init tasks on the main looper, one task per message and in enqueue order, so other
 * main-thread messages can interleave between tasks. Each handled message runs one task and sends
 * the next message. While paused, messages are dropped and tasks wait until resume sends a fresh
 * one.
 */
package com.tencent.moka.init;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.moka.utils.AppUtils;

import java.util.ArrayList;

class TaskHandler extends Handler {
    private static final int SCHEDULE_TASK = 5001;

    private final ArrayList<InitTask> pendingTasks = new ArrayList<InitTask>();
    private boolean paused = false;

    TaskHandler() {
        super(Looper.getMainLooper());
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        scheduleNext();
    }

    public void scheduleNext() {
        sendEmptyMessage(SCHEDULE_TASK);
    }

    public void enqueue(final ArrayList<InitTask> tasks) {
        if (!AppUtils.isEmpty(tasks)) {
            synchronized (pendingTasks) {
                pendingTasks.addAll(tasks);
                scheduleNext();
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != SCHEDULE_TASK) {
            super.handleMessage(msg);
        } else if (!paused) {
            // The task runs while holding the pendingTasks lock, so an enqueue from another thread
            // waits until it returns. Extra messages from repeated enqueue or resume only start
            // chains that end once the list is empty.
            synchronized (pendingTasks) {
                if (!AppUtils.isEmpty(pendingTasks)) {
                    InitTask task = pendingTasks.remove(0);
                    task.run();
                    scheduleNext();
                }
            }
        }
    }
}
