/*
 * Base for comment lists inside a play adapter. Each data-row call is delegated to a
 * CommentAdapter built from the CommentViewFactory singleton, while this class supplies fixed
 * header and footer view types. Subclasses load items into dataAdapter and report load state
 * through callback. collectPlayKeys clears that callback, and @CallSuper requires overrides that
 * detach more to call it.
 */
package com.tencent.moka.comment.adapter;

import android.support.annotation.CallSuper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.tencent.moka.component.comment.CommentViewFactory;
import com.tencent.moka.player.viewplay.BasePlayAdapter;
import com.tencent.moka.utils.UtilCallbacks;
import com.tencent.qqlive.comment.adapter.CommentAdapter;
import com.tencent.qqlive.comment.model.FeedListener;
import com.tencent.qqlive.comment.view.ReplyListener;

public abstract class BaseCommentAdapter extends BasePlayAdapter {

    /**
     * Shared with subclasses, which replace its items when a load finishes.
     */
    protected CommentAdapter dataAdapter = new CommentAdapter(CommentViewFactory.getInstance());

    protected UtilCallbacks.StateListener callback;

    protected BaseCommentAdapter() {
        super();
    }

    public void addDataListener(FeedListener listener) {
        dataAdapter.setFeedOperator(listener);
    }

    public void setCallback(UtilCallbacks.StateListener callback) {
        this.callback = callback;
    }

    public void addViewListener(ReplyListener listener) {
        dataAdapter.setReplyListener(listener);
    }

    /**
     * Clearing callback stops later load results from reaching the state listener.
     */
    @CallSuper
    public void collectPlayKeys() {
        callback = null;
    }

    @Override
    public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        return dataAdapter.createItemViewHolder(parent, viewType);
    }

    @Override
    public void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder must be the CommentViewHolder made by createDataViewHolder, or the cast
        // throws a ClassCastException.
        dataAdapter.bindViewHolder((CommentAdapter.CommentViewHolder) holder, position);
    }

    @Override
    public int getDataCount() {
        return dataAdapter.getItemCount();
    }

    @Override
    public int getDataViewType(int position) {
        return dataAdapter.getItemViewType(position);
    }

    @Override
    public int getHeaderViewType() {
        return 100;
    }

    @Override
    public int getFooterViewType() {
        return 101;
    }

    /**
     * Counts data rows only, the same value as getDataCount.
     */
    @Override
    public int getItemCount2() {
        return getDataCount();
    }

    @Override
    public Object getItem(int position) {
        return dataAdapter.getItem(position);
    }
}
