/*
 * Sends comment posts, reports and deletions as tasks on the shared feed command queue, and turns
 * their results into toasts, reward checks and analytics. A single instance, created lazily
 * through InstanceHolder, registers itself on the queue under the key "FeedCommandModel". Each
 * request gets a fresh seq and may carry serialized extra data: FeedOperatorData for posts,
 * ReportTip for reports. onTaskFinish restores that data from result.extraData. Reports and
 * deletes are queued only when the network is available; otherwise the failure toast shows at
 * once.
 */
package com.tencent.moka.comment.model;

import android.text.TextUtils;

import com.qq.taf.jce.JceStruct;
import com.tencent.moka.R;
import com.tencent.moka.action.GiftTaskManager;
import com.tencent.moka.comment.feed.FeedReportUtils;
import com.tencent.moka.comment.model.data.CommentData;
import com.tencent.moka.comment.model.data.FeedOperatorData;
import com.tencent.moka.helper.FeedCommandQueue;
import com.tencent.moka.protocol.jce.ActorInfo;
import com.tencent.moka.protocol.jce.CircleCommentFeed;
import com.tencent.moka.protocol.jce.MsgDeleteRequest;
import com.tencent.moka.protocol.jce.MsgDeleteResponse;
import com.tencent.moka.protocol.jce.MsgReportRequest;
import com.tencent.moka.protocol.jce.MsgReportResponse;
import com.tencent.moka.protocol.jce.PostCommentMsgRequest;
import com.tencent.moka.protocol.jce.PostCommentMsgResponse;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.MokaLog;
import com.tencent.moka.utils.SerializationUtils;
import com.tencent.moka.utils.toast.ToastUtils;
import com.tencent.qqlive.comment.model.CommentFeedBase;
import com.tencent.qqlive.comment.support.CommentUser;
import com.tencent.qqlive.utils.CallbackList;
import com.tencent.qqlive.utils.NetworkState;
import com.tencent.qqlive.taskqueue.TaskQueueManager;

import java.io.Serializable;

public class FeedCommandModel implements TaskQueueManager.IOnTaskFinish {

    /**
     * Resolved once at class load and used when a report brings no texts of its own.
     */
    private static final String reportSuccessMessage = AppUtils.getStringSafe(R.string.report_success);
    private static final String reportFailedMessage = AppUtils.getStringSafe(R.string.report_failed);
    /**
     * Registered ReportListeners; they receive the deleted feed id after a successful delete.
     */
    private CallbackList<ReportListener> listeners = new CallbackList<>();

    private TaskQueueManager.TaskQueue taskQueue;

    public interface ReportListener {
        void onTip(String tipMsg);
    }

    private static class InstanceHolder {
        /**
         * Built on the first getInstance call; JVM class initialization ensures it is constructed
         * once even with concurrent callers.
         */
        private static final FeedCommandModel instance = new FeedCommandModel();
    }

    private FeedCommandModel() {

        taskQueue = FeedCommandQueue.getFeedCommandQueue();
        // FeedDetailModel registers its own listener on this same queue under the same key string.
        taskQueue.register("FeedCommandModel", this);
    }

    public void postComment(CommentData commentData) {

        // A null commentData is ignored and no task is queued.
        if (null != commentData) {

            PostCommentMsgRequest postFeedRequest = new PostCommentMsgRequest();
            // feedId becomes the parent id, replyName the text and time the data key; buildFeed
            // copies the same values into the local feed.
            postFeedRequest.parentId = commentData.feedId;
            postFeedRequest.content = commentData.replyName;
            postFeedRequest.dataKey = commentData.time;
            // One seq ties together the request, the local CircleCommentFeed and the queued task,
            // so listeners can find the pending row by seq when the task changes state.
            String seq = TaskQueueManager.generateSeq();
            postFeedRequest.seq = seq;

            CircleCommentFeed commentFeed = buildFeed(commentData);
            commentFeed.seq = seq;

            // Stored as the task's extra bytes. FeedDetailModel reads it back to show the pending
            // comment, and onTaskFinish reads operatorId and checked to decide on the analytics
            // event.
            FeedOperatorData operatorData = new FeedOperatorData();
            operatorData.commentFeed = commentFeed;
            operatorData.operatorId = commentData.content;
            operatorData.checked = commentData.deleted;

            taskQueue.addTask("FeedCommandModel", seq, postFeedRequest, null, SerializationUtils.toBytes(operatorData));
        }
    }

    /**
     * Builds the locally shown feed for a pending reply. Parent and root ids come from feedId and
     * commentId, and the author is the current user. parentUserInfo is always a fresh ActorInfo
     * and stays empty when commentData.actor is null.
     */
    private CircleCommentFeed buildFeed(CommentData commentData) {

        CircleCommentFeed commentFeed = new CircleCommentFeed();
        commentFeed.content = commentData.replyName;
        commentFeed.dataKey = commentData.time;

        commentFeed.parentCommentId = commentData.feedId;
        commentFeed.rootCommentId = commentData.commentId;
        commentFeed.parentUserInfo = new ActorInfo();
        ActorInfo parentActor = commentData.actor;
        if (null != parentActor) {

            commentFeed.parentUserInfo.actorName = parentActor.actorName;
            commentFeed.parentUserInfo.actorId = parentActor.actorId;
            commentFeed.parentUserInfo.faceImageUrl = parentActor.faceImageUrl;
        }

        commentFeed.userInfo = CommentUser.getCurrentUserInfo();
        return commentFeed;
    }

    /**
     * Uses the generic report texts; reportFeedWithTips uses the feed-specific ones instead.
     */
    public void reportFeed(String feedId, int reportType, String description, String dataKey) {

        sendReport(feedId, reportType, description, dataKey, reportSuccessMessage, reportFailedMessage);
    }

    public void reportFeedWithTips(String feedId, int reportType, String description, String dataKey) {

        sendReport(feedId, reportType, description, dataKey, AppUtils.getStringSafe(R.string.feed_report_success), AppUtils.getStringSafe(R.string.feed_report_failed));
    }

    public void sendReport(String feedId, int reportType, String description, String dataKey, String successText, String failedText) {

        MsgReportRequest reportFeedRequest = new MsgReportRequest();
        reportFeedRequest.feedId = feedId;
        reportFeedRequest.dataKey = dataKey;

        String seq = TaskQueueManager.generateSeq();
        reportFeedRequest.seq = seq;

        reportFeedRequest.reportType = reportType;
        reportFeedRequest.description = description;

        // Offline reports are never queued; only the failure text is shown.
        if (NetworkState.isNetworkAvailable()) {

            // The texts travel with the task as serialized bytes, so onTaskFinish can show them
            // when the result arrives.
            ReportTip reportTip = new ReportTip(successText, failedText);
            taskQueue.addTask("FeedCommandModel", seq, reportFeedRequest, null, SerializationUtils.toBytes(reportTip));

        } else {
            ToastUtils.showToast(failedText);
        }
    }

    public void deleteCommentFeed(CommentFeedBase commentFeedBase) {

        String feedId = commentFeedBase.getFeedId();
        // A blank feed id removes the queued task by the item's seq instead of sending a delete
        // request.
        if (AppUtils.isBlank(feedId)) {
            taskQueue.removeTask(commentFeedBase.getSeq());
        } else {
            deleteFeed(feedId, commentFeedBase.getDataKey());
        }
    }

    public void deleteFeed(String feedId, String datakey) {

        MsgDeleteRequest deleteRequest = new MsgDeleteRequest();
        deleteRequest.feedId = feedId;
        String seq = TaskQueueManager.generateSeq();
        deleteRequest.seq = seq;
        deleteRequest.dataKey = datakey;
        if (NetworkState.isNetworkAvailable()) {

            // No extra data is attached; onTaskFinish reads the feed id from the request.
            taskQueue.addTask("FeedCommandModel", seq, deleteRequest, null, null);

        } else {

            ToastUtils.showToast(AppUtils.getStringSafe(R.string.feed_delete_failed));
        }
    }

    public static FeedCommandModel getInstance() {
        return InstanceHolder.instance;
    }

    private void notifyListeners(final String message) {

        listeners.startNotify(new CallbackList.Notifier<ReportListener>() {
            @Override
            public void onNotify(ReportListener listener) {
                listener.onTip(message);
            }
        });
    }

    public void addListener(ReportListener listener) {
        listeners.register(listener);
    }

    public void removeListener(ReportListener listener) {
        listeners.unregister(listener);
    }

    @Override
    public boolean onTaskPreprocess(String s, JceStruct jceStruct, TaskQueueManager.TaskResult result) {
        return false;
    }

    @Override
    public void onTaskStart(int errCode, String type, String key, JceStruct jceStruct) {
    }

    @Override
    public boolean onTaskFinish(int errCode, JceStruct jceStruct, JceStruct response, TaskQueueManager.TaskResult result) {

        String name = jceStruct == null ? "null" : jceStruct.getClass().getSimpleName();
        MokaLog.logFormat("FeedCommandModel", "onTaskFinish, errCode = %d, request = %s", new Object[]{errCode, name});

        //举报回报
        if (response instanceof MsgReportResponse) {

            // reportTip may be null; successTextOf and failureTextOf then fall back to the
            // class-level texts.
            ReportTip reportTip = (ReportTip) SerializationUtils.fromBytes(result.extraData);
            // Success needs both the transport code and the response's own code to be 0. Response
            // code 2001 shows the no_duplicate_report_same_feed text instead. Every other outcome
            // falls through to the failure toast.
            if (errCode == 0) {

                if (((MsgReportResponse) response).errCode == 0) {
                    ToastUtils.showToast(successTextOf(reportTip));
                    return false;
                } else if (2001 == ((MsgReportResponse) response).errCode) {
                    ToastUtils.showToast(AppUtils.getStringSafe(R.string.no_duplicate_report_same_feed));
                    return false;
                }
            }

            ToastUtils.showToast(failureTextOf(reportTip));
        } else if (response instanceof MsgDeleteResponse) {

            // The instanceof check also excludes a null request; on success, listeners get the
            // request's feed id.
            if (errCode == 0 && ((MsgDeleteResponse) response).errCode == 0
                    && jceStruct != null && jceStruct instanceof MsgDeleteRequest) {
                notifyListeners(((MsgDeleteRequest) jceStruct).feedId);
                ToastUtils.showToast(AppUtils.getStringSafe(R.string.feed_delete_success));

            } else {
                ToastUtils.showToast(AppUtils.getStringSafe(R.string.feed_delete_failed));
            }
        } else if (response instanceof PostCommentMsgResponse) {

            // Success needs both codes to be 0. The analytics event below is sent either way, with
            // "1" for success and "2" for failure, but only when the stored operator data has
            // checked set.
            boolean isSuccess = (errCode == 0 && ((PostCommentMsgResponse) response).errCode == 0);

            if (isSuccess) {
                // 回复成功提示
                ToastUtils.showToastById(R.string.publish_succeed);
                GiftTaskManager.getInstance().checkTaskReward(4);
            }

            FeedOperatorData operatorData = (FeedOperatorData) SerializationUtils.fromBytes(result.extraData);
            if (null != operatorData && operatorData.checked) {

                // replyId falls back to "" when the feed or its parentCommentId is missing.
                String replyId = null == operatorData.commentFeed ? "" : AppUtils.getStringOrDefault(operatorData.commentFeed.parentCommentId, "");
                FeedReportUtils.reportInteractWithExtras(AppUtils.getStringOrDefault(operatorData.operatorId, ""), "2",
                        isSuccess ? "1":"2", "recommentfeedid", replyId);
            }
        }
        return false;
    }

    @Override
    public void onTaskQueueChanged(int errCode, int reason, TaskQueueManager.TaskInfo taskInfo) {
    }

    private static String successTextOf(ReportTip reportTip) {
        // Example: a ReportTip whose successText is "" yields reportSuccessMessage, and so does a
        // null tip.
        return null == reportTip || TextUtils.isEmpty(reportTip.successText) ? reportSuccessMessage : reportTip.successText;
    }

    private static String failureTextOf(ReportTip reportTip) {
        return null == reportTip || TextUtils.isEmpty(reportTip.failureText) ? reportFailedMessage : reportTip.failureText;
    }

    /**
     * Serializable because it is stored as the task's extra bytes through SerializationUtils and
     * restored in onTaskFinish.
     */
    private static class ReportTip implements Serializable{

        public String successText;
        public String failureText;

        public ReportTip(String successText, String failureText) {

            this.successText = successText;
            this.failureText = failureText;
        }
    }
}
