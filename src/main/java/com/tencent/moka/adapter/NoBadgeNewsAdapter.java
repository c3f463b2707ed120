/*
 * Variant of the news search adapter that drops the first mark label with position 1 before labels
 * are shown and adds 13dp of bottom padding to every row.
 */
package com.tencent.moka.adapter;

import android.support.v7.widget.RecyclerView;

import com.tencent.moka.protocol.jce.MarkLabel;
import com.tencent.moka.protocol.jce.Poster;
import com.tencent.moka.utils.AppUIUtils;

import java.util.Iterator;

public class NoBadgeNewsAdapter extends NewsSearchAdapter {

    @Override
    protected void bindLabels(NewsViewHolder holder, Poster poster) {
        // The label is removed from the poster's own list, so the removal stays in place for later
        // binds of that poster.
        for (Iterator<MarkLabel> iterator = poster.markLabelList.iterator(); iterator.hasNext();) {
            MarkLabel label = iterator.next();
            if (label.position == 1) {
                iterator.remove();
                break;
            }
        }
        super.bindLabels(holder, poster);
    }

    @Override
    public void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.bindDataViewHolder(holder, position);
        holder.itemView.setPadding(0, 0, 0, AppUIUtils.dpToPx(13.0F));
    }
}
