/*
 * Shows a list of keyword strings in a RecyclerView, one TextView row per entry, with no header or
 * footer. The caller supplies the list through setKeywords and a click callback through
 * setListener, and each bound row forwards its keyword to that callback.
 */
package com.tencent.moka.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.view.recycler.BaseItemAdapter;

import java.util.ArrayList;

public class KeywordAdapter2 extends BaseItemAdapter {
    /**
     * Held by reference, not copied; null counts as an empty list.
     */
    private ArrayList<String> keywords;
    private KeywordAdapter.KeywordItem.OnKeywordClickListener listener;

    public void setListener(KeywordAdapter.KeywordItem.OnKeywordClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the application context, and passes attachToRoot false so RecyclerView
        // adds the view itself while the parent still provides layout params.
        return new KeywordViewHolder(LayoutInflater.from(MokaApplication.getInstance()).inflate(R.layout.layout_search_smart_key_word_item, parent, false));
    }

    @Override
    public void bindDataViewHolder(RecyclerView.ViewHolder holder, final int position) {
        KeywordViewHolder viewHolder = (KeywordViewHolder) holder;
        // Captured as a final local so the click handler reports the text this row showed when it
        // was bound.
        final String keyword = keywords.get(position);

        viewHolder.keywordView.setText(keyword);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still gets clicks;
                // the second argument is always 2.
                if (listener != null) {
                    listener.onKeywordClick(keyword, 2);
                }
            }
        });
    }

    @Override
    public int getDataCount() {
        // Same as getItemCount: 0 when no list has been set.
        return getItemCount();
    }

    @Override
    public int getDataViewType(int position) {
        return 0;
    }

    @Override
    public int getHeaderViewType() {
        return -1;
    }

    @Override
    public int getFooterViewType() {
        return -1;
    }

    @Override
    public int getItemCount() {
        return keywords == null ? 0 : keywords.size();
    }

    class KeywordViewHolder extends RecyclerView.ViewHolder {
        TextView keywordView;

        public KeywordViewHolder(View itemView) {
            super(itemView);
            keywordView = (TextView) itemView.findViewById(R.id.key_word);
        }
    }

    /**
     * Sends no notification, so the caller must trigger a refresh for RecyclerView to show the new
     * list.
     */
    public void setKeywords(ArrayList<String> keywords) {
        this.keywords = keywords;
    }
}
