/*
 * Base RecyclerView adapter that keeps its own list of ShareIcon items and gives subclasses title
 * and icon lookups that accept null.
 */
package com.tencent.moka.share.ui;

import android.support.v7.widget.RecyclerView;

import com.tencent.moka.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享图标Adapter基类
 */
public abstract class ShareIconAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected List<ShareIcon> items = new ArrayList<>();

    public void setItems(List<ShareIcon> items) {
        // A null list is ignored and the current items stay. Otherwise the entries are copied into
        // the adapter's own list and a full refresh follows.
        if(items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public ShareIcon getItem(int position) {
        return AppUtils.getOrNull(items, position);
    }

    protected String getItemTitle(ShareIcon item) {
        // A null item or a null name gives an empty title; a null item also gives icon 0.
        String title = item == null ? "" :
                (item.getName() == null ? "" : item.getName());

       return  title;
    }

    protected int getItemIconRes(ShareIcon item) {
        return item == null ? 0 : item.getIconRes();
    }

    @Override
    public final int getItemCount() {
        return AppUtils.size(items);
    }
}
