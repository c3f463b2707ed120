/*
 * Adapter for the search start page, showing up to four rows: a history title and history
 * keywords, then a hot-search title and hot keywords, with the history pair left out while history
 * is empty. Each keyword row hosts its own RecyclerView, driven by a KeywordAdapter that shares
 * this class's history or hot string list and laid out by a wrapping ExpandFlexBoxLayoutManager.
 * Hot keywords arrive from SearchRankModel through onDataLoaded, while history grows through
 * addHistory and is emptied by the title's clear button. The layout managers report line counts to
 * onItemCountChanged, which sets each keyword area's minimum height.
 */
package com.tencent.moka.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.flexbox.FlexWrap;
import com.tencent.moka.R;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.model.SearchRankModel;
import com.tencent.moka.protocol.jce.RankItem;
import com.tencent.moka.protocol.jce.SearchRankResponse;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.utils.ExpandFlexBoxLayoutManager;
import com.tencent.moka.utils.MokaLog;
import com.tencent.qqlive.data.DataLoader;

import java.util.ArrayList;
import java.util.LinkedList;

public class SearchPageAdapter extends com.tencent.moka.view.recycler.BaseItemAdapter implements ExpandFlexBoxLayoutManager.ItemCountListener, DataLoader.LoadListener {

    /**
     * Row types; getDataViewType maps positions to them depending on whether history is empty.
     */
    private static final int HISTORY_TITLE_VIEW = 0;
    private static final int HISTORY_FLEX_BOX = 1;
    private static final int HOT_TITLE_VIEW = 2;
    private static final int HOT_FLEX_BOX = 3;
    final String tag = SearchPageAdapter.class.getSimpleName();

    private LinkedList<String> historyItems = new LinkedList<>();
    private LinkedList<String> hotItems = new LinkedList<>();
    /**
     * Limit shared by updateHotItems and addHistory.
     */
    public final int maxHotItems = 30;
    /**
     * With rowHeight 40dp, the history area's minimum height set from line counts never exceeds 2
     * × 40dp = 80dp.
     */
    public int historyMaxLines = 2;
    /**
     * The hot area's minimum height set from line counts never exceeds 4 × 40dp = 160dp.
     */
    public int hotMaxLines = 4;
    private int rowHeight = AppUIUtils.dpToPx(40.0F);

    private RecyclerView historyRecycler, hotRecycler;
    ExpandFlexBoxLayoutManager historyLayoutManager, hotLayoutManager;
    KeywordAdapter historyAdapter, hotAdapter;
    private SearchRankModel rankRequest;

    public void setItemClickListener(KeywordAdapter.KeywordItem.OnKeywordClickListener listener) {
        this.itemClickListener = listener;
    }

    OnClearHistoryListener clearListener;
    private KeywordAdapter.KeywordItem.OnKeywordClickListener itemClickListener;

    /**
     * Both keyword adapters are built before any row exists, so the nested recyclers can be handed
     * them when their holders are created; building the hot adapter also starts the cached ranking
     * load.
     */
    public SearchPageAdapter() {
        super();
        initHistoryAdapter();
        initHotAdapter();
    }

    private void initHistoryAdapter() {
        if (historyAdapter == null) {
            historyAdapter = new KeywordAdapter();
            historyAdapter.setItemType(102);
            historyAdapter.setPlainItems(historyItems);
        }
    }

    /**
     * This adapter registers as listener before loadCacheAsync, so the cached ranking response
     * reaches onDataLoaded.
     */
    private void initHotAdapter() {
        if (hotAdapter == null) {
            hotAdapter = new KeywordAdapter();
            hotAdapter.setItemType(101);
            hotAdapter.setPlainItems(hotItems);
        }
        rankRequest = new SearchRankModel();
        rankRequest.addListener(this);
        rankRequest.loadCacheAsync();
    }


    @Override
    public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        // Holders wire up their nested recyclers in their own constructors; an unknown type
        // returns null.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case HISTORY_TITLE_VIEW:
                View view = LayoutInflater.from(MokaApplication.getInstance()).inflate(R.layout.layout_search_history_title_view, parent, false);
                holder = new HistoryTitleViewHolder(view);
                break;
            case HISTORY_FLEX_BOX:
                view = LayoutInflater.from(MokaApplication.getInstance()).inflate(R.layout.layout_search_flex_items_view, parent, false);
                holder = new HistoryFlexViewHolder(view);
                break;
            case HOT_TITLE_VIEW:
                view = LayoutInflater.from(MokaApplication.getInstance()).inflate(R.layout.layout_search_hot_title_view, parent, false);
                holder = new EmptyViewHolder(view);
                break;
            case HOT_FLEX_BOX:
                view = LayoutInflater.from(MokaApplication.getInstance()).inflate(R.layout.layout_search_flex_items_view, parent, false);
                holder = new HotFlexViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case HISTORY_TITLE_VIEW:
                break;
            case HISTORY_FLEX_BOX:
                break;
            case HOT_TITLE_VIEW:
                break;
            case HOT_FLEX_BOX:
                break;
        }
    }

    @Override
    public int getDataCount() {
        // Returns the same 0, 2 or 4 as getItemCount.
        return getItemCount();
    }

    @Override
    public int getDataViewType(int position) {
        // Example: with empty history and some hot keywords, rows 0 and 1 are the hot title and
        // hot keywords; with history, rows 0 to 3 run history title, history keywords, hot title,
        // hot keywords. Any other position falls back to the history title.
        if (isHistoryEmpty()) {
            switch (position) {
                case 0: {
                    return HOT_TITLE_VIEW;
                }
                case 1: {
                    return HOT_FLEX_BOX;
                }
            }
        } else {
            switch (position) {
                case 0:
                    return HISTORY_TITLE_VIEW;
                case 1: {
                    return HISTORY_FLEX_BOX;
                }
                case 2:
                    return HOT_TITLE_VIEW;
                case 3: {
                    return HOT_FLEX_BOX;
                }
            }
        }
        return HISTORY_TITLE_VIEW;
    }

    @Override
    public int getHeaderViewType() {
        return -1;
    }

    @Override
    public int getFooterViewType() {
        return -1;
    }

    /**
     * Attaches the shared hot adapter and, if one is set, the click listener; the layout manager
     * is created and configured only on the first call.
     */
    private void initHotRecycler() {
        hotRecycler.setAdapter(hotAdapter);
        if (itemClickListener != null) {
            hotAdapter.setItemClickListener(itemClickListener);
        }
        if (hotLayoutManager == null) {
            hotLayoutManager = new ExpandFlexBoxLayoutManager();
            configureFlexLayout(hotRecycler, hotLayoutManager);
        }
    }

    /**
     * Same steps as initHotRecycler, applied to the history recycler and adapter.
     */
    private void initHistoryRecycler() {
        historyRecycler.setAdapter(historyAdapter);
        if (itemClickListener != null) {
            historyAdapter.setItemClickListener(itemClickListener);
        }
        if (historyLayoutManager == null) {
            historyLayoutManager = new ExpandFlexBoxLayoutManager();
            configureFlexLayout(historyRecycler, historyLayoutManager);
        }
    }


    @Override
    public int getItemCount() {
        // Each non-empty section adds a title row and a keyword row; for example, history without
        // hot keywords gives 2, so positions 0 and 1 are the history rows.
        int count = 0;
        if (!isHistoryEmpty()) {
            count += 2;
        }
        if (!isHotEmpty()) {
            count += 2;
        }
        return count;
    }

    @Override
    public void onItemCountChanged(final ExpandFlexBoxLayoutManager expandFlexBoxLayoutManager, final int lines, int oldLines) {
        MokaLog.info(tag, "expandFlexBoxLayoutManager=" + expandFlexBoxLayoutManager + " lines=" + lines + " oldLines=" + oldLines);
        if (expandFlexBoxLayoutManager == historyLayoutManager) {
            // The height change is handed to MokaApplication.post instead of being applied inside
            // this callback.
            MokaApplication.post(new Runnable() {
                @Override
                public void run() {
                    if (lines >=0) {
                        // Example: 5 lines set 2 × 40dp = 80dp, and 0 lines set 0, so an emptied
                        // history area can shrink fully.
                        historyRecycler.setMinimumHeight((lines < historyMaxLines ? lines : historyMaxLines) * rowHeight);
                    }
                }
            });
        } else if (expandFlexBoxLayoutManager == hotLayoutManager) {
            MokaApplication.post(new Runnable() {
                @Override
                public void run() {
                    // Zero lines are ignored here, so the hot area keeps its previous minimum
                    // height; 3 lines give 3 × 40dp = 120dp.
                    if (lines > 0) {
                        hotRecycler.setMinimumHeight((lines < hotMaxLines ? lines : hotMaxLines) * rowHeight);
                    }
                }
            });
        }
    }

    @Override
    public void onDataLoaded(DataLoader loader, int LoadType, boolean hasTimeout, Object data) {
        // Only a SearchRankResponse from the ranking model is used; anything else, including null,
        // is ignored.
        if (data == null) {
            return;
        }
        if (loader instanceof SearchRankModel) {
            if (data instanceof SearchRankResponse) {
                SearchRankResponse rankResponse = (SearchRankResponse) data;
                updateHotItems(rankResponse.itemList);
                // Setting the same list again refreshes the nested adapter, and the outer notify
                // adds or removes the hot rows as the list turns non-empty or empty.
                hotAdapter.setPlainItems(hotItems);
                notifyDataSetChanged();
            }
        }
    }

    private void updateHotItems(ArrayList<RankItem> itemList) {
        // Keeps ranking order and stops once 30 titles are held; the check runs after each add, so
        // at most 30 entries remain.
        this.hotItems.clear();
        for (RankItem item : itemList) {
            this.hotItems.add(item.title);
            if (this.hotItems.size() >= maxHotItems) {
                break;
            }
        }
    }

    ////////////////////////////////////////////////////////////////////
    // Internal implementations
    ////////////////////////////////////////////////////////////////////

    private void configureFlexLayout(RecyclerView historyRecycler, ExpandFlexBoxLayoutManager expandFlexBoxLayoutManager) {
        // WRAP moves keywords that do not fit onto new lines, and setting this adapter as listener
        // is how line counts reach onItemCountChanged.
        expandFlexBoxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        expandFlexBoxLayoutManager.setAlignItems(2);
        expandFlexBoxLayoutManager.setFlexDirection(0);
        expandFlexBoxLayoutManager.setAutoMeasureEnabled(true);
        expandFlexBoxLayoutManager.setListener(this);
        historyRecycler.setLayoutManager(expandFlexBoxLayoutManager);
    }

    private boolean isHistoryEmpty() {
        return historyItems == null || historyItems.size() == 0;
    }

    private boolean isHotEmpty() {
        return hotItems == null || hotItems.size() == 0;
    }

    class HistoryTitleViewHolder extends RecyclerView.ViewHolder {
        View clearButton;

        public HistoryTitleViewHolder(View itemView) {
            super(itemView);
            clearButton = itemView.findViewById(R.id.clear_history);
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the shared list, so the nested adapter sees it empty, and the outer
                    // notify drops both history rows because getItemCount falls by 2; the listener
                    // is told afterwards.
                    historyItems.clear();
                    notifyDataSetChanged();
                    if (clearListener != null) {
                        clearListener.onClearHistory();
                    }
                }
            });
        }
    }

    class HistoryFlexViewHolder extends RecyclerView.ViewHolder {
        public HistoryFlexViewHolder(View itemView) {
            super(itemView);
            historyRecycler = (RecyclerView) itemView.findViewById(R.id.recycler_view);
            // Starts at the full 2-row height of 80dp until the layout manager reports the real
            // line count.
            historyRecycler.setMinimumHeight(historyMaxLines * rowHeight);
            initHistoryRecycler();
        }
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    class HotFlexViewHolder extends RecyclerView.ViewHolder {
        public HotFlexViewHolder(View itemView) {
            super(itemView);
            hotRecycler = (RecyclerView) itemView.findViewById(R.id.recycler_view);
            // Starts at the full 4-row height of 160dp until the layout manager reports the real
            // line count.
            hotRecycler.setMinimumHeight(hotMaxLines * rowHeight);
            initHotRecycler();
        }
    }

    /**
     * Moves an existing query to the front instead of adding a duplicate. Length is capped at
     * maxHotItems (30), dropping the oldest entry. The outer adapter is also notified when the
     * history section first appears.
     */
    public void addHistory(String q) {
        // Checked before inserting, because after the insert the list is never empty.
        boolean wasEmpty = isHistoryEmpty();
        // Matches by equals, so only an identical string is moved; for example, adding "b" to [a,
        // b, c] gives [b, a, c].
        historyItems.removeFirstOccurrence(q);
        historyItems.add(0, q);
        if (historyItems.size() > maxHotItems) {
            historyItems.removeLast();
        }
        // The nested adapter shares historyItems, so notifying it is enough while the history rows
        // already exist.
        historyAdapter.notifyDataSetChanged();
        if (wasEmpty) {
            notifyDataSetChanged();
        }

    }

    public void setClearHistoryListener(OnClearHistoryListener listener) {
        this.clearListener = listener;
    }

    /**
     * Notified after the clear button has emptied the history list and refreshed the page.
     */
    public interface OnClearHistoryListener {
        void onClearHistory();
    }

}
