/*
 * Routes task-queue events for posting and deleting comments to abstract hooks that a subclass
 * implements. registerHandlers runs from the FeedTaskListener constructor. It maps
 * PostCommentMsgRequest to a callback that turns each queue event into a post hook and casts the
 * request to its concrete type. It maps MsgDeleteRequest to a callback that reacts only when the
 * task is added.
 */
package com.tencent.moka.comment.model;

import com.qq.taf.jce.JceStruct;
import com.tencent.moka.protocol.jce.MsgDeleteRequest;
import com.tencent.moka.protocol.jce.PostCommentMsgRequest;
import com.tencent.moka.protocol.jce.PostCommentMsgResponse;
import com.tencent.qqlive.taskqueue.TaskQueueManager;

abstract public class CommentTaskListener extends FeedTaskListener {

    @Override
    protected void registerHandlers() {

        // Event mapping: added goes to onPostQueued, succeeded to onPostCleared, failed to
        // onPostRemoved, canceled to onPostUpdated, and the server response to onPostFinished.
        handlers.put(PostCommentMsgRequest.class, new TaskCallback() {

            @Override
            public void onStart(TaskQueueManager.TaskInfo task) {
                onPostQueued(task, (PostCommentMsgRequest) task.request);
            }

            @Override
            public void onSuccess(TaskQueueManager.TaskInfo task) {
                onPostCleared(task, (PostCommentMsgRequest) task.request);
            }

            @Override
            public void onFailure(TaskQueueManager.TaskInfo task) {
                onPostRemoved(task, (PostCommentMsgRequest) task.request);
            }

            @Override
            public void onCancel(TaskQueueManager.TaskInfo task) {
                onPostUpdated(task, (PostCommentMsgRequest) task.request);
            }

            @Override
            public void onResponse(int errCode, JceStruct request, JceStruct response, TaskQueueManager.TaskResult result) {
                onPostFinished(errCode, (PostCommentMsgRequest) request, (PostCommentMsgResponse) response, result);
            }
        });

        // Deletions handle only the queued event. The casts rely on findHandler, which looks up
        // the request's exact runtime class.
        handlers.put(MsgDeleteRequest.class, new TaskCallback() {

            @Override
            public void onStart(TaskQueueManager.TaskInfo task) {
                onDeleteQueued(task, (MsgDeleteRequest) task.request);
            }
        });
    }

    abstract protected void onPostFinished(int error, PostCommentMsgRequest request, PostCommentMsgResponse response, TaskQueueManager.TaskResult result);
    abstract protected void onDeleteQueued(TaskQueueManager.TaskInfo task, MsgDeleteRequest request);

    abstract protected void onPostQueued(TaskQueueManager.TaskInfo task, PostCommentMsgRequest request);
    abstract protected void onPostUpdated(TaskQueueManager.TaskInfo task, PostCommentMsgRequest request);
    abstract protected void onPostRemoved(TaskQueueManager.TaskInfo task, PostCommentMsgRequest request);
    abstract protected void onPostCleared(TaskQueueManager.TaskInfo task, PostCommentMsgRequest request);
}
