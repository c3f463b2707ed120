/*
 * Returns the shared task queue that TaskQueueManager keeps under the name FeedCommandTaskQueue.
 */
package com.tencent.moka.helper;

import com.tencent.qqlive.taskqueue.TaskQueueManager;

public class FeedCommandQueue {
    public static TaskQueueManager.PtsQueue getFeedCommandQueue() {
        return TaskQueueManager.getTaskQueue("FeedCommandTaskQueue");
    }
}
