/*
 * Shows tag suggestions for a search keyword, each row holding the tag text, with keyword matches
 * colored, and its attr line underneath. loadTags asks an internal VideoTagsSmartModel for tags,
 * and because the constructor registers this adapter as the model's listener, results come back
 * through onDataLoaded, which swaps in the new list and refreshes. The text to highlight is set
 * separately through setKeyword, and row clicks go to an OnTagClickListener with the clicked
 * LHTagInfo.
 */
package com.tencent.moka.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.model.VideoTagsSmartModel;
import com.tencent.moka.protocol.jce.LHTagInfo;
import com.tencent.moka.protocol.jce.LHVideoTagsSmartResponse;
import com.tencent.moka.view.recycler.BaseItemAdapter;
import com.tencent.qqlive.data.DataLoader;

import java.util.ArrayList;

public class SmartTagAdapter extends BaseItemAdapter implements DataLoader.LoadListener {
    private ArrayList<LHTagInfo> tags;
    /**
     * Created with the adapter and registered to it in the constructor, so each adapter has its
     * own loader.
     */
    private VideoTagsSmartModel tagLoader = new VideoTagsSmartModel();
    /**
     * Used only for highlighting in bindDataViewHolder; it is not the query that loadTags sends.
     */
    private String keyword;
    private OnTagClickListener listener;

    public void setKeyword(String keywrod) {
        this.keyword = keywrod;
    }

    public void setListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    public SmartTagAdapter() {
        tagLoader.addListener(this);
    }

    public void loadTags(String keywrods) {
        tagLoader.fetchVideoTagsSmart(keywrods);
    }

    @Override
    public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        return new TagViewHolder(LayoutInflater.from(MokaApplication.getInstance()).inflate(R.layout.layout_search_smart_tag_item, parent, false));
    }

    @Override
    public void bindDataViewHolder(RecyclerView.ViewHolder holder, final int position) {
        TagViewHolder viewHolder = (TagViewHolder) holder;
        String text = tags.get(position).text;

        // String.replace wraps every occurrence, so with keyword "car" the text "red car" becomes
        // "red <font color='#f9285e'>car</font>", which Html.fromHtml turns into a colored span;
        // any other markup in the tag text is parsed as well.
        if (text.contains(keyword)) {
            Spanned span = Html.fromHtml(text.replace(keyword, "<font color='#f9285e'>" + keyword + "</font>"));
            viewHolder.textView.setText(span);
        } else {
            viewHolder.textView.setText(text);
        }
        viewHolder.subTextView.setText(tags.get(position).attr);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    // Looks up the tag at click time, using the position captured when the row was
                    // bound.
                    listener.onTagClicked(tags.get(position));
                }
            }
        });
    }

    @Override
    public int getDataCount() {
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
        return tags == null ? 0 : tags.size();
    }

    @Override
    public void onDataLoaded(DataLoader dataLoader, int requestType, boolean isSuccess, Object data) {
        // isSuccess is not checked: any LHVideoTagsSmartResponse replaces the list wholesale, and
        // any other data leaves the current tags as they are.
        if(data instanceof LHVideoTagsSmartResponse) {
            LHVideoTagsSmartResponse response = (LHVideoTagsSmartResponse) data;
            tags = response.taginfo;
            notifyDataSetChanged();
        }
    }

    public interface OnTagClickListener {
        void onTagClicked(LHTagInfo keyword);
    }

    class TagViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        TextView subTextView;

        public TagViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.text);
            subTextView = (TextView) itemView.findViewById(R.id.sub_text);
        }
    }
}
