/*
 * Contract for adding, removing and counting upload tasks, shared by UploadTaskManager2 and the
 * service's binder.
 */
package com.tencent.qqlive.uploadsdk;

public interface UploadTaskController {
    boolean addTask(UploadTask task);

    boolean removeTask(UploadTask task);

    int getTaskCount();
}
