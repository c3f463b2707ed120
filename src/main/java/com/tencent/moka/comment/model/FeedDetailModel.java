/*
 * Loads a feed's detail page, made of one primary feed plus pages of comment replies. It keeps the
 * rows in step with comment tasks on the shared feed command queue. getItems turns responses into
 * CommentFeedItems and buildComments turns those into rows. The inner DetailTaskListener then
 * edits items and the inherited comments list as posts are queued, answered, failed or canceled
 * and as deletes are queued, and calls reloadPage to push the result to listeners. Every such edit
 * holds the model's monitor, the same lock reset takes.
 */
package com.tencent.moka.comment.model;

import android.text.TextUtils;

import com.qq.taf.jce.JceStruct;
import com.tencent.moka.comment.feed.ErrorCodeUpdater;
import com.tencent.moka.comment.feed.FeedIdFinder;
import com.tencent.moka.comment.feed.FeedWrapperUtils;
import com.tencent.moka.comment.feed.PostCommentFeedUpdater;
import com.tencent.moka.comment.feed.SeqFinder;
import com.tencent.moka.comment.feed.WrapperFinder;
import com.tencent.moka.comment.feed.WrapperUpdater;
import com.tencent.moka.comment.model.data.FeedOperatorData;
import com.tencent.moka.helper.FeedCommandQueue;
import com.tencent.moka.protocol.jce.CircleCommentFeed;
import com.tencent.moka.protocol.jce.FeedDetailRequest;
import com.tencent.moka.protocol.jce.FeedDetailResponse;
import com.tencent.moka.protocol.jce.MsgDeleteRequest;
import com.tencent.moka.protocol.jce.PostCommentMsgRequest;
import com.tencent.moka.protocol.jce.PostCommentMsgResponse;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.SerializationUtils;
import com.tencent.qqlive.comment.helper.CommentDispatcher;
import com.tencent.qqlive.comment.model.CommentFeedItem;
import com.tencent.qqlive.comment.model.CommentItemRow;
import com.tencent.qqlive.comment.model.CommentRow;
import com.tencent.qqlive.comment.model.FeedFooterRow;
import com.tencent.qqlive.comment.model.PrimaryFeedItem;
import com.tencent.qqlive.data.DataPage;
import com.tencent.qqlive.route.ProtocolManager;
import com.tencent.qqlive.taskqueue.TaskQueueManager;
import com.tencent.qqlive.utils.ListUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class FeedDetailModel extends CommentListModel<CommentFeedItem>  {

    private String dataKey;
    /**
     * Set from the response only on refresh loads; buildComments puts its row first when that flag
     * is true.
     */
    private PrimaryFeedItem feedInfo;

    private CommentTaskListener taskListener;

    public FeedDetailModel(String key) {

        items = new ArrayList<>();
        dataKey = key;
        taskListener = new DetailTaskListener();

        // Registers the listener on the queue FeedCommandModel also uses, under the same key
        // string.
        TaskQueueManager.TaskQueue taskQueue = FeedCommandQueue.getFeedCommandQueue();
        taskQueue.register("FeedCommandModel", taskListener);
    }

    @Override
    protected Object createCacheHolder() {
        // The cache holder always asks for the first page with an empty page context;
        // createDataSource continues from the stored pageContext.
        return requestPage("");
    }

    @Override
    protected Object createDataSource() {
        return requestPage(pageContext);
    }

    private int requestPage(String context) {
        FeedDetailRequest request = new FeedDetailRequest();
        request.dataKey = dataKey;
        request.pageContext = context;
        int requestId = ProtocolManager.nextRequestId();
        // This model is passed as the response callback, and the value from sendRequest is
        // returned.
        return ProtocolManager.getInstance().sendRequest(requestId, request, this);
    }

    @Override
    protected int getResultCode(JceStruct jceStruct) {
        return ((FeedDetailResponse)jceStruct).errCode;
    }

    @Override
    protected String getPageContext(JceStruct jceStruct) {
        return ((FeedDetailResponse)jceStruct).pageContext;
    }

    @Override
    protected boolean hasMore(JceStruct jceStruct) {
        return ((FeedDetailResponse)jceStruct).hasNextPage;
    }

    @Override
    protected ArrayList<CommentFeedItem> getItems(JceStruct jceStruct, boolean isRefresh) {

        final ArrayList<CommentFeedItem> result = new ArrayList<>();

        FeedDetailResponse response = (FeedDetailResponse) jceStruct;
        if (null != response) {

            // Only a refresh replaces feedInfo, so later pages keep the primary feed from the
            // first one.
            if (isRefresh) {
                feedInfo = new PrimaryFeedItem(response.feedInfo);
            }

            // Each CircleCommentFeed becomes one item, in response order; a null response yields
            // an empty list.
            ListUtils.forEach(response.commentList, new ListUtils.ItemCallback<CircleCommentFeed>() {
                @Override
                public void onItem(CircleCommentFeed item) {
                    result.add(new CommentFeedItem(item));
                }
            });
        }

        return result;
    }

    @Override
    protected List<CommentRow> buildComments(boolean isRefresh, List<CommentFeedItem> items, Object data) {

        final List<CommentRow> rows = new ArrayList<>();
        // The primary feed row is added only when the flag is true and feedInfo is loaded; each
        // non-null item then adds its rows, in item order.
        if (isRefresh && null != feedInfo) {
            CommentDispatcher.dispatchUpdate(rows, feedInfo);
        }

        ListUtils.forEach(items, new ListUtils.ItemCallback<CommentFeedItem>() {
            @Override
            public void onItem(CommentFeedItem item) {
                if (null != item) {
                    CommentDispatcher.dispatchRemoval(rows, item);
                }
            }
        });

        return rows;
    }

    public PrimaryFeedItem getFeedInfo() {
        return feedInfo;
    }

    /**
     * Turns queued post tasks into pending items and rows. Each task whose request is a
     * PostCommentMsgRequest and whose extra bytes decode to FeedOperatorData puts its feed at the
     * front of items and its rows before the first top-level row. Returns true when anything was
     * added, which tells the caller to reload.
     */
    private boolean mergePendingPosts(List<CommentRow> rows, List<CommentFeedItem> items,
                                      List<TaskQueueManager.TaskInfo> tasks) {

        boolean needReload = false;

        List<CommentFeedItem> toAdd = new ArrayList<>();
        List<CommentRow> commentsToAdd = new ArrayList<>();
        for (TaskQueueManager.TaskInfo task : tasks) {

            if (isPostRequest(task.request)) {
                FeedOperatorData data = (FeedOperatorData) SerializationUtils.fromBytes(task.extraData);
                if (null != data) {
                    CircleCommentFeed feed = data.commentFeed;
                    CommentFeedItem pair = new CommentFeedItem(feed);
                    toAdd.add(pair);
                    CommentDispatcher.dispatchRemoval(commentsToAdd, pair);
                }
            }
        }

        if (!AppUtils.isEmpty(toAdd) || !AppUtils.isEmpty(commentsToAdd)) {

            needReload = true;

            items.addAll(0, toAdd);

            // 插入到第一个顶层条目之前
            int insertPos = 0, limit = rows.size();
            // Example: if rows 0 and 1 are not top-level and row 2 is, insertPos ends at 2; with
            // no top-level row, the new rows go at the end.
            while (insertPos != limit && !rows.get(insertPos).isTopLevel()) {
                insertPos++;
            }

            rows.addAll(insertPos, commentsToAdd);
        }

        return needReload;
    }

    private boolean removeCommentById(List<CommentRow> rows, List<CommentFeedItem> items, String seq) {

        // A blank seq returns false without searching; removeRepliesOf does the same for a blank
        // parent id.
        return !AppUtils.isBlank(seq) && removeMatchingComment(rows, items, new SeqFinder(seq));
    }

    private boolean removeRepliesOf(List<CommentRow> rows, List<CommentFeedItem> items, String parentId) {

        return !AppUtils.isBlank(parentId) && removeMatchingComment(rows, items, new FeedIdFinder(parentId));
    }

    /**
     * Finds the first item matching comp and drops it from items, then walks rows. Every
     * CommentItemRow pointing to that same item object is removed. After the first match, the next
     * FeedFooterRow is also removed and the walk stops. Example: rows [item A, footer, item B]
     * with A matched lose A and the footer and keep B. Returns true whenever an item was found,
     * even if no row referred to it.
     */
    private boolean removeMatchingComment(List<CommentRow> rows, List<CommentFeedItem> items, WrapperFinder comp) {

        boolean updated = false;
        CommentFeedItem pair = FeedWrapperUtils.findWrapper(items, comp);
        if (pair != null) {

            updated = true;

            items.remove(pair);

            boolean removing = false;
            for (Iterator<CommentRow> it = rows.iterator(); it.hasNext(); ) {

                CommentRow row = it.next();
                if (row instanceof CommentItemRow && ((CommentItemRow) row).getFeedItem() == pair) {
                    it.remove();
                    removing = true;
                }

                // 移除之后面的Footer
                if (removing && row instanceof FeedFooterRow) {
                    it.remove();
                    break;
                }
            }
        }

        return updated;
    }

    private boolean removeTaskComment(List<CommentFeedItem> items, TaskQueueManager.TaskInfo task) {

        // Removes nothing. It applies ErrorCodeUpdater(0) to the item whose seq equals task.seq
        // and returns updateWrapper's result; a null task or empty seq gives false.
        return task != null && !TextUtils.isEmpty(task.seq)
                && FeedWrapperUtils.updateWrapper(items, new SeqFinder(task.seq), new ErrorCodeUpdater(0));
    }



    private boolean isPostRequest(JceStruct request) {
        return request instanceof PostCommentMsgRequest;
    }

    private void reloadPage() {
        // Builds a page with no new items and the current hasMore, and sends it to listeners with
        // code 0 and the flag false.
        DataPage<CommentFeedItem> currentData = createPage(false, hasMore, null, null);
        notifyListeners(this, 0, false, currentData);
    }

    private class DetailTaskListener extends CommentTaskListener {

        @Override
        protected void onPostQueued(TaskQueueManager.TaskInfo task, PostCommentMsgRequest request) {

            // Locks the model itself, the monitor reset also holds, so these edits never
            // interleave with a reset.
            synchronized (FeedDetailModel.this) {

                if (mergePendingPosts(comments, items, Collections.singletonList(task))) {
                    reloadPage();
                }
            }
        }

        @Override
        protected void onPostUpdated(TaskQueueManager.TaskInfo task, PostCommentMsgRequest request) {

            synchronized (FeedDetailModel.this) {

                // Reached for canceled tasks; the row is removed only once the task reports
                // finished.
                if (task.finished && removeCommentById(comments, items, task.seq)) {
                    reloadPage();
                }
            }
        }

        @Override
        protected void onPostRemoved(TaskQueueManager.TaskInfo task, PostCommentMsgRequest request) {

            synchronized (FeedDetailModel.this) {
                // Reached for failed tasks.
                if (removeTaskComment(items, task)) {
                    reloadPage();
                }
            }
        }

        /**
         * Success needs no row change here; onPostFinished updates the item from the response.
         */
        @Override
        protected void onPostCleared(TaskQueueManager.TaskInfo task, PostCommentMsgRequest request) {

        }

        @Override
        protected void onPostFinished(int error, PostCommentMsgRequest request, PostCommentMsgResponse response, TaskQueueManager.TaskResult result) {

            if (result != null && !TextUtils.isEmpty(result.seq)) {
                synchronized (FeedDetailModel.this) {
                    if (error == 0) {
                        // A transport success with no response becomes error -862, so the
                        // ErrorCodeUpdater branch runs; otherwise the server's own code decides.
                        error = response == null ? -862 : response.errCode;
                    }

                    WrapperUpdater comp = error == 0 ?
                            new PostCommentFeedUpdater(response)
                            : new ErrorCodeUpdater(error);
                    if (FeedWrapperUtils.updateWrapper(
                            items, new SeqFinder(result.seq), comp)) {
                        reloadPage();
                    }
                }
            }
        }


        @Override
        protected void onDeleteQueued(TaskQueueManager.TaskInfo task, MsgDeleteRequest request) {

            synchronized (FeedDetailModel.this) {
                // Queuing a delete removes the matching item at once, before the server answers; a
                // null request or blank feed id changes nothing.
                if (request != null && removeRepliesOf(comments, items, request.feedId)) {
                    reloadPage();
                }
            }
        }
    }
}
