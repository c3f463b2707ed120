/*
 * Holds the paged list of primary comment feeds for one dataKey and vid, plus an optional video
 * header row, and keeps it in step with publish, reply and delete tasks on the shared feed command
 * queue. Pages are requested through ProtocolManager. Responses become PrimaryFeedItem objects in
 * items and display rows in comments, with a FeedCommentItem header first on refresh. The inner
 * FeedCommandHandler receives queue events, edits items and comments under this model's monitor,
 * and calls notifyDataChanged when something changed. Locally sent publishes and replies appear at
 * once as placeholders tagged with the task seq, and that seq is later matched to apply the server
 * result or an error.
 */
package com.tencent.moka.comment.model;

import android.text.TextUtils;

import com.qq.taf.jce.JceStruct;
import com.tencent.moka.comment.item.FeedCommentItem;
import com.tencent.moka.comment.feed.ErrorCodeUpdater;
import com.tencent.moka.comment.feed.FeedIdFinder;
import com.tencent.moka.comment.feed.FeedWrapperUtils;
import com.tencent.moka.comment.feed.PostCommentFeedUpdater;
import com.tencent.moka.comment.feed.PrimaryFeedUpdater;
import com.tencent.moka.comment.feed.ReplyFeedIdFinder;
import com.tencent.moka.comment.feed.ReplySeqFinder;
import com.tencent.moka.comment.feed.SeqFinder;
import com.tencent.moka.comment.feed.WrapperFinder;
import com.tencent.moka.comment.feed.WrapperUpdater;
import com.tencent.moka.comment.model.data.FeedOperatorData;
import com.tencent.moka.helper.FeedCommandQueue;
import com.tencent.moka.protocol.jce.CircleCommentFeed;
import com.tencent.moka.protocol.jce.CircleGetCoralTimeLineRequest;
import com.tencent.moka.protocol.jce.CircleGetCoralTimeLineResponse;
import com.tencent.moka.protocol.jce.CirclePrimaryFeed;
import com.tencent.moka.protocol.jce.MsgDeleteRequest;
import com.tencent.moka.protocol.jce.ONALHFeedItem;
import com.tencent.moka.protocol.jce.PostCommentMsgRequest;
import com.tencent.moka.protocol.jce.PostCommentMsgResponse;
import com.tencent.moka.protocol.jce.PubMsgRequest;
import com.tencent.moka.protocol.jce.PubMsgResponse;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.SerializationUtils;
import com.tencent.qqlive.comment.helper.CommentDispatcher;
import com.tencent.qqlive.comment.model.CommentFeedItem;
import com.tencent.qqlive.comment.model.CommentItemRow;
import com.tencent.qqlive.comment.model.CommentRow;
import com.tencent.qqlive.comment.model.FeedFooterRow;
import com.tencent.qqlive.comment.model.PrimaryFeedItem;
import com.tencent.qqlive.comment.model.PrimaryFeedRow;
import com.tencent.qqlive.comment.support.CommentUser;
import com.tencent.qqlive.route.ProtocolManager;
import com.tencent.qqlive.taskqueue.TaskQueueManager;
import com.tencent.qqlive.utils.ListUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 评论完整去详情页，评论列表数据模型。
 */
public class CoralFeedModel extends CommentListModel<PrimaryFeedItem> {
    /**
     * dataKey and vid are copied unchanged into every timeline request.
     */
    private String dataKey;
    private String vid;
    /**
     * Video feed taken from the latest refreshed response in getItems. Its inner feed's
     * commentCount is the counter that adjustCommentCount changes.
     */
    private ONALHFeedItem feedItem;
    /**
     * When false, buildComments never adds the video header row.
     */
    private boolean showVideoFeed;

    /**
     * The single handler that is registered under both queue listener keys.
     */
    private CommentCommandModel commandHandler;

    public CoralFeedModel(String dataKey, String vid, boolean showVideoFeed) {
        this.dataKey = dataKey;
        this.vid = vid;
        this.showVideoFeed = showVideoFeed;
        registerTaskHandlers();
    }

    // 任务队列监听
    private void registerTaskHandlers() {
        commandHandler = new FeedCommandHandler();
        TaskQueueManager.TaskQueue feedCommandQueue = FeedCommandQueue.getFeedCommandQueue();
        // The same handler is registered under two keys, so tasks queued under either key reach
        // it. PublishModel queues its publish tasks under the second key.
        feedCommandQueue.registerListener("FeedCommandModel", commandHandler);
        feedCommandQueue.registerListener("PublishModel", commandHandler);
    }

    @Override
    protected Object createCacheHolder() {
        // An empty page context asks for the first page. The int request id is boxed and returned
        // as the holder.
        return requestPage("");
    }

    @Override
    protected Object createDataSource() {
        // Uses the inherited pageContext to fetch a later page.
        return requestPage(pageContext);
    }

    private int requestPage(String pageContext) {
        CircleGetCoralTimeLineRequest request = new CircleGetCoralTimeLineRequest();
        request.dataKey = dataKey;
        request.vid = vid;
        request.pageContext = pageContext;
        // Each call takes a fresh request id and passes this model as the response listener. The
        // value returned by sendRequest becomes the result.
        int sequence = ProtocolManager.nextRequestId();
        return ProtocolManager.getInstance().sendRequest(sequence, request, this);
    }

    @Override
    protected int getResultCode(JceStruct response) {
        // These accessors cast without a check, so they assume every response handed in is a
        // CircleGetCoralTimeLineResponse. A null response would throw a NullPointerException here,
        // whereas getItems checks for null.
        return ((CircleGetCoralTimeLineResponse) response).errCode;
    }

    @Override
    protected String getPageContext(JceStruct response) {
        return ((CircleGetCoralTimeLineResponse) response).pageContext;
    }

    @Override
    protected boolean hasMore(JceStruct response) {
        return ((CircleGetCoralTimeLineResponse) response).hasNextPage;
    }

    @Override
    protected ArrayList<PrimaryFeedItem> getItems(JceStruct response, boolean refresh) {
        ArrayList<PrimaryFeedItem> result = new ArrayList<>();
        CircleGetCoralTimeLineResponse r = (CircleGetCoralTimeLineResponse) response;
        if (r != null) {
            // The video feed is replaced only on refresh, so loading later pages keeps the header
            // data from the first page.
            if (refresh)
                feedItem = r.videoFeed;
            // Each CirclePrimaryFeed becomes one PrimaryFeedItem, in response order.
            ListUtils.forEach(r.feedList, new ListUtils.ItemCallback<CirclePrimaryFeed>() {
                @Override
                public void onItem(CirclePrimaryFeed o) {
                    result.add(new PrimaryFeedItem(o));
                }
            });
        }
        return result;
    }

    @Override
    protected List<CommentRow> buildComments(
            boolean refresh,
            List<PrimaryFeedItem> items,
            Object cacheData) {
        List<CommentRow> result = new ArrayList<>();
        // The header is built from cacheData rather than from the parsed items. It is added only
        // when refreshing, only when the flag allows it, and only when cacheData is a timeline
        // response with errCode 0; any other cacheData is skipped without error.
        if (refresh && showVideoFeed && cacheData instanceof CircleGetCoralTimeLineResponse
                && ((CircleGetCoralTimeLineResponse) cacheData).errCode == 0) {
            FeedCommentItem feedCommentItem = new FeedCommentItem(((CircleGetCoralTimeLineResponse) cacheData).videoFeed, 1);
            result.add(feedCommentItem);
        }
        ListUtils.forEach(items, new ListUtils.ItemCallback<PrimaryFeedItem>() {
            @Override
            public void onItem(PrimaryFeedItem item) {
                // Null items are skipped; CommentDispatcher expands each remaining item into its
                // rows in result.
                if (item != null)
                    CommentDispatcher.dispatchUpdate(result, item);
            }
        });
        return result;
    }

    public ONALHFeedItem getFeedItem() {
        return feedItem;
    }

    /**
     * Puts a placeholder for a just-sent publish at the head of items, inserts its rows right
     * below any leading FeedCommentItem header rows, and raises the header count by one. Example:
     * rows [header, P1, footer] give index 1, so the new rows go in front of P1. With no header
     * the index is 0, and if every row is a header the rows are appended. The method always
     * returns true, so onPublishSent always notifies.
     */
    private boolean addPublishedComment(List<PrimaryFeedItem> items,
                                     List<CommentRow> rows,
                                     TaskQueueManager.TaskInfo taskInfo,
                                     PubMsgRequest request) {
        // 在详情页评论完成后，需要手动构造一个主feed
        CirclePrimaryFeed circlePrimaryFeed = buildPublishedFeed(taskInfo, request);
        // This local feedItem shadows the field of the same name; adjustCommentCount still updates
        // the field.
        PrimaryFeedItem feedItem = new PrimaryFeedItem(circlePrimaryFeed);
        // Copies the task's current queue state into the new item.
        feedItem.setTaskState(taskInfo.state);
        items.add(0, feedItem);
        List<CommentRow> tempList = new ArrayList<>();
        CommentDispatcher.dispatchUpdate(tempList, feedItem);
        int index;
        final int rowCount = rows.size();
        for (index = 0; index != rowCount; ++index) {
            if (!(rows.get(index) instanceof FeedCommentItem))
                break;
        }
        rows.addAll(index, tempList);
        adjustCommentCount(1);
        return true;
    }

    /**
     * Fills in only what is known locally: the content, the current user, an empty reply list,
     * createTime divided by 1000, and the task seq. SeqFinder later uses that seq to find this
     * placeholder when the response, a failure or a cancel arrives.
     */
    private CirclePrimaryFeed buildPublishedFeed(TaskQueueManager.TaskInfo taskInfo, PubMsgRequest request) {
        CirclePrimaryFeed circlePrimaryFeed = new CirclePrimaryFeed();
        circlePrimaryFeed.content = request.content;
        circlePrimaryFeed.user = CommentUser.getCurrentUserInfo();
        circlePrimaryFeed.comments = new ArrayList<>();
        circlePrimaryFeed.time = taskInfo.createTime / 1000;
        circlePrimaryFeed.seq = taskInfo.seq;
        return circlePrimaryFeed;
    }

    private boolean removeCommentById(
            List<PrimaryFeedItem> items,
            List<CommentRow> rows,
            String mSeq) {
        // A null or empty seq short-circuits to false without searching.
        return !TextUtils.isEmpty((CharSequence) mSeq)
                && removeCommentByMatcher(items, rows, new SeqFinder(mSeq));
    }

    /**
     * Removes a primary feed from items and its whole row block, from its PrimaryFeedRow through
     * the next FeedFooterRow inclusive; both rows are expected to be present. Example: rows
     * [header, P, C1, C2, footer, P2] with P at 1 give last 4 and skipTimes 5. The four rows at
     * positions 1 to 4 are removed, and P2 moves to 1.
     */
    private boolean removeCommentByMatcher(
            List<PrimaryFeedItem> items,
            List<CommentRow> rows,
            WrapperFinder matcher) {
        boolean result = false;
        final PrimaryFeedItem feedItem =
                FeedWrapperUtils.findWrapper(items, matcher);
        if (feedItem != null) {
            int index;
            items.remove(feedItem);
            int rowCount = rows.size();
            for (index = 0; index != rowCount; ++index) {
                CommentRow row = rows.get(index);
                if (row instanceof PrimaryFeedRow
                        && ((PrimaryFeedRow) row).getPrimaryItem() == feedItem)
                    break;
            }

            int last;
            for (last = index + 1; last != rowCount; ++last) {
                if (rows.get(last) instanceof FeedFooterRow)
                    break;
            }

            // The list iterator removes rows in place starting at index. Counting index up to last
            // + 1 makes the footer row go as well.
            Iterator iterator = rows.listIterator(index);
            int skipTimes = last + 1;
            while (index != skipTimes) {
                iterator.next();
                iterator.remove();
                ++index;
            }

            // The header loses the feed itself plus its replies, so a feed with 3 replies
            // subtracts 4.
            adjustCommentCount(-((int) feedItem.getCommentCount()) - 1);
            result = true;
        }

        return result;
    }

    /**
     * No item or row is removed here. The item whose seq equals the task seq gets an
     * ErrorCodeUpdater built with 0, and the boolean result decides whether listeners are
     * notified.
     */
    private boolean removeFailedPublish(
            List<PrimaryFeedItem> items,
            TaskQueueManager.TaskInfo taskInfo) {
        return FeedWrapperUtils.updateWrapper(items,
                new SeqFinder(taskInfo.seq), new ErrorCodeUpdater(0));
    }

    /**
     * Inserts locally posted replies, each described by its task's serialized FeedOperatorData,
     * under their root feed. Tasks without a request or extra data are skipped, and a reply whose
     * root feed is not in items is dropped. The new row goes after the root's row and after any
     * PrimaryFeedRow rows that follow it. The scan stops at the first row that is not a
     * PrimaryFeedRow or whose getIndex() returns 4. Each inserted reply adds one to the header
     * count.
     */
    private boolean applyOperatorData(
            List<CommentRow> rows,
            List<PrimaryFeedItem> items,
            List<TaskQueueManager.TaskInfo> currentTaskList) {
        boolean dataChanged = false;
        for (TaskQueueManager.TaskInfo currentTask : currentTaskList) {
            if (currentTask == null || currentTask.request == null || currentTask.extraData == null)
                continue;

            // extraData must deserialize to FeedOperatorData, because any other type makes this
            // cast throw.
            FeedOperatorData operatorData = (FeedOperatorData) SerializationUtils
                    .fromBytes(currentTask.extraData);
            if (operatorData != null) {
                CircleCommentFeed feed = operatorData.commentFeed;
                PrimaryFeedItem primaryFeedItem =
                        FeedWrapperUtils.findWrapper(items, new FeedIdFinder(feed.rootCommentId));
                if (primaryFeedItem != null) {
                    CommentFeedItem commentFeedItem = new CommentFeedItem(feed);
                    primaryFeedItem.addComment(commentFeedItem);
                    // Starts the scan one past the root's row, so the reply is never placed above
                    // its root.
                    int index = findCommentIndex(rows, primaryFeedItem) + 1;
                    int i = index;
                    int rowCount = rows.size();
                    for (; i != rowCount; ++i) {
                        CommentRow row = rows.get(i);
                        if (!(row instanceof PrimaryFeedRow)
                                || row.getIndex() == 4) {
                            break;
                        }
                    }
                    rows.add(i, new CommentItemRow(commentFeedItem, 2));
                    adjustCommentCount(1);
                    dataChanged = true;
                }
            }
        }

        return dataChanged;
    }

    /**
     * Changes only the count of the video feed kept from refresh, and does nothing when that feed
     * or its inner feed is null. Row edits still go ahead without a header.
     */
    private void adjustCommentCount(int comment) {
        if (feedItem != null && feedItem.feed != null) {
            feedItem.feed.commentCount += comment;
        }
    }

    // 找不到时返回 rows.size()
    private int findCommentIndex(List<CommentRow> rows, PrimaryFeedItem self) {
        int size = rows.size();
        int index;
        for (index = 0; index != size; ++index) {
            CommentRow currentRow = rows.get(index);
            // Rows are matched by object identity with the item, not by equals.
            if (currentRow instanceof PrimaryFeedRow &&
                    ((PrimaryFeedRow) currentRow).getPrimaryItem() == self) {
                break;
            }
        }

        return index;
    }

    /**
     * Removes a locally posted reply by task seq. ReplySeqFinder selects the primary feed that
     * holds the reply, and SeqFinder selects the reply itself. An empty seq returns false.
     */
    private boolean removeFeedById(
            List<CommentRow> rows,
            List<PrimaryFeedItem> items,
            String seq) {
        return !TextUtils.isEmpty((CharSequence) seq)
                && removeReply(rows, items, new ReplySeqFinder(seq), new SeqFinder(seq));
    }

    /**
     * Works like removeFeedById, but both matchers use a feed id, so a reply can be deleted by its
     * id.
     */
    private boolean removeCommentByContent(
            List<CommentRow> rows,
            List<PrimaryFeedItem> items,
            String feedId) {
        return !TextUtils.isEmpty(feedId)
                && removeReply(rows, items, new ReplyFeedIdFinder(feedId), new FeedIdFinder(feedId));
    }

    /**
     * Finds the parent first and then the child among the parent's comments. On a hit, it lowers
     * the parent's count and the header count by one each, and removes the first CommentItemRow
     * that the child matcher accepts. The count changes and the true result follow from the model
     * match alone, whether or not a row was removed.
     */
    private boolean removeReply(
            List<CommentRow> rows,
            List<PrimaryFeedItem> items,
            WrapperFinder parentFinder,
            WrapperFinder childFinder) { // 可以输入父的匹配条件进行查找
        PrimaryFeedItem primaryFeed = FeedWrapperUtils.findWrapper(items, parentFinder);
        boolean removed = false;
        if (primaryFeed == null) {
            return false;
        }

        CommentFeedItem commentFeedItem =
                FeedWrapperUtils.findWrapper(primaryFeed.getComments(), childFinder);
        if (commentFeedItem != null) {
            primaryFeed.updateCommentCount(-1);
            Iterator iterator = rows.iterator();

            while (iterator.hasNext()) {
                CommentRow row = (CommentRow) iterator.next();
                if (row instanceof CommentItemRow &&
                        childFinder.matches(((CommentItemRow) row).getFeedItem())) {
                    iterator.remove();
                    break;
                }
            }

            adjustCommentCount(-1);
            removed = true;
        }
        return removed;
    }

    /**
     * Works like removeFailedPublish but goes through updateCommentWrapper, the same variant used
     * for reply responses.
     */
    private boolean removeFailedComment(
            List<PrimaryFeedItem> items,
            TaskQueueManager.TaskInfo taskInfo) {
        return FeedWrapperUtils.updateCommentWrapper(items,
                new SeqFinder(taskInfo.seq),
                new ErrorCodeUpdater(0));
    }

    private boolean deleteFeed(
            List<CommentRow> rows,
            List<PrimaryFeedItem> items,
            MsgDeleteRequest deleteRequest) {
        // A feed id that names a top-level feed removes that feed's whole block; otherwise the id
        // is tried as a reply. The lookup reads the field this.items while removal uses the
        // parameter, and the one caller passes the field, so both refer to the same list.
        FeedIdFinder feedIdFinder = new FeedIdFinder(deleteRequest.feedId);
        return FeedWrapperUtils
                .findWrapper(this.items, feedIdFinder)
                != null
                ? removeCommentByMatcher(items, rows, feedIdFinder)
                : removeCommentByContent(rows, items, deleteRequest.feedId);
    }

    private void notifyDataChanged() {
        // Pushes a page built from the current hasMore to listeners with code 0 after a local
        // edit.
        notifyListeners(this, 0, false, createPage(false, hasMore, null, null));
    }

    /**
     * Every hook that edits items or comments holds the CoralFeedModel monitor while doing so, so
     * no two of these hooks change the lists at once. Listeners are notified inside the same lock.
     */
    private class FeedCommandHandler extends CommentCommandModel {

        @Override
        protected void onPublishSent(TaskQueueManager.TaskInfo taskInfo, PubMsgRequest request) {
            synchronized (CoralFeedModel.this) {
                if (addPublishedComment(items, comments, taskInfo, request))
                    notifyDataChanged();
            }
        }

        @Override
        protected void onPublishCanceled(TaskQueueManager.TaskInfo taskInfo, PubMsgRequest request) { // 对发表消息的取消，翻译为对item的删除操作
            synchronized (CoralFeedModel.this) {
                // A cancel shrinks the list only when the task is flagged needRemove; otherwise
                // the placeholder stays.
                if (taskInfo.needRemove
                        && removeCommentById(items, comments, taskInfo.seq)) {
                    notifyDataChanged();
                }
            }
        }

        @Override
        protected void onPublishStateChanged(TaskQueueManager.TaskInfo taskInfo, PubMsgRequest request) {
            synchronized (CoralFeedModel.this) {
                if (removeFailedPublish(items, taskInfo)) {
                    notifyDataChanged();
                }
            }
        }

        /**
         * Nothing changes here, because the server result is applied in onPublishResponse.
         */
        @Override
        protected void onPublishCompleted(TaskQueueManager.TaskInfo taskInfo, PubMsgRequest request) {

        }

        @Override
        protected void onPublishResponse(int errCode,
                                         PubMsgRequest request,
                                         PubMsgResponse response,
                                         TaskQueueManager.TaskResult taskExtra) {
            // Without a seq the placeholder cannot be found, so the response is ignored.
            if (taskExtra != null && !TextUtils.isEmpty(taskExtra.seq)) {
                synchronized (CoralFeedModel.this) {
                    // A transport code of 0 is replaced by the server's own code, or by -862 when
                    // no response arrived. Example: transport 0 with response.errCode 5 yields
                    // ErrorCodeUpdater(5). Transport 3 keeps 3 and never reads the response.
                    if (errCode == 0) {
                        if (response == null)
                            errCode = -862;
                        else
                            errCode = response.errCode;
                    }
                    // Only a fully successful result merges server data through
                    // PrimaryFeedUpdater; any other code marks the placeholder with that code.
                    WrapperUpdater updater = (errCode == 0) ?
                            new PrimaryFeedUpdater(response)
                            : new ErrorCodeUpdater(errCode);
                    if (FeedWrapperUtils.updateWrapper(items, new SeqFinder(taskExtra.seq), updater)) {
                        notifyDataChanged();
                    }
                }
            }
        }

        @Override
        protected void onDeleteRequest(TaskQueueManager.TaskInfo taskInfo, MsgDeleteRequest request) {
            synchronized (CoralFeedModel.this) {
                if (deleteFeed(comments, items, request))
                    notifyDataChanged();
            }
        }

        @Override
        protected void onPostCommentSent(TaskQueueManager.TaskInfo taskInfo, PostCommentMsgRequest request) {
            synchronized (CoralFeedModel.this) {
                // The single task is wrapped in a list so the batch routine can be reused for it.
                if (applyOperatorData(comments, items, Collections.singletonList(taskInfo)))
                    notifyDataChanged();
            }
        }

        @Override
        protected void onPostCommentCanceled(TaskQueueManager.TaskInfo taskInfo, PostCommentMsgRequest request) {
            synchronized (CoralFeedModel.this) {
                // As with publishes, a canceled reply is removed only when the task is flagged
                // needRemove.
                if (taskInfo.needRemove
                        && removeFeedById(comments, items, taskInfo.seq)) {
                    notifyDataChanged();
                }
            }
        }

        @Override
        protected void onPostCommentStateChanged(TaskQueueManager.TaskInfo taskInfo, PostCommentMsgRequest request) {
            synchronized (CoralFeedModel.this) {
                if (removeFailedComment(items, taskInfo)) {
                    notifyDataChanged();
                }
            }
        }

        @Override
        protected void onPostCommentCompleted(TaskQueueManager.TaskInfo taskInfo, PostCommentMsgRequest request) {

        }

        @Override
        protected void onPostCommentResponse(int errCode,
                                             PostCommentMsgRequest request,
                                             PostCommentMsgResponse response,
                                             TaskQueueManager.TaskResult taskExtra) {
            if (taskExtra != null && !TextUtils.isEmpty(taskExtra.seq)) {
                synchronized (CoralFeedModel.this) {
                    // Same error normalization as onPublishResponse, but the update targets the
                    // reply through updateCommentWrapper and PostCommentFeedUpdater.
                    if (errCode == 0) {
                        if (response == null) {
                            errCode = -862;
                        } else {
                            errCode = response.errCode;
                        }
                    }
                    WrapperUpdater updater = (errCode == 0)
                            ? new PostCommentFeedUpdater(response)
                            : new ErrorCodeUpdater(errCode);
                    if (FeedWrapperUtils.updateCommentWrapper(items, new SeqFinder(taskExtra.seq), updater)) {
                        notifyDataChanged();
                    }
                }
            }
        }
    }
}
