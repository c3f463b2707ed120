/*
 * Keeps upload tasks in a map keyed by taskKey: adding starts the task before storing it, removing
 * stops it before dropping it, and a null task is refused with false. Map access is locked on the
 * map itself, and a second task with the same key replaces the first entry.
 */
package com.tencent.qqlive.uploadsdk;

import java.util.HashMap;

public class UploadTaskManager2 implements UploadTaskController {
    private HashMap<String, UploadTask> tasks = new HashMap<>();

    @Override
    public boolean addTask(UploadTask task) {
        boolean ret = false;
        if (task == null) {
            ret = false;
        } else {
            task.startTask2();
            synchronized (tasks) {
                tasks.put(task.taskKey, task);
            }
            ret = true;
        }

        return ret;
    }

    @Override
    public boolean removeTask(UploadTask task) {
        boolean ret = false;
        if (task == null) {
            ret = false;
        } else {
            task.stopTask2();
            synchronized (tasks) {
                tasks.remove(task.taskKey);
            }
            ret = true;
        }

        return ret;
    }

    @Override
    public int getTaskCount() {
        synchronized (tasks) {
            return tasks.size();
        }
    }
}
