/*
 * Recycler adapter that shows one user's relation list, loaded page by page by a
 * RelationListModel. The constructor registers the adapter as the model's listener; refresh,
 * loadMore and release only forward to the model. Each page result lands in onResult, which
 * replaces the list when the page comes from cache and appends to it otherwise, then passes error,
 * cache, more-data and empty flags to the optional state listener. Rows with user info use
 * relation item views; any other row gets a view with the no-more text.
 */
package com.tencent.moka.relation;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.moka.R;
import com.tencent.moka.model.RelationListModel;
import com.tencent.moka.onaview.local.NoMoreView;
import com.tencent.moka.protocol.jce.MKRelationUI;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.UtilCallbacks;
import com.tencent.moka.view.recycler.BaseItemAdapter;
import com.tencent.moka.view.user.RelationshipItemView;
import com.tencent.qqlive.data.DataLoader;
import com.tencent.qqlive.data.DataPage;

import java.util.ArrayList;
import java.util.List;

public class RelationListAdapter extends BaseItemAdapter implements DataLoader.LoadListener<DataPage<MKRelationUI>>
{
    //================================================================================
    // Member Field:
    //================================================================================

    private RelationListModel loader;
    /**
     * The rows backing the adapter, in load order; only onResult changes it.
     */
    private ArrayList<MKRelationUI> relations = new ArrayList<>();
    private UtilCallbacks.StateListener listener;

    //================================================================================
    // Init Method:
    //================================================================================

    public RelationListAdapter(long userId, int requestType)
    {
        // The model is built for this user and request type, and the adapter subscribes to its
        // results straight away.
        loader = new RelationListModel(userId, requestType, true);
        loader.addListener(this);
    }

    //================================================================================
    // Public Method:
    //================================================================================

    public void setListener(UtilCallbacks.StateListener listener)
    {
        this.listener = listener;
    }

    public void refresh()
    {
        // A refresh asks the model for its cache holder; the resulting page arrives through
        // onResult.
        loader.ensureCacheHolder();
    }

    public void loadMore()
    {
        loader.loadMore();
    }

    public void release()
    {
        loader.releaseCache();
    }

    //================================================================================
    // Implement Method:
    //================================================================================

    @Override
    public void onResult(DataLoader dataLoader, int errorCode, boolean isLoadMore, DataPage<MKRelationUI> data)
    {
        // Failed or empty results leave the rows untouched but still notify the listener below.
        if (errorCode == 0 && data != null)
        {
            // A cached page starts the list over, so a refresh does not stack rows on top of the
            // old ones.
            if (data.isFromCache()) relations.clear();

            int startPos = relations.size();
            List<MKRelationUI> addItems = data.getItems();
            if (addItems != null) relations.addAll(addItems);
            // With 20 rows and a page of 10, startPos is 20 and the 10 rows from index 20 are
            // notified; a page without items notifies a count of 0.
            notifyItemRangeChanged2(startPos, addItems != null ? addItems.size() : 0);
        }

        if (null != listener)
        {
            // The second flag is true when there is no data or it came from cache, hasMore is
            // false without data, and the last flag reports an empty list.
            listener.onStateChanged(errorCode,
                                    null == data || data.isFromCache(),
                                    null != data && data.hasMore(),
                                    relations.size() == 0);
        }
    }

    //================================================================================
    // Override Method:
    //================================================================================

    @Override
    public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int dataType)
    {
        Context context = parent.getContext();

        ViewGroup view;
        switch (dataType)
        {
            case 0: view = new RelationshipItemView(context); break;
            // Any type other than 0 gets a no-more view.
            default: view = new NoMoreView(context); break;
        }
        return new RelationViewHolder(view, dataType);
    }

    @Override
    public void bindDataViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        MKRelationUI relation = getItemAt(position);
        ((RelationViewHolder)holder).bind(relation);
    }

    @Override
    public int getDataCount()
    {
        return relations.size();
    }

    @Override
    public int getDataViewType(int position)
    {
        MKRelationUI relation = getItemAt(position);
        // Rows missing a relation or its user info are typed 1 and render as the no-more view.
        return relation != null && relation.userInfo != null ? 0 : 1;
    }

    @Override
    public int getHeaderViewType()
    {
        return -1;
    }

    @Override
    public int getFooterViewType()
    {
        return -1;
    }

    //================================================================================
    // Logic Method:
    //================================================================================

    private MKRelationUI getItemAt(int position)
    {
        // Positions outside the list give null instead of throwing.
        if (position >= 0 && position < relations.size())
        {
            return relations.get(position);
        }
        return null;
    }

    //================================================================================
    // Inner Class:
    //================================================================================

    private class RelationViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Only one of the two view fields is set, chosen by viewType.
         */
        private RelationshipItemView itemView;
        private NoMoreView noMoreView;
        private int viewType;

        private RelationViewHolder(View root, int viewType)
        {
            super(root);

            this.viewType = viewType;
            if (viewType == 0) itemView = (RelationshipItemView) root;
            else noMoreView = (NoMoreView) root;
        }

        private void bind(MKRelationUI model)
        {
            // A relation row with a null model keeps its old content.
            if (viewType == 0 && itemView != null)
            {
                if (model != null)
                {
                    itemView.setData(model);
                }
            }
            else if (noMoreView != null)
            {
                NoMoreView.NoMoreData data = new NoMoreView.NoMoreData();
                data.text = AppUtils.getStringSafe(R.string.relationship_no_more);
                noMoreView.setData(data);
            }
        }
    }
}
