/*
 * Search-page adapter with up to four rows: a history title, a history tag area, a hot-tag title
 * and a hot-tag area. Each tag area is a nested RecyclerView showing a KeywordAdapter laid out in
 * wrapping flexbox lines. addHistory keeps history tags in memory, newest first and capped at 30.
 * Hot tags are requested through VideoTagsRankModel for the currently selected tags and arrive in
 * onResult. Both flexbox layout managers report their line counts back here, and each nested
 * list's minimum height is set from its line count, capped at a line limit.
 */
package com.tencent.moka.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.flexbox.FlexWrap;
import com.tencent.moka.R;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.model.VideoTagsRankModel;
import com.tencent.moka.protocol.jce.LHTagInfo;
import com.tencent.moka.protocol.jce.LHVideoTagsRankResponse;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.utils.ExpandFlexBoxLayoutManager;
import com.tencent.moka.utils.MokaLog;
import com.tencent.moka.view.recycler.BaseItemAdapter;
import com.tencent.qqlive.data.DataLoader;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Description: 标签搜索页适配器，包括：历史标签列表+热门标签列表
 */


public class TagSearchAdapter extends BaseItemAdapter implements
        ExpandFlexBoxLayoutManager.ItemCountListener,
        DataLoader.LoadListener {
    final String TAG2 = TagSearchAdapter.class.getSimpleName();
    private RecyclerView historyRecyclerView;
    private RecyclerView rankRecyclerView;
    private LinkedList<String> historyTags = new LinkedList<>();
    private LinkedList<String> rankTags = new LinkedList<>(); //热门标签列表
    private ArrayList<LHTagInfo> rankItems = new ArrayList<>(); //热门标签列表数据对象
    /**
     * addHistory drops the oldest tag once the list grows past this size.
     */
    public final int maxHistorySize = 30; //历史标签最多显示个数
    /**
     * Used both for the initial minimum height in HistoryViewHolder and as the cap in
     * onItemCountChanged.
     */
    public int historyMaxLines = 2; //历史标签最多显示行数
    public int rankMaxLines = 4; //热门标签最多显示行数
    /**
     * Pixel height of one flexbox line (40dp); line counts are multiplied by it to size the nested
     * lists.
     */
    private int lineHeight;

    private KeywordAdapter.KeywordItem.OnKeywordClickListener itemClickListener;
    KeywordAdapter historyAdapter;
    KeywordAdapter rankAdapter;
    /**
     * 当前已选择的标签列表，热门标签列表根据当前已选择的标签加载数据
     */
    private ArrayList<String> selectedTags;
    private String keyword;

    ExpandFlexBoxLayoutManager historyLayoutManager;
    ExpandFlexBoxLayoutManager rankLayoutManager;
    TagSearchListener listener;
    //推荐标签数据
    private VideoTagsRankModel tagDataModel;

    /**
     * Both inner adapters and the data model exist from construction, so loadTags can be called
     * before any row is bound.
     */
    public TagSearchAdapter() {
        lineHeight = AppUIUtils.dpToPx(40);
        initHistoryAdapter();
        initRankAdapter();
    }

    /**
     * The keyword is handed to both inner adapters through setPrefix, which they hold from
     * construction.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        if (historyAdapter != null)
            historyAdapter.setPrefix(keyword);
        if (rankAdapter != null)
            rankAdapter.setPrefix(keyword);
    }

    public void setItemClickListener(KeywordAdapter.KeywordItem.OnKeywordClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private void initHistoryAdapter() {
        if (historyAdapter == null) {
            historyAdapter = new KeywordAdapter();

            // historyAdapter gets the live historyTags list; addHistory mutates that same list and
            // only notifies adapters, never calling setPlainItems again.
            historyAdapter.setPlainItems(historyTags);
            historyAdapter.setPrefix(keyword);
            historyAdapter.setItemType(1);
        }
    }

    /**
     * Stores the list reference; loadTags reads it when called.
     */
    public void setTags(ArrayList<String> selectedTags) {
        this.selectedTags = selectedTags;
    }

    /**
     * 根据已选择的标签加载热门标签
     */
    public void loadTags() {
        tagDataModel.fetchVideoTagsRank(selectedTags);
    }

    /**
     * 初始化热门标签适配器
     * 初始化数据加载Model
     */
    private void initRankAdapter() {
        if (rankAdapter == null) {
            rankAdapter = new KeywordAdapter();
            // rankTags is shared live; onResult refills it in place.
            rankAdapter.setPlainItems(rankTags);
            rankAdapter.setPrefix(keyword);
            rankAdapter.setItemType(2);
        }
        tagDataModel = new VideoTagsRankModel();
        tagDataModel.addListener(this);
    }

    // 类型：0 历史标题，1 历史标签，2 热门标题，3 热门标签
    @Override
    public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        // Unknown view types return null.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                holder = new HistoryTitleViewHolder(
                        LayoutInflater.from(MokaApplication.getInstance()).inflate(R.layout.layout_tag_history_title_view, parent, false));
                break;
            case 1:
                holder = new HistoryViewHolder(
                        LayoutInflater.from(MokaApplication.getInstance()).inflate(R.layout.layout_search_flex_items_view, parent, false));
                break;

            case 2:
                holder = new RankTitleViewHolder(
                        LayoutInflater.from(MokaApplication.getInstance()).inflate(R.layout.layout_tag_rank_title_view, parent, false));
                break;
            case 3:
                holder = new RankViewHolder(
                        LayoutInflater.from(MokaApplication.getInstance()).inflate(R.layout.layout_search_flex_items_view, parent, false));
                break;

            default:
                break;
        }
        return holder;
    }

    /**
     * Rows need no per-position binding: the nested lists are wired in the holder constructors and
     * refresh through their own adapters.
     */
    @Override
    public void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getDataCount() {
        return getItemCount();
    }

    /**
     * When history is empty the hot-tag rows move up to positions 0 and 1. Example: no history and
     * some hot tags gives types 2, 3; both sections filled gives 0, 1, 2, 3. With history but no
     * hot tags, the count is 2, so only the two history positions are requested.
     */
    @Override
    public int getDataViewType(int position) {
        if (isHistoryEmpty()) {
            switch (position) {
                case 0:
                    return 2;
                case 1:
                    return 3;
            }
        } else {
            switch (position) {
                case 0:
                    return 0;
                case 1:
                    return 1;
                case 2:
                    return 2;
                case 3:
                    return 3;
            }
        }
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

    /**
     * Called from RankViewHolder's constructor. The adapter is set on each new view, but the
     * layout manager is created and attached only on the first call.
     */
    private void initRankRecycler() {
        rankRecyclerView.setAdapter(rankAdapter);
        if (itemClickListener != null)
            rankAdapter.setItemClickListener(itemClickListener);
        if (rankLayoutManager == null) {
            rankLayoutManager = new ExpandFlexBoxLayoutManager();
            bindLayoutManager(rankRecyclerView, rankLayoutManager);
        }
    }

    private void initHistoryRecycler() {
        historyRecyclerView.setAdapter(historyAdapter);
        if (itemClickListener != null)
            historyAdapter.setItemClickListener(itemClickListener);
        if (historyLayoutManager == null) {
            historyLayoutManager = new ExpandFlexBoxLayoutManager();
            bindLayoutManager(historyRecyclerView, historyLayoutManager);
        }
    }

    @Override
    public int getItemCount() {
        // Each non-empty section adds a title row and a tag row, so the count is 0, 2 or 4.
        int count = 0;
        if (!isHistoryEmpty()) {
            count += 2;
        }
        if (!isRankEmpty()) {
            count += 2;
        }
        return count;
    }

    /**
     * The new height is applied later through MokaApplication.post rather than inside the layout
     * callback. It is min(lines, limit) times lineHeight: with 3 history lines, a limit of 2 and a
     * lineHeight of 120px, the result is 240px. History accepts 0 lines, giving height 0; the
     * hot-tag area ignores 0 and keeps its previous height.
     */
    @Override
    public void onItemCountChanged(final ExpandFlexBoxLayoutManager expandFlexBoxLayoutManager, final int lines, int oldLines) {
        MokaLog.info(TAG2, "expandFlexBoxLayoutManager=" + expandFlexBoxLayoutManager + " lines=" + lines + " oldLines=" + oldLines);
        if (expandFlexBoxLayoutManager == historyLayoutManager) {
            /**
             * 调整历史标签的高度
             */
            MokaApplication.post(new Runnable() {
                @Override
                public void run() {
                    if (lines >= 0) {
                        historyRecyclerView.setMinimumHeight((lines < historyMaxLines ? lines : historyMaxLines) * lineHeight);
                    }

                }
            });
        } else if (expandFlexBoxLayoutManager == rankLayoutManager) {
            /**
             * 调整热门标签的高度
             */
            MokaApplication.post(new Runnable() {
                @Override
                public void run() {
                    if (lines > 0) {
                        rankRecyclerView.setMinimumHeight(((lines < rankMaxLines ? lines : rankMaxLines)) * lineHeight);
                    }
                }
            });
        }
    }

    @Override
    public void onResult(DataLoader loader, int cookie, boolean hasNext, Object obj) {
        // Only tag-rank responses that come from the rank model are accepted.
        if (obj != null && (loader instanceof VideoTagsRankModel) && obj instanceof LHVideoTagsRankResponse) {
            rankItems = ((LHVideoTagsRankResponse) obj).itemList;
            // Cleared and refilled in place, so the list object held by rankAdapter stays the
            // same.
            rankTags.clear();
            for (LHTagInfo info : rankItems) {
                rankTags.add(info.text);
            }
            if (listener != null) {
                listener.onRankItemsLoaded(rankItems);
            }
            rankAdapter.setPlainItems(rankTags);
            // An outer refresh is needed because the hot section may go from empty to filled,
            // which changes getItemCount.
            notifyDataSetChanged();
        }
    }

    public interface TagSearchListener {
        //热门标签加载完后调用
        void onRankItemsLoaded(ArrayList<LHTagInfo> items);

        //清空历史标签时调用
        void onClearHistory();
    }

    public void setListener(TagSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Wraps items onto several lines and registers this adapter as the line-count listener that
     * drives onItemCountChanged.
     */
    private void bindLayoutManager(RecyclerView recyclerView, ExpandFlexBoxLayoutManager layoutManager) {
        layoutManager.setFlexWrap(FlexWrap.WRAP);
        layoutManager.setAlignItems(2);
        layoutManager.setFlexDirection(0);
        layoutManager.setAutoMeasureEnabled(true);
        layoutManager.setListener(this);
        recyclerView.setLayoutManager(layoutManager);
    }

    private boolean isHistoryEmpty() {
        return historyTags == null || historyTags.size() == 0;
    }

    private boolean isRankEmpty() {
        return rankTags == null || rankTags.size() == 0;
    }

    /**
     * 添加标签到历史列表，刷新历史标签列表
     */
    public void addHistory(String tag) {
        historyTags.removeFirstOccurrence(tag);
        historyTags.add(0, tag);
        if (historyTags.size() > maxHistorySize) {
            historyTags.removeLast();
        }
        historyAdapter.notifyDataSetChanged();
        // A size of 1 after adding covers the case where history was empty, which adds the two
        // history rows to the outer list; otherwise only the inner list changes.
        if (historyTags.size() == 1) {
            notifyDataSetChanged();
        }
    }


    class HistoryTitleViewHolder extends RecyclerView.ViewHolder {
        View clearButton;

        public HistoryTitleViewHolder(View view) {
            super(view);
            clearButton = view.findViewById(R.id.clear_history);
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the same list object that historyAdapter holds; the outer refresh
                    // then removes both history rows.
                    historyTags.clear();
                    if (listener != null)
                        listener.onClearHistory();
                    notifyDataSetChanged();
                }
            });
        }
    }

    class RankTitleViewHolder extends RecyclerView.ViewHolder {
        public RankTitleViewHolder(View view) {
            super(view);
        }
    }

    class HistoryViewHolder extends RecyclerView.ViewHolder {
        public HistoryViewHolder(View view) {
            super(view);
            // Assigns the adapter's shared historyRecyclerView field, so the most recently created
            // holder's view is the one onItemCountChanged resizes.
            historyRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
            // Starts at the full line limit until the layout manager reports the actual line
            // count.
            historyRecyclerView.setMinimumHeight(historyMaxLines * lineHeight);
            initHistoryRecycler();
        }
    }

    class RankViewHolder extends RecyclerView.ViewHolder {
        public RankViewHolder(View view) {
            super(view);
            rankRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
            rankRecyclerView.setMinimumHeight(rankMaxLines * lineHeight);
            initRankRecycler();
        }
    }
}
