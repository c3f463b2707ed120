/*
 * Adapter that shows a flat list of keyword chips, each inflated from the search keyword layout
 * into a RoundRectTextView. Rows come from either a list of KeywordItem objects or a plain string
 * list, and the object list takes priority whenever it is non-null. For plain strings, a click
 * reports the keyword together with this adapter's itemType to the shared OnKeywordClickListener,
 * so one listener can serve several instances. An optional prefix and any set text and background
 * colours are applied on every bind.
 */
package com.tencent.moka.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.moka.R;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.utils.ColorUtils;
import com.tencent.moka.view.RoundRectTextView;

import java.util.LinkedList;

public class KeywordAdapter extends RecyclerView.Adapter {

    private LinkedList<KeywordItem> items;
    private LinkedList<String> plainItems;
    private KeywordItem.OnKeywordClickListener itemClickListener;
    /**
     * Passed back unchanged with every plain-keyword click so the listener can tell which list the
     * keyword came from.
     */
    private int itemType;
    private String backgroundColor;
    private String textColor;
    private String prefix;
    private View.OnTouchListener touchListener;

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setItemClickListener(KeywordItem.OnKeywordClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the application context and with attachToRoot false, because RecyclerView
        // adds the item view to the parent itself.
        View view = LayoutInflater.from(MokaApplication.getInstance()).inflate(R.layout.layout_search_key_word_item, parent, false);
        return new KeywordViewHolder(view);
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setBackgroundColor(String color) {
        this.backgroundColor = color;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        KeywordViewHolder viewHolder = (KeywordViewHolder) holder;
        if (items != null) {
            // A non-empty prefix is joined directly to the keyword, so prefix "#" and keyword
            // "cat" show "#cat".
            if (!TextUtils.isEmpty(prefix)) {
                viewHolder.textView.setText(prefix + items.get(position).text);

            } else {
                viewHolder.textView.setText(items.get(position).text);
            }
            if (items.get(position).clickListener != null) {
                viewHolder.itemView.setOnClickListener(items.get(position).clickListener);
            }
        } else {
            if (!TextUtils.isEmpty(prefix)) {
                viewHolder.textView.setText(prefix + plainItems.get(position));

            } else {
                viewHolder.textView.setText(plainItems.get(position));
            }
            // The plain-item click listener is reassigned on every bind, so a recycled holder
            // reports the keyword at its new position.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onKeywordClick(plainItems.get(position), itemType);
                    }
                }
            });

            if (touchListener != null) {
                viewHolder.itemView.setOnTouchListener(touchListener);
            }
        }
        // 设置文字颜色
        if (!TextUtils.isEmpty(textColor)) {
            viewHolder.textView.setTextColor(ColorUtils.parseColor(textColor));
        }
        // 设置背景颜色
        if (!TextUtils.isEmpty(backgroundColor)) {
            viewHolder.textView.setBackgroundColor(ColorUtils.parseColor(backgroundColor));
        }
    }

    @Override
    public int getItemCount() {
        int cnt = 0;
        // The object list wins when present; otherwise the plain list's size is used, and with
        // neither list set the count is 0.
        if (items != null) {
            cnt = items == null ? 0 : items.size();
        } else if (plainItems != null) {
            cnt = plainItems.size();
        }
        return cnt;
    }

    public void setPlainItems(LinkedList<String> items) {
        // Keeps a reference to the caller's list, so later changes to that list show up at the
        // next notify.
        this.plainItems = items;
        notifyDataSetChanged();
    }

    class KeywordViewHolder extends RecyclerView.ViewHolder {

        RoundRectTextView textView;

        public KeywordViewHolder(View itemView) {
            super(itemView);
            this.textView = (RoundRectTextView) itemView.findViewById(R.id.key_word);
        }
    }

    /**
     * Keyword entry with its own optional click handler, which onBindViewHolder attaches in place
     * of the adapter-wide keyword listener.
     */
    public static class KeywordItem {
        public String text;
        View.OnClickListener clickListener;

        public interface OnKeywordClickListener {
            void onKeywordClick(String keyword, int itemType);
        }
    }
}
