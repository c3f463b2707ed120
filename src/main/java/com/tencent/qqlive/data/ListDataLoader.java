/*
 * Paged list loader that keeps the shown items in items and works through two inner loaders. A
 * fromCache page replaces the list when it is non-empty and goes to networkLoader, which also
 * serves loadCacheAsync. Any other page is appended and goes to cacheLoader, whose holders come
 * from createDataSource. While more pages are available, showing a page makes a fresh cacheLoader
 * holder and sets cacheLoadPending. The next non-cache page then waits in pendingItems until
 * loadMore moves it in.
 */
package com.tencent.qqlive.data;

import java.util.ArrayList;

public abstract class ListDataLoader<DataType>
        extends CacheableLoader<DataPage<DataType>> {

    protected abstract Object createDataSource();

    /**
     * hasMore starts true, so the first loadMore makes a cacheLoader holder instead of reporting
     * an end; pendingHasMore goes with pendingItems.
     */
    protected boolean hasMore = true;
    protected boolean pendingHasMore = false;
    protected boolean cacheLoadPending = false;

    protected ArrayList<DataType> items = new ArrayList<>();
    protected ArrayList<DataType> pendingItems = new ArrayList<>();
    private ListCacheLoader cacheLoader = new ListCacheLoader();
    private ListNetworkLoader networkLoader = new ListNetworkLoader();

    private class ListCacheLoader extends CacheableLoader<DataPage<DataType>> {
        @Override
        protected Object createCacheHolder() {
            return ListDataLoader.this.createDataSource();
        }

        @Override
        protected void writeCache(Object cacheHolder) {
            ListDataLoader.this.writeCache(cacheHolder);
        }
    }

    private class ListNetworkLoader extends CacheableLoader<DataPage<DataType>> {
        @Override
        protected void notifyListeners(DataLoader loader, int errCode, boolean isCacheData,
                DataPage<DataType> data) {
            // Only the cache read from loadCacheAsync reaches the outer listeners. The
            // notification sent by this loader's onDataLoaded is dropped, because the outer
            // onDataLoaded reports those pages itself.
            if (isCacheData) {
                ListDataLoader.this.notifyListeners(loader, errCode, true, data);
            }
            // ignore network loading event
        }

        @Override
        protected Object createCacheHolder() {
            ListDataLoader.this.cacheHolder = ListDataLoader.this.createCacheHolder();
            return ListDataLoader.this.cacheHolder;
        }

        @Override
        protected void writeCache(Object cacheHolder) {
            ListDataLoader.this.writeCache(cacheHolder);
        }

        /**
         * Holds the outer loader's lock, which the answer's handling takes before it reads the
         * holder, so an answer that comes before the request's id is stored still finds it and
         * clears it.
         */
        @Override
        public void ensureCacheHolder() {
            synchronized (ListDataLoader.this) {
                super.ensureCacheHolder();
            }
        }

        @Override
        protected synchronized void onDataLoaded(int errCode, DataPage<DataType> data) {
            // Also cleared in the outer field, where createCacheHolder stored the same holder.
            ListDataLoader.this.cacheHolder = null;
            super.onDataLoaded(errCode, data);
        }
    }

    @Override
    public synchronized void loadCacheAsync() {
        networkLoader.loadCacheAsync();
    }

    @Override
    public synchronized void ensureCacheHolder() {
        cacheLoader.releaseCache();
        pendingItems.clear();
        cacheLoadPending = false;
        networkLoader.ensureCacheHolder();
    }


    @Override
    public synchronized void releaseCache() {
        networkLoader.releaseCache();
        cacheLoader.releaseCache();
    }

    @Override
    protected synchronized void onDataLoaded(int errCode, DataPage<DataType> data) {
        // Clearing the receiving loader's holder lets its next ensureCacheHolder create a new one;
        // cacheLoader also keeps the page for loadMore.
        if (data.isFromCache()) {
            networkLoader.onDataLoaded(errCode, data);
        } else {
            cacheLoader.onDataLoaded(errCode, data);
        }
        if (errCode == 0) {
            handleResult(data);
        } else {
            dispatchResult(errCode, data);
        }
    }

    public synchronized ArrayList<DataType> getItems() {
        return items;
    }

    /**
     * An error on a non-cache page while cacheLoadPending is set only clears the flag; listeners
     * hear of every other error.
     */
    private void dispatchResult(int errCode, DataPage<DataType> data) {
        if (!data.isFromCache() && cacheLoadPending) {
            cacheLoadPending = false;
        } else {
            notifyListeners(this, errCode, false, data);
        }
    }

    protected void handleResult(DataPage<DataType> data) {
        ArrayList<DataType> d = (ArrayList<DataType>) data.getItems();
        if (data.isFromCache()) {
            // An empty fromCache page keeps the current items unless keepEmptyResult is true, yet
            // hasMore and listeners are still updated.
            if (!d.isEmpty() || keepEmptyResult()) {
                items.clear();
                pendingItems.clear();
                items.addAll(d);
                onItemsChanged(data);
            }
            hasMore = data.hasMore();
            notifyListeners(this, 0, false, data);
            if (!hasMore || !shouldPrefetch()) {
                return;
            } else {
                cacheLoader.ensureCacheHolder();
                cacheLoadPending = true;
            }
        } else if (cacheLoadPending) {
            pendingItems.addAll(d);
            cacheLoadPending = false;
            pendingHasMore = data.hasMore();
        } else {
            items.addAll(d);
            onItemsChanged(data);
            hasMore = data.hasMore();
            notifyListeners(this, 0, false, data);
            if (!hasMore || !shouldPrefetch()) {
                return;
            } else {
                cacheLoader.ensureCacheHolder();
                cacheLoadPending = true;
            }
        }
    }

    /**
     * Example: a fromCache page of 20 with more available is shown and cacheLoadPending is set.
     * The next page of 20 waits in pendingItems. loadMore then shows 40, notifies with that page
     * and makes a new holder. With nothing buffered, clearing the flag lets the coming page show
     * directly.
     */
    public synchronized void loadMore() {
        if (pendingItems.isEmpty()) {
            if (hasMore) {
                cacheLoadPending = false;
                cacheLoader.ensureCacheHolder();
            } else {
                notifyListeners(this, 0, false, createPage(false, false, pendingItems, null));
            }
        } else {
            items.addAll(pendingItems);
            pendingItems.clear();
            hasMore = pendingHasMore;
            DataPage<DataType> cachedData = cacheLoader.getCachedData();
            onItemsChanged(cachedData);
            notifyListeners(this, 0, false, cachedData);
            if (!hasMore || !shouldPrefetch()) {
                return;
            } else {
                cacheLoader.ensureCacheHolder();
                cacheLoadPending = true;
            }
        }
    }

    protected boolean shouldPrefetch() {
        return true;
    }

    protected boolean keepEmptyResult() {
        return false;
    }

    protected void onItemsChanged(DataPage<DataType> data) {
    }

    public synchronized void reset() {
        // With hasMore false, loadMore reports an empty final page until a new result sets hasMore
        // again; holders are not touched.
        hasMore = false;
        pendingHasMore = false;
        cacheLoadPending = false;
        items.clear();
        pendingItems.clear();
    }

    protected DataPage<DataType> createPage(boolean fromCache, boolean hasMore,
            ArrayList<DataType> items, Object extra) {
        return new DataPage<>(fromCache, hasMore, items);
    }

    @Override
    protected synchronized void setDataSource(DataSource2<DataPage<DataType>> dataSource) {
        super.setDataSource(dataSource);
        networkLoader.setDataSource(dataSource);
    }
}
