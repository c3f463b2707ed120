/*
 * Keeps the feed list for one user and data type, filled by the FeedHomeTask that
 * FeedModelProvider returns. Each onResult clears or appends ViewItems, skipping feeds whose id is
 * already in feedIds, may put a user head item first, then notifies listeners unless a refresh
 * left the list nearly empty. items and feedIds change together in every add and remove so
 * duplicate checks stay correct. Callers can also remove, insert and find items by feed id, and
 * release drops listeners, the task state and cached data.
 */
package com.tencent.moka.action;

import android.text.TextUtils;

import com.tencent.moka.model.FeedHomeTask;
import com.tencent.moka.model.FeedHomeTask.FeedHomePage;
import com.tencent.moka.cache.FeedModelProvider;
import com.tencent.moka.onaview.ONAViewTools.ViewItem;
import com.tencent.moka.onaview.local.UserHeadView;
import com.tencent.moka.protocol.jce.LHFeedDetail;
import com.tencent.moka.protocol.jce.LHUserProfile;
import com.tencent.moka.protocol.jce.ONALHFeedItem;
import com.tencent.moka.protocol.jce.ONALHFeedPublishingItem;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.MokaLog;
import com.tencent.qqlive.data.DataLoader;
import com.tencent.qqlive.utils.CallbackList;

import java.util.ArrayList;
import java.util.HashSet;

public class HomeDataManager implements DataLoader.LoadListener<FeedHomeTask.FeedHomePage> {

    private FeedHomeTask dataSource;

    private CallbackList<OnDataChangedListener> listeners = new CallbackList<>();

    private int dataType;

    private LHUserProfile userProfile;

    private ViewItem currentHead;

    private ArrayList<ViewItem> items = new ArrayList<>();

    /**
     * Ids of feeds currently in items; lets appends and inserts skip duplicates without scanning
     * the list.
     */
    private HashSet<String> feedIds = new HashSet<>();

    public HomeDataManager(long vuserId, int dataType) {
        this.dataType = dataType;
        dataSource = FeedModelProvider.getModel(vuserId, dataType);
        dataSource.addListener(this);
    }

    /**
     * The task's results, cached or not, come back through onResult.
     */
    public void refresh() {
        dataSource.loadCacheAsync();
    }

    public void loadMore() {
        dataSource.ensureCacheHolder();
    }

    public void cancelRequest(){
        dataSource.loadMore();
    }

    /**
     * Returns the live list, so callers changing it directly bypass feedIds.
     */
    public ArrayList<ViewItem> getItems() {
        return items;
    }

    /**
     * 释放资源
     */
    public void release() {
        listeners.clear();
        dataSource.reset();
        items.clear();
        currentHead = null;
        userProfile = null;
    }

    /**
     * 数据请求回调
     */
    @Override
    public void onResult(DataLoader loader, int ret, boolean isRefresh, FeedHomePage nativePage) {
        // A null page is treated as a cached page that can load more and whose remote refresh
        // succeeded, so listeners still hear about the failed ret.
        boolean fromCache = true;
        boolean canloadMore = true;
        boolean loadRemoteSuccess = true;

        if (nativePage != null) {
            fromCache = nativePage.isFromCache();
            canloadMore = nativePage.hasMore();
        }

        if (ret == 0 && nativePage != null) {//请求成功
            if (fromCache) {//从缓存获取
                //清除已有数据
                if (dataType != 0 && dataType != 4
                        || !AppUtils.isEmpty(nativePage.getItems())) {
                    items.clear();
                    feedIds.clear();
                }
                // Only a non-refresh cached result for type 0 reports the page's refresh status;
                // every other case passes true.
                if (dataType == 0 && !isRefresh) {
                    loadRemoteSuccess = nativePage.isRefreshSuccess();
                }
            }
            //追加数据
            appendItems(nativePage, AppUtils.size(nativePage.getItems()) == 0, fromCache);
        }

        // A refresh that leaves the list nearly empty sends nothing; every other result, success
        // or failure, reaches listeners.
        if (!canShowHead(isRefresh)) {
            notifyListeners(ret, isRefresh, fromCache, canloadMore, isNearlyEmpty(), loadRemoteSuccess);
        }
    }

    /**
     * 追加列表数据
     */
    private void appendItems(FeedHomePage nativePage, boolean isEmptyItems, boolean cache) {
        // For types 1 and 3 a cached result always clears the list first, so the head item lands
        // at index 0, which isNearlyEmpty and getCount assume.
        updateUserProfile(cache, nativePage);

        if (!isEmptyItems) {
            for (ViewItem newItem : nativePage.getItems()) {
                String feedId = getFeedId(newItem);
                // Items without a feed id are never treated as duplicates and are always added.
                if (!containsFeed(feedId)) {
                    feedIds.add(feedId);
                    items.add(newItem);
                }
            }
        }
    }

    /**
     * 获取feedId
     */
    private String getFeedId(ViewItem item) {
        // Returns the feed id of a publishing or normal feed item, or an empty string for anything
        // else, including null items or feeds.
        if (item != null && item.data != null) {
            LHFeedDetail feed = null;

            if (item.data instanceof ONALHFeedPublishingItem) {
                feed = ((ONALHFeedPublishingItem) item.data).feed;
            } else if (item.data instanceof ONALHFeedItem) {
                feed = ((ONALHFeedItem) item.data).feed;
            }

            if (feed != null) {
                return feed.feedId;
            }
        }

        return "";
    }

    /**
     * 数据重用判断
     */
    private boolean containsFeed(String feedId) {
        // Empty ids are never reported as present.
        return !TextUtils.isEmpty(feedId) && feedIds.contains(feedId);
    }

    /**
     * 更新用户信息
     */
    private void updateUserProfile(boolean isCache, FeedHomePage nativePage) {
        if (shouldShowHead(isCache, nativePage)) {
            userProfile = nativePage.getUserProfile();
            currentHead = UserHeadView.buildViewData(nativePage.getUserProfile(), nativePage.getHeadData());
            items.add(currentHead);
        }
    }

    /**
     * 是否显示顶部用户信息
     */
    private boolean shouldShowHead(boolean isCache, FeedHomePage nativePage) {
        // A head is built only for types 1 and 3, only from cache, and only with a profile and
        // non-empty head data.
        return isSpecialMode(dataType)
                && isCache
                && nativePage.getUserProfile() != null
                && !AppUtils.isEmpty(nativePage.getHeadData());
    }

    /**
     * 判断是否可显示header视图
     */
    private boolean canShowHead(boolean isRefresh) {
        return isRefresh &&
                isNearlyEmpty();
    }

    /**
     * 判断列表数据是否为空
     */
    private boolean isNearlyEmpty() {
        // Types 1 and 3 count the head item, so one item means no feeds; types 0, 2 and 4 need
        // zero items. Any other type is never nearly empty.
        return isSpecialMode(dataType) && AppUtils.size(items) <= 1
                || isSupportedMode(dataType) && AppUtils.size(items) <= 0;
    }

    public static boolean isSupportedMode(int type) {
        return type == 2 || type == 0 || type == 4;
    }

    private static boolean isSpecialMode(int type) {
        return type == 1 || type == 3;
    }

    /**
     * 获取feed数量
     */
    public int getCount() {
        // Leaves out the head item in types 1 and 3 and a trailing item of view type 1512; for
        // example type 1 with 12 items ending in 1512 gives 10.
        int count = 0;

        if (items.size() > 0) {
            int extraCount = isSpecialMode(dataType) ? 1 : 0;
            if (items.get(items.size() - 1).viewType == 1512) {
                extraCount++;
            }
            count = items.size() - extraCount;
        }

        return count;
    }

    public LHUserProfile getUserProfile() {
        return userProfile;
    }

    /**
     * 获取feed在列表中的索引
     */
    public int indexOfFeed(String feedId) {
        // Linear scan returning the first index whose feed id matches, or -1 for a blank id, an
        // empty list or no match.
        int result = -1;

        if (!AppUtils.isBlank(feedId) && !AppUtils.isEmpty(items)) {
            for (int i = 0; i < items.size(); i++) {
                ViewItem viewItem = items.get(i);

                if (viewItem == null || viewItem.data == null) {
                    continue;
                }

                LHFeedDetail curFeed = null;

                if (viewItem.data instanceof ONALHFeedPublishingItem) {
                    curFeed = ((ONALHFeedPublishingItem) viewItem.data).feed;
                }

                if (viewItem.data instanceof ONALHFeedItem) {
                    curFeed = ((ONALHFeedItem) viewItem.data).feed;
                }

                if (curFeed != null && AppUtils.isEqual(feedId, curFeed.feedId)) {
                    result = i;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * 删除item
     */
    public void removeItem(int index) {
        if (index >= 0 && index < items.size()) {
            // The id leaves feedIds with the item, so that feed can be inserted again later.
            feedIds.remove(getFeedId(items.remove(index)));
        }
    }

    /**
     * 插入items
     */
    public boolean insertItems(int index, ArrayList<ViewItem> datas) {
        printDataTitle();
        MokaLog.debug("HomeDataManager", "HomeDataManager -> insertItems: position = " + index);

        boolean result = false;
        // index must point at an existing item. datas is walked backwards and each new item goes
        // to index + 1, so they keep their order after it: index 2 with [a, b] puts a at 3 and b
        // at 4. Returns true when at least one item was added.
        if (index >= 0 && index < items.size()) {
            for (int i = datas.size() - 1; i >= 0; i--) {
                String feedId = getFeedId(datas.get(i));
                if (!containsFeed(feedId)) {
                    result = true;
                    feedIds.add(feedId);
                    items.add(index + 1, datas.get(i));
                }
            }
        }
        printDataTitle();

        return result;
    }

    private void printDataTitle() {
        for (ViewItem item : items) {
            if (item.data instanceof ONALHFeedItem) {
                ONALHFeedItem feed = (ONALHFeedItem) item.data;
                MokaLog.debug("HomeDataManager", "HomeDataManager -> printDataTitle: title = " + (feed.feed != null ? feed.feed.title : ""));
            }
        }
    }

    /**
     * 设置数据监听器
     */
    public void addListener(OnDataChangedListener listener) {
        listeners.register(listener);
    }

    /**
     * isLoadMore carries whether more pages can be loaded, not whether this result came from a
     * load-more request.
     */
    private void notifyListeners(final int ret,
                                 final boolean isRefresh,
                                 final boolean isCache,
                                 final boolean isLoadMore,
                                 final boolean isemptyData,
                                 final boolean bRefreshSuccess) {

        listeners.startNotify(new CallbackList.Notifier<OnDataChangedListener>() {
            @Override
            public void onNotify(OnDataChangedListener listener) {
                listener.onDataChanged(ret, isRefresh, isCache, isLoadMore, isemptyData, bRefreshSuccess);
            }
        });
    }

    public interface OnDataChangedListener {
        void onDataChanged(int ret, boolean pullToRefresh, boolean isCache, boolean isLoadMore, boolean isEmptyData, boolean bRefreshSuccess);
    }
}
