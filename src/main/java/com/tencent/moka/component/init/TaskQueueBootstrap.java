/*
 * Gives TaskQueueManager the app context, then a list holding a single queue configuration named
 * FeedCommandTaskQueue.
 */
package com.tencent.moka.component.init;

import android.content.Context;
import android.text.format.DateUtils;

import com.tencent.qqlive.taskqueue.TaskQueueManager;

import java.util.ArrayList;
import java.util.List;

public class TaskQueueBootstrap {
    public static void init(Context context) {
        TaskQueueManager.setAppContext(context);

        List<TaskQueueManager.QueueConfig> tasks = new ArrayList<>(1);
        // The five-minute value is cast to int, giving 300000 ms, while the seven-day value stays
        // a long of 604800000 ms.
        tasks.add(new TaskQueueManager.QueueConfig("FeedCommandTaskQueue",
                true,
                0, (int) (DateUtils.MINUTE_IN_MILLIS * 5),
                DateUtils.DAY_IN_MILLIS * 7
        ));
        TaskQueueManager.setQueueConfigs(tasks);
    }
}
