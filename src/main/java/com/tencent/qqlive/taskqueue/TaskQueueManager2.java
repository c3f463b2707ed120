package com.tencent.qqlive.taskqueue;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Holds a process-wide list of task info together with the application context.
 */
public class TaskQueueManager2 {
    public static class TaskInfo {
        String key;
        boolean background;
        int type;
        int state;
        long size;

        public TaskInfo(String key, boolean background, int type, int state, long size) {
            this.key = key;
            this.background = background;
            this.type = type;
            this.state = state;
            this.size = size;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    public static void setAppContext(Context context) {
        appContext = context;
    }

    static Context getAppContext() {
        return appContext;
    }

    private static List<TaskInfo> taskList = new ArrayList<>();

    /**
     * A null argument leaves the list as it is, and an empty collection clears it. The items are
     * copied in, so the caller's collection is not kept.
     */
    public synchronized static void setTasks(final Collection<TaskInfo> tasks) {
        if (tasks != null) {
            taskList.clear();
            taskList.addAll(tasks);
        }
    }

    /**
     * Returns a copy so callers can iterate without holding the lock. The TaskInfo objects
     * themselves are shared, not copied.
     */
    static synchronized List<TaskInfo> getTasks() {
        List<TaskInfo> list = new ArrayList<>();
        list.addAll(taskList);
        return list;
    }
}
