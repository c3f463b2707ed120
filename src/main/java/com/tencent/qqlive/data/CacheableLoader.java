/*
 * Loader that keeps its latest result in cachedData and a subclass-made holder in cacheHolder.
 * loadCacheAsync reads the data source through ThreadManager.postIoTask, announces a non-null
 * result as cache data with code 0, then ensures a holder exists. onDataLoaded drops the holder,
 * records the result, notifies listeners with it as non-cache data and hands it to the data
 * source. releaseCache passes a live holder to writeCache once and then forgets it.
 */
package com.tencent.qqlive.data;

import com.tencent.qqlive.utils.ThreadManager;

public abstract class CacheableLoader<T> extends DataLoader<T> {
    protected Object cacheHolder;
    protected T cachedData;


    public synchronized void loadCacheAsync() {
        ThreadManager.getInstance().postIoTask(new Runnable() {
            @Override
            public void run() {
                if (dataSource != null) {
                    cachedData = dataSource.readData();
                    if (cachedData != null) {
                        // 使用缓存
                        notifyListeners(CacheableLoader.this, 0, true, cachedData);
                    }
                }
                ensureCacheHolder();
            }
        });
    }

    protected abstract void writeCache(Object cacheHolder);

    protected abstract Object createCacheHolder();

    public synchronized void ensureCacheHolder() {
        // Repeated calls keep the first holder until it is cleared.
        if (cacheHolder == null) {
            cacheHolder = createCacheHolder();
        }
    }

    public synchronized void releaseCache() {
        if (cacheHolder != null) {
            writeCache(cacheHolder);
            cacheHolder = null;
        }
    }

    protected synchronized void onDataLoaded(int errCode, T data) {
        cacheHolder = null;
        cachedData = data;
        notifyListeners(this, errCode, false, data);
        if (dataSource != null) {
            dataSource.onDataAvailable(data);
        }
    }

    public synchronized T getCachedData() {
        return cachedData;
    }

}
