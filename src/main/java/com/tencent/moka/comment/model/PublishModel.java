/*
 * Singleton that queues publish requests on the shared feed command queue and reacts when they
 * finish. On success it shows a toast and checks a gift task reward, and it sends an interaction
 * report after every publish. publish builds a PubMsgRequest from a ReplyInfo, tags it with a new
 * seq, and stores the serialized hint as the task's extra data. onTaskFinished later reads that
 * hint back as the report id.
 */
package com.tencent.moka.comment.model;

import com.qq.taf.jce.JceStruct;
import com.tencent.moka.R;
import com.tencent.moka.action.GiftTaskManager;
import com.tencent.moka.comment.feed.FeedReportUtils;
import com.tencent.moka.comment.model.data.ReplyInfo;
import com.tencent.moka.helper.FeedCommandQueue;
import com.tencent.moka.protocol.jce.PubMsgRequest;
import com.tencent.moka.protocol.jce.PubMsgResponse;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.SerializationUtils;
import com.tencent.moka.utils.toast.ToastUtils;
import com.tencent.qqlive.taskqueue.TaskQueueManager;

/**
 * 评论区发表评论
 */
public class PublishModel implements TaskQueueManager.TaskListener
{
    /**
     * Holder idiom: the instance is created, and its listener registered, on the first getInstance
     * call, and JVM class initialization prevents a second creation.
     */
    private static class SingletonHolder
    {
        private static final PublishModel instance = new PublishModel();
    }

    public static PublishModel getInstance()
    {
        return SingletonHolder.instance;
    }

    private TaskQueueManager.TaskQueue taskQueue = FeedCommandQueue.getFeedCommandQueue();

    private PublishModel()
    {
        taskQueue.registerListener("PublishModel", this);
    }

    public void publish(ReplyInfo replyInfo)
    {
        PubMsgRequest request = new PubMsgRequest();
        request.dataKey = replyInfo.title;
        request.content = replyInfo.text;
        request.cfrom = replyInfo.count;

        String seq = TaskQueueManager.createSeq();
        // The same seq is also the task's key, and CoralFeedModel matches its placeholder on that
        // key.
        request.seq = seq;
        byte[] extra = SerializationUtils.toBytes(replyInfo.hint);
        taskQueue.addTask("PublishModel", seq, request, null, extra);
    }

    @Override
    public boolean onTaskFinished(int code, JceStruct request, JceStruct response, TaskQueueManager.TaskResult extra)
    {
        String reportId = "";
        // Without extra data the report id stays empty.
        if (extra != null && extra.extraData != null)
            reportId = AppUtils.getStringOrDefault(
                    (String) SerializationUtils.fromBytes(extra.extraData), "");
        // Success needs all three: transport code 0, a PubMsgResponse, and errCode 0 in it. The
        // report below is sent either way.
        if (isPublishSuccess(code, response)) {
            ToastUtils.showToast(R.string.publish_succeed);
            GiftTaskManager.getInstance().checkTaskReward(4);
        }
        FeedReportUtils.reportInteractWithExtras(reportId, "", "", new String[0]);
        return false;
    }

    private boolean isPublishSuccess(int errCode, JceStruct response)
    {
        return errCode == 0 && response instanceof PubMsgResponse && ((PubMsgResponse) response).errCode == 0;
    }

    @Override
    public void onTaskEvent(int code, String key, String seq, JceStruct request)
    {

    }

    @Override
    public boolean onTaskIntercept(String seq, JceStruct request, TaskQueueManager.TaskResult result)
    {
        return false;
    }

    @Override
    public void onTaskProgress(int oldState, int newState, TaskQueueManager.TaskInfo taskInfo)
    {

    }

}
