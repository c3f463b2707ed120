/*
 * Dispatches task-queue events to callbacks chosen by request class. Subclasses fill handlers in
 * registerHandlers, which the constructor calls. onTaskQueueChanged routes added, succeeded,
 * failed and canceled events by reason to the callback registered for the task's request class.
 * onTaskFinish hands the response to that callback's onResponse. Events for unregistered classes
 * are only logged.
 */
package com.tencent.moka.comment.model;

import android.support.v4.util.ArrayMap;

import com.qq.taf.jce.JceStruct;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.MokaLog;
import com.tencent.qqlive.taskqueue.TaskQueueManager;

public abstract class FeedTaskListener extends TaskQueueManager.SimpleTaskListener {

    /**
     * Keyed by exact request class and filled once during construction.
     */
    ArrayMap<Class<? extends JceStruct>, TaskCallback> handlers = new ArrayMap<>();

    FeedTaskListener() {
        // handlers is already set here because field initializers run before the constructor body,
        // but a subclass's own fields are not yet assigned.
        registerHandlers();
    }

    @Override
    public void onTaskQueueChanged(int errCode, int reason, TaskQueueManager.TaskInfo task) {

        TaskCallback handler = findHandler(task);

        MokaLog.logFormat(
                "BaseFeedTaskListener",
                "%s.onTaskQueueChanged: errCode = %d, reason = %d, request = %s, handler %s",
                new Object[]{getClass().getSimpleName(),
                        errCode,
                        reason,
                        AppUtils.getClassName(task.request),
                        handler == null ? "not found" : "found"});

        if (handler != null) {
            // Any other reason value is ignored.
            switch (reason) {
                case TaskQueueManager.REASON_SUCCEEDED:
                    handler.onSuccess(task);
                    break;
                case TaskQueueManager.REASON_FAILED:
                    handler.onFailure(task);
                    break;
                case TaskQueueManager.REASON_ADDED:
                    handler.onStart(task);
                    break;
                case TaskQueueManager.REASON_CANCELED:
                    handler.onCancel(task);
                    break;
            }
        }
    }

    @Override
    public void onTaskStart(int errCode, String type, String key, JceStruct request) {
    }


    @Override
    public boolean onTaskFinish(int errCode, JceStruct request, JceStruct response, TaskQueueManager.TaskResult result) {

        TaskCallback handler = findHandler(request);

        MokaLog.logFormat("BaseFeedTaskListener",
                "%s.onTaskFinish: errCode = %d, request = %s, handler %s",
                new Object[]{getClass().getSimpleName(),
                        errCode,
                        AppUtils.getClassName(request),
                        handler == null ? "not found" : "found"});

        if (handler != null) {
            handler.onResponse(errCode, request, response, result);
        }

        // Always false, whether or not a handler ran.
        return false;
    }

    protected abstract void registerHandlers();

    protected TaskCallback findHandler(TaskQueueManager.TaskInfo task) {
        return task == null ? null : findHandler(task.request);
    }

    protected TaskCallback findHandler(JceStruct request) {
        // Uses the request's runtime class, so a subclass of a registered request type finds no
        // handler.
        return handlers.get(request.getClass());
    }
}
