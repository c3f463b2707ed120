/*
 * Maps each comment-related request type to a callback object that forwards task queue events to
 * typed abstract hooks, so a subclass implements the hooks and never casts. registerHandlers fills
 * the inherited handlers map, keyed by request class. Publish and post-comment requests get all
 * five events, while delete requests react only to task start. Every forwarded call casts the
 * task's request, or the raw request and response, to the class it was registered under, so a task
 * whose request is of another class would throw a ClassCastException.
 */
package com.tencent.moka.comment.model;

import com.qq.taf.jce.JceStruct;
import com.tencent.moka.protocol.jce.MsgDeleteRequest;
import com.tencent.moka.protocol.jce.PostCommentMsgRequest;
import com.tencent.moka.protocol.jce.PostCommentMsgResponse;
import com.tencent.moka.protocol.jce.PubMsgRequest;
import com.tencent.moka.protocol.jce.PubMsgResponse;
import com.tencent.qqlive.taskqueue.TaskQueueManager;

/**
 * 对评论数据模型的监听器，处理发表操作
 */
public abstract class CommentCommandModel extends FeedTaskListener
{
    @Override
    protected void registerHandlers()
    {
        // Publish tasks map start, success, failure and cancel to the sent, completed,
        // state-changed and canceled hooks, and onResponse carries the server reply.
        handlers.put(PubMsgRequest.class, new TaskCallback()
        {
            @Override
            public void onStart(TaskQueueManager.TaskInfo taskInfo)
            {
                onPublishSent(taskInfo, (PubMsgRequest)taskInfo.request);
            }

            @Override
            public void onSuccess(TaskQueueManager.TaskInfo taskInfo)
            {
                onPublishCompleted(taskInfo, (PubMsgRequest) taskInfo.request);
            }

            @Override
            public void onFailure(TaskQueueManager.TaskInfo taskInfo)
            {
                // Failure has no hook of its own and is forwarded as a state change, so subclasses
                // handle failed publishes in onPublishStateChanged.
                onPublishStateChanged(taskInfo, (PubMsgRequest)taskInfo.request);
            }

            @Override
            public void onCancel(TaskQueueManager.TaskInfo taskInfo)
            {
                onPublishCanceled(taskInfo, (PubMsgRequest)taskInfo.request);
            }

            @Override
            public void onResponse(int errCode,
                                   JceStruct request,
                                   JceStruct response,
                                   TaskQueueManager.TaskResult taskExtra)
            {
                // A null response passes the cast unchanged and reaches the hook as null, so
                // implementations must check for it.
                onPublishResponse(errCode, (PubMsgRequest) request, (PubMsgResponse) response, taskExtra);
            }
        });

        // Only onStart is overridden for delete requests. Success, failure, cancel and response
        // events fall through to TaskCallback's empty defaults, so a delete is applied as soon as
        // its task starts, before any server reply.
        handlers.put(MsgDeleteRequest.class, new TaskCallback()
        {
            @Override
            public void onStart(TaskQueueManager.TaskInfo taskInfo)
            {
                onDeleteRequest(taskInfo, (MsgDeleteRequest) taskInfo.request);
            }
        });

        // Post-comment tasks mirror the publish wiring one to one, and failure is again reported
        // as a state change.
        handlers.put(PostCommentMsgRequest.class, new TaskCallback()
        {
            @Override
            public void onStart(TaskQueueManager.TaskInfo taskInfo)
            {
                onPostCommentSent(taskInfo, (PostCommentMsgRequest) taskInfo.request);
            }

            @Override
            public void onSuccess(TaskQueueManager.TaskInfo taskInfo)
            {
                onPostCommentCompleted(taskInfo, (PostCommentMsgRequest) taskInfo.request);
            }

            @Override
            public void onFailure(TaskQueueManager.TaskInfo taskInfo)
            {
                onPostCommentStateChanged(taskInfo, (PostCommentMsgRequest) taskInfo.request);
            }

            @Override
            public void onCancel(TaskQueueManager.TaskInfo taskInfo)
            {
                onPostCommentCanceled(taskInfo, (PostCommentMsgRequest) taskInfo.request);
            }

            @Override
            public void onResponse(int errCode,
                                   JceStruct request,
                                   JceStruct response,
                                   TaskQueueManager.TaskResult taskExtra)
            {
                onPostCommentResponse(errCode, (PostCommentMsgRequest)request,
                        (PostCommentMsgResponse)response, taskExtra);
            }
        });
    }

    /**
     * Receives the queue's error code together with the typed request and response. That code and
     * the response's own errCode are separate values, and the implementation must decide how to
     * combine them.
     */
    protected abstract void onPostCommentResponse(int errCode,
                                   PostCommentMsgRequest request,
                                   PostCommentMsgResponse response,
                                   TaskQueueManager.TaskResult taskExtra);

    protected abstract void onPublishResponse(int errCode,
                                   PubMsgRequest request,
                                   PubMsgResponse response,
                                   TaskQueueManager.TaskResult taskExtra);

    /**
     * Invoked when a delete task starts; this is the only hook that delete tasks reach.
     */
    protected abstract void onDeleteRequest(TaskQueueManager.TaskInfo taskInfo, MsgDeleteRequest request);

    protected abstract void onPostCommentSent(TaskQueueManager.TaskInfo taskInfo, PostCommentMsgRequest request);

    protected abstract void onPublishSent(TaskQueueManager.TaskInfo taskInfo, PubMsgRequest request);

    protected abstract void onPostCommentCanceled(TaskQueueManager.TaskInfo taskInfo,
                                                  PostCommentMsgRequest request);

    protected abstract void onPublishCanceled(TaskQueueManager.TaskInfo taskInfo, PubMsgRequest request);

    protected abstract void onPostCommentStateChanged(TaskQueueManager.TaskInfo taskInfo,
                                                      PostCommentMsgRequest request);

    protected abstract void onPublishStateChanged(TaskQueueManager.TaskInfo taskInfo, PubMsgRequest request);

    protected abstract void onPostCommentCompleted(TaskQueueManager.TaskInfo taskInfo,
                                                   PostCommentMsgRequest request);

    protected abstract void onPublishCompleted(TaskQueueManager.TaskInfo taskInfo, PubMsgRequest request);
}
