/*
 * Keeps a flat list of comment display rows next to the paged items of a PagedLoader. Each page
 * that createPage builds carries rows made by the subclass in buildComments. onItemsChanged folds
 * those rows into comments: it replaces the list when the page came from cache and appends
 * otherwise. reset clears the rows and both id sets together with the loader state.
 */
package com.tencent.moka.comment.model;

import android.support.annotation.CallSuper;

import com.tencent.moka.paging.PagedLoader;
import com.tencent.qqlive.comment.model.CommentRow;
import com.tencent.qqlive.data.DataPage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public abstract class CommentListModel<DataType> extends PagedLoader<DataType> {

    protected List<CommentRow> comments = new ArrayList<>();
    /**
     * Cleared by reset together with knownKeys; nothing else in this class reads or writes them.
     */
    protected HashSet<String> knownIds = new HashSet<>();
    protected HashSet<String> knownKeys = new HashSet<>();

    @Override
    protected boolean shouldPrefetch() {
        return true;
    }

    @CallSuper
    @Override
    public synchronized void reset() {
        super.reset();
        comments.clear();
        knownIds.clear();
        knownKeys.clear();
    }

    public List<CommentRow> getComments() {
        // Returns a snapshot, so later changes to comments do not show up in it.
        return new ArrayList<>(comments);
    }

    @Override
    protected DataPage<DataType> createPage(boolean fromCache, boolean hasMore, ArrayList<DataType> items, Object data) {

        // The first boolean is passed straight through as the first argument of buildComments.
        return new CommentListResult<>(fromCache, hasMore, items, buildComments(fromCache, items, data));
    }

    @Override
    protected void onItemsChanged(DataPage<DataType> page) {

        // A cached page starts a fresh row list, so rows from an earlier load are not kept twice.
        if (page.isFromCache()) {

            // 清空评论数据
            comments.clear();
        }

        comments.addAll(((CommentListResult)page).getComments());
    }

    protected abstract List<CommentRow> buildComments(boolean fromCache, List<DataType> items, Object data);

    public static class CommentListResult<DataType> extends DataPage<DataType> {

        List<CommentRow> comments;

        public CommentListResult(boolean fromCache, boolean hasMore, List<DataType> items, List<CommentRow> rows) {
            super(fromCache, hasMore, items);
            comments = rows;
        }

        public List<CommentRow> getComments() {
            return comments;
        }
    }
}
