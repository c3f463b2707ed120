/*
 * Drives a RecyclerView from a TagDetailLoader built for a key, with the adapter registered as the
 * loader's listener. onResult turns each result into the ViewItem list: a cached result replaces
 * the list and becomes currentResponse, while any other successful result is appended. Binding
 * builds views by type and gives each its action listener, a page_id report map and the item data.
 * setPlayController later splices section items in after a feed whose feedId matches the section
 * title. findPositionByVid finds a feed by the id of its first media.
 */
package com.tencent.moka.tag;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.moka.action.ActionListener;
import com.tencent.moka.adapter.BaseViewHolder;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.helper.FeedNavigator;
import com.tencent.moka.onaview.ConfigurableView;
import com.tencent.moka.onaview.OnaFailedView;
import com.tencent.moka.onaview.ONAViewTools;
import com.tencent.moka.onaview.model.ViewCallback;
import com.tencent.moka.onaview.model.ViewClickListener;
import com.tencent.moka.onaview.model.ViewModel;
import com.tencent.moka.onaview.model.ViewSection;
import com.tencent.moka.player.viewplay.BasePlayAdapter;
import com.tencent.moka.protocol.jce.LHFeedDetail;
import com.tencent.moka.protocol.jce.LHMediaInfo;
import com.tencent.moka.protocol.jce.ONALHFeedItem;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.UtilCallbacks;
import com.tencent.qqlive.data.DataLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TagFeedAdapter extends BasePlayAdapter implements DataLoader.LoadListener<TagDetailLoader.TagDetailResult> {
    private Context context;
    private TagDetailLoader dataManager;

    private ArrayList<ONAViewTools.ViewItem> items = new ArrayList<>();
    private UtilCallbacks.StateListener loadListener;
    private ActionListener actionListener;
    private ViewClickListener exposureListener;
    private TagDetailLoader.TagDetailResult currentResponse;

    TagFeedAdapter(Context context, String key) {
        this.context = context;
        dataManager = new TagDetailLoader(key);
        dataManager.addListener(this);
    }

    /**
     * Starts the loader's async cache load; the data arrives later through onResult.
     */
    void collectPlayKeys() {
        dataManager.loadCacheAsync();
    }

    void refresh() {
        dataManager.ensureCacheHolder();
    }

    void loadMore() {
        dataManager.loadMore();
    }

    void setLoadListener(UtilCallbacks.StateListener listener) {
        this.loadListener = listener;
    }


    void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    void setExposureListener(ViewClickListener exposureListener) {
        this.exposureListener = exposureListener;
    }

    TagDetailLoader.TagDetailResult getCurrentResponse() {
        return currentResponse;
    }

    @Override
    public void onResult(DataLoader loader, int error, boolean isPreCache, TagDetailLoader.TagDetailResult response) {
        // With a null response the listener is told cache=true and hasMore=true.
        boolean cache = true;
        boolean hasMore = true;
        if (response != null) {
            cache = response.isFromCache();
            hasMore = response.hasMore();
        }

        if (error == 0 && response != null) {
            // Only a cached result resets the list and currentResponse; any other result is
            // appended to what is already shown.
            if (cache) {
                items.clear();
                currentResponse = response;
            }
            boolean empty = AppUtils.size(response.getItems()) == 0;
            // Items are added only when the result is non-empty; the cache and hasMore flags
            // passed along do not affect this.
            appendItems(response, empty, cache, hasMore);

            notifyDataChanged();
        }

        // The listener is told on errors too, and the empty flag reflects the whole list, not just
        // this result.
        if (loadListener != null) {
            loadListener.onStateChanged(error, cache, hasMore, items.size() == 0);
        }
    }

    @Override
    public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        // Types from 1506 up are built by createLocalView, lower ones by getView.
        if (viewType >= 1506) {
            itemView = (View) ONAViewTools.createLocalView(viewType, context);
        } else {
            itemView = (View) ONAViewTools.getView(viewType, context);
        }
        return new BaseViewHolder(itemView);
    }

    @Override
    public void bindDataViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ONAViewTools.ViewItem item = getItemAt(position);
        if (item == null || viewHolder == null || viewHolder.itemView == null) {
            return;
        }

        // A failed view is skipped; every other view is cast to ConfigurableView below.
        if (viewHolder.itemView instanceof OnaFailedView) {
            return;
        }

        ((ConfigurableView) viewHolder.itemView).setOnActionListener(actionListener);
        ((ConfigurableView) viewHolder.itemView).setConfig(buildReportParams());

        ((ConfigurableView) viewHolder.itemView).setData(item.getValue());

        // Views that implement ViewCallback also get the exposure listener, their position and the
        // item label.
        if (viewHolder.itemView instanceof ViewCallback) {
            ((ViewCallback) viewHolder.itemView).onResult(exposureListener, position, item.label);
        }
    }

    @Override
    public int getDataCount() {
        return items.size();
    }


    @Override
    public int getDataViewType(int position) {
        ONAViewTools.ViewItem item = getItemAt(position);
        // Out-of-range positions give -1.
        return item == null ? -1 : item.getViewType();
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
    public int getItemCount2() {
        return getDataCount();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    private Map<String, String> buildReportParams() {
        Map<String, String> params = new HashMap<>(1);
        params.put("page_id", "TagDetailActivity");
        return params;
    }

    private void appendItems(TagDetailLoader.TagDetailResult response, boolean empty, boolean isPreCache,
                             boolean hasMore) {
        if (!empty) {
            items.addAll(response.getItems());
        }
    }

    private ONAViewTools.ViewItem getItemAt(int position) {
        // Bounds-checked so callers get null rather than an exception.
        return position < 0 || position >= getDataCount() ? null : items.get(position);
    }

    int findPositionByVid(String vid) {
        if (!AppUtils.isEmpty(items)) {
            for (int i = 0; i < items.size(); i++) {
                ONAViewTools.ViewItem viewItem = items.get(i);
                if (viewItem.data instanceof ONALHFeedItem) {
                    LHMediaInfo firstMedia = FeedNavigator.getFirstMediaOf((ONALHFeedItem) viewItem.data);
                    if (firstMedia != null && AppUtils.isEqual((Object) firstMedia.id, (Object) vid)) {
                        return i;
                    }
                }
            }
        }
        // Falls back to 0 when the list is empty or no feed's first media matches.
        return 0;
    }


    /**
     * Section items go right after the feed whose feedId equals the section title, and the insert
     * and its notify are posted to run together later. For example, with the feed at position 3 and
     * 2 items, the items land at 4 and 5, and the range notified is (4, 2).
     */
    synchronized void setPlayController(ViewModel model) {
        // The position is found now, but the insert runs later in the posted Runnable; insertItems
        // checks the bounds again against the list as it is then.
        if (model != null && model.getData() instanceof ViewSection) {
            ViewSection section = (ViewSection) model.getData();
            if (section != null && !AppUtils.isBlank(section.title) && !AppUtils.isEmpty(section.items)) {
                int position = findPositionByFeedId(section.title);
                // -1 from findPositionByFeedId, meaning no match, fails this check, so nothing is
                // posted.
                if (position >= 0 && position < getItemCount2()) {
                    MokaApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            insertItems(position, section.items);
                            notifyItemRangeInserted2(position + 1, section.items.size());
                        }
                    });
                }
            }
        }
    }

    /**
     * The first matching feed wins. The result is -1 for a blank id, an empty list or no match.
     */
    private int findPositionByFeedId(String feedId) {
        int position = -1;

        if (!AppUtils.isBlank(feedId) && !AppUtils.isEmpty(items)) {
            ONALHFeedItem feedItem;
            LHFeedDetail feedDetail;
            for (int i = 0; i < items.size(); i++) {
                ONAViewTools.ViewItem viewItem = items.get(i);
                if (viewItem == null || viewItem.data == null) {
                    continue;
                }

                // Items that are not ONALHFeedItem, or have no feed, never match.
                feedItem = viewItem.data instanceof ONALHFeedItem ? (ONALHFeedItem) viewItem.data : null;
                if (feedItem != null) {
                    feedDetail = feedItem.feed;
                } else {
                    feedDetail = null;
                }

                if (feedDetail != null && AppUtils.isEqual((Object) feedId, (Object) feedDetail.feedId)) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    private void insertItems(int startPos, ArrayList<ONAViewTools.ViewItem> insertItems) {
        if (startPos >= 0 && startPos < items.size()) {
            // Inserts after startPos, keeping the matched feed ahead of its section items.
            items.addAll(startPos + 1, insertItems);
        }

    }
}
