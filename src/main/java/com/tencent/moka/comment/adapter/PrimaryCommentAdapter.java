/*
 * Comment adapter backed by a FeedDetailModel for one data key. The constructor registers it as
 * the model's load listener, and collectPlayKeys removes it. startLoading only calls
 * ensureCacheHolder, and stopLoading requests more through loadMore. Results arrive in onResult,
 * which works the same way as in FeedCommentAdapter.
 */
package com.tencent.moka.comment.adapter;

import com.tencent.moka.comment.model.FeedDetailModel;
import com.tencent.qqlive.comment.model.CommentRow;
import com.tencent.qqlive.comment.model.PrimaryFeedItem;
import com.tencent.qqlive.data.DataLoader;
import com.tencent.qqlive.data.DataPage;

import java.util.List;

public class PrimaryCommentAdapter extends BaseCommentAdapter implements DataLoader.LoadListener<DataPage<CommentRow>> {
    private FeedDetailModel model;

    public PrimaryCommentAdapter(String dataKey) {
        super();
        model = new FeedDetailModel(dataKey);
        model.addListener(this);
    }

    public void startLoading() {
        model.ensureCacheHolder();
    }

    public void stopLoading() {
        model.loadMore();
    }

    public PrimaryFeedItem getCurrentInfo() {
        return model.getFeedInfo();
    }

    @Override
    public void collectPlayKeys() {
        super.collectPlayKeys();
        model.removeListener(this);
    }

    @Override
    public void onResult(DataLoader loader, int command, boolean succeeded, DataPage<CommentRow> result) {
        // Command 0 swaps in the model's current comments; every result, including failures, is
        // then passed to the callback.
        if (command == 0) {
            List<CommentRow> items = model.getComments();
            dataAdapter.setItems(items);
            notifyDataChanged();
        }

        if (callback != null) {
            callback.onStateChanged(command, result.isFromCache(), result.hasMore(), getDataCount() == 0);
        }
    }
}
