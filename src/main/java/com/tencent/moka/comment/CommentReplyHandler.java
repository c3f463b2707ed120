/*
 * Listener that turns feed events into actions. Adding a primary feed or comment opens a reply
 * dialog, and removing one drops its data key from the shared FeedCommandQueue. Updates report the
 * feed id, and clicks delete the item, both through the FeedCommandModel singleton. The activity
 * is held weakly and its fragment manager is looked up only when a dialog is shown. Each dialog
 * receives the PublishListener set at the time of the event, which may still be null if
 * setListener hasn't been called.
 */
package com.tencent.moka.comment;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.tencent.moka.comment.feed.FeedReplyDialog;
import com.tencent.moka.comment.model.FeedCommandModel;
import com.tencent.moka.helper.FeedCommandQueue;
import com.tencent.moka.protocol.jce.CircleCommentFeed;
import com.tencent.moka.protocol.jce.CirclePrimaryFeed;
import com.tencent.moka.publish.ui.PublishListener;
import com.tencent.qqlive.comment.model.CommentFeedBase;
import com.tencent.qqlive.comment.model.CommentFeedItem;
import com.tencent.qqlive.comment.model.FeedListener;
import com.tencent.qqlive.comment.model.PrimaryFeedItem;

import java.lang.ref.WeakReference;

public class CommentReplyHandler implements FeedListener {

    /**
     * Weak, so the handler doesn't keep the activity from being collected.
     */
    private WeakReference<FragmentActivity> activityRef;
    private PublishListener listener;

    public CommentReplyHandler(FragmentActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }


    public void setListener(PublishListener listener) {
        this.listener = listener;
    }

    /**
     * Passes primary.feedId as both of the id arguments, where onCommentAdded passes the feed id
     * and its rootCommentId. A null item or a null inner feed returns without opening a dialog.
     */
    @Override
    public void onFeedAdded(PrimaryFeedItem primaryFeed) {

        if (primaryFeed == null) return;
        CirclePrimaryFeed primary = primaryFeed.getPrimaryFeed();
        if (primary != null) {
            FeedReplyDialog.showReplyDialog(
                    primary.user,
                    false,
                    primary.feedId,
                    primary.feedId,
                    primaryFeed.getRootId(),
                    primary.dataKey,
                    true,
                    listener,
                    getFragmentManager(),
                    "tag_reply_primary");
        }

    }

    @Override
    public void onCommentAdded(CommentFeedItem comment) {
        if (comment == null) return;
        CircleCommentFeed feed = comment.getFeed();
        if (feed != null) {
            FeedReplyDialog.showReplyDialog(
                    feed.userInfo,
                    true,
                    feed.feedId,
                    feed.rootCommentId,
                    comment.getRootId(),
                    feed.dataKey,
                    true,
                    listener,
                    getFragmentManager(),
                    "tag_reply_comment");
        }

    }

    @Override
    public void onFeedRemoved(String dataKey) {
        FeedCommandQueue.getFeedCommandQueue().removeFeed(dataKey);
    }

    @Override
    public void onFeedUpdated(PrimaryFeedItem feedItem) {
        logComment(feedItem);
    }

    @Override
    public void onCommentUpdated(CommentFeedItem feedItem) {
        logComment(feedItem);
    }

    /**
     * Reports the feed id with 0 and two empty strings; feedItem must be non-null, since it is
     * dereferenced without a check.
     */
    private void logComment(CommentFeedBase feedItem) {
        FeedCommandModel.getInstance().reportFeed(feedItem.getFeedId(), 0, "", "");
    }

    @Override
    public void onFeedClicked(PrimaryFeedItem feedItem) {
        removeComment(feedItem);
    }

    @Override
    public void onCommentClicked(CommentFeedItem feedItem) {
        removeComment(feedItem);
    }

    private void removeComment(CommentFeedBase commentInfo) {
        FeedCommandModel.getInstance().deleteCommentFeed(commentInfo);
    }

    private FragmentActivity getActivity() {
        return activityRef.get();
    }

    /**
     * get() returns null once the activity is gone, and this line then throws a
     * NullPointerException. Call it only while the activity is alive.
     */
    private FragmentManager getFragmentManager() {
        return getActivity().getSupportFragmentManager();
    }

}
