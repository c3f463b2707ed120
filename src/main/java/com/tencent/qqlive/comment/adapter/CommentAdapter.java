/*
 * Shows a list of CommentRow items in a RecyclerView. Each row's view type picks the view that the
 * ViewFactory builds, and binding hands that view its listeners, its row data and the feed
 * operator. The adapter owns its own list, which is filled only through setItems; that method
 * copies the given rows and redraws everything. Listeners set through the setters reach only views
 * bound after the call, because they are handed out in bindViewHolder.
 */
package com.tencent.qqlive.comment.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qqlive.comment.model.CommentRow;
import com.tencent.qqlive.comment.model.FeedListener;
import com.tencent.qqlive.comment.view.CommentListenerHost;
import com.tencent.qqlive.comment.view.CommentMarker;
import com.tencent.qqlive.comment.view.CommentView;
import com.tencent.qqlive.comment.view.ReplyListener;
import com.tencent.qqlive.comment.view.ReplyListenerHost;
import com.tencent.qqlive.comment.view.ViewFactory;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter {

    /**
     * Adapter-owned copy of the rows; position i here is adapter position i.
     */
    protected List<CommentRow> items;
    private CommentMarker itemListener;
    private ReplyListener replyListener;
    private FeedListener feedOperator;
    private ViewFactory viewFactory;


    public CommentAdapter(@NonNull ViewFactory viewFactory) {
        this.viewFactory = viewFactory;
        items = new ArrayList<>();
    }

    /**
     * Clears and then copies, so later changes to the caller's list don't show until the next
     * call. A null list throws NullPointerException after the old rows are already cleared.
     */
    public void setItems(List<CommentRow> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public CommentRow getItem(int position) {
        return items.get(position);
    }

    public void setFeedOperator(FeedListener operator) {
        feedOperator = operator;
    }

    public void setReplyListener(ReplyListener replyListener) {
        this.replyListener = replyListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public CommentViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // viewType is the value getItemViewType took from the row at that position, so the factory
        // must build a view for every type a row can report.
        CommentView itemView = viewFactory.createView(parent.getContext(), viewType);
        return new CommentViewHolder(itemView);
    }

    /**
     * A view gets only the listener interfaces it implements, while the row data and the feed
     * operator go to every view.
     */
    public void bindViewHolder(CommentViewHolder holder, int position) {
        CommentView itemView = holder.itemView;

        if (itemView instanceof CommentListenerHost) {
            ((CommentListenerHost) itemView).setCommentListener(itemListener);
        }

        if (itemView instanceof ReplyListenerHost) {
            ((ReplyListenerHost) itemView).setOnReplyListener(replyListener);
        }

        itemView.setData(items.get(position));
        itemView.setFeedOperator(feedOperator);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((CommentViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    public static class CommentViewHolder extends RecyclerView.ViewHolder {
        public final CommentView itemView;

        public CommentViewHolder(CommentView view) {
            // The CommentView must also be an android View, or this cast throws
            // ClassCastException; the typed field and ViewHolder.itemView then point to the same
            // object.
            super((View) view);
            itemView = view;
        }
    }

}
