/*
 * Gives a read-only view of an UploadTask: every getter reads the wrapped task when called, so a
 * wrapper kept from an event shows the task's later state.
 */
package com.tencent.qqlive.uploadsdk.output;

import com.tencent.qqlive.uploadsdk.UploadTask;

/**
 * 对外提供的上传任务视图
 */
public class UploadTaskWrapper {

    private final UploadTask task;

    UploadTaskWrapper(UploadTask task) {
        this.task = task;
    }

    public String getTaskKey() {
        return task.taskKey;
    }

    /**
     * 见 UploadTask.TASK_STATE_*，5 为上传成功
     */
    public int getState() {
        return task.state;
    }

    public String getVid() {
        return task.vid;
    }

    public long getErrorCode() {
        return task.result;
    }

    public long getUploadedBytes() {
        // Asks UploadTask to compute the value at each call, while the other getters read plain
        // fields.
        return task.getUploadedBytes();
    }

    public long getFileSize() {
        return task.fileSize;
    }

    @Override
    public String toString() {
        return "UploadTaskWrapper{" + task.taskKey + ", state=" + task.state + "}";
    }
}
