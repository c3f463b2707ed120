/*
 * Base for per-request-type handlers. Every event method is an empty default, so a subclass
 * overrides only the events it needs, as the delete handler does with onStart alone.
 */
package com.tencent.moka.comment.model;

import com.qq.taf.jce.JceStruct;
import com.tencent.qqlive.taskqueue.TaskQueueManager;

/**
 * 任务队列的回调方法列表
 */
public abstract class TaskCallback
{
    public void onStart(TaskQueueManager.TaskInfo taskInfo)
    {

    }

    public void onSuccess(TaskQueueManager.TaskInfo taskInfo)
    {

    }

    public void onFailure(TaskQueueManager.TaskInfo taskInfo)
    {

    }

    public void onCancel(TaskQueueManager.TaskInfo taskInfo)
    {

    }

    public void onResponse(int errCode,
                           JceStruct request,
                           JceStruct response,
                           TaskQueueManager.TaskResult taskExtra)
    {

    }
}
