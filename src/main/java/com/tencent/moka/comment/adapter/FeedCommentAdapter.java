/*
 * Comment adapter fed by a CoralFeedModel built from a page key, a vid and a cache flag. The
 * constructor registers it as the model's load listener, and collectPlayKeys unregisters it.
 * startLoading reads the cache asynchronously and stopLoading asks the model for its next page
 * through loadMore.
 */
package com.tencent.moka.comment.adapter;

import com.tencent.moka.comment.model.CoralFeedModel;
import com.tencent.moka.protocol.jce.ONALHFeedItem;
import com.tencent.qqlive.comment.model.CommentRow;
import com.tencent.qqlive.data.DataLoader;
import com.tencent.qqlive.data.DataPage;

import java.util.List;

public class FeedCommentAdapter extends BaseCommentAdapter implements DataLoader.LoadListener<DataPage<CommentRow>> {
    private CoralFeedModel model;

    public FeedCommentAdapter(String commentPageKey, String vid, boolean hasCache) {
        super();

        model = new CoralFeedModel(commentPageKey, vid, hasCache);
        model.addListener(this);
    }

    public void startLoading() {
        model.loadCacheAsync();
    }

    public void stopLoading() {
        model.loadMore();
    }

    public ONALHFeedItem getFeedItem() {
        return model.getFeedItem();
    }

    @Override
    public void collectPlayKeys() {
        super.collectPlayKeys();
        model.removeListener(this);
    }

    @Override
    public void onResult(DataLoader loader, int command, boolean succeeded, DataPage<CommentRow> result) {
        // Only command 0 replaces the rows from the model; other commands leave the rows as they
        // are but still reach the callback.
        if (command == 0) {
            List<CommentRow> items = model.getComments();
            dataAdapter.setItems(items);
            notifyDataChanged();
        }


        if (callback != null) {
            // The empty flag is taken after any replacement above, and result must be non-null
            // whenever a callback is set.
            callback.onStateChanged(command, result.isFromCache(), result.hasMore(), getDataCount() == 0);
        }
    }
}
