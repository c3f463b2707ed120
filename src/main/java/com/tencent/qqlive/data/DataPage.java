/*
 * One page of results: its items, a from-cache flag and a has-more flag. The no-argument
 * constructor leaves items null and both flags false.
 */
package com.tencent.qqlive.data;

import java.util.List;

public class DataPage<DataType> {
    protected boolean fromCache;
    protected boolean moreAvailable;
    protected List<DataType> items;

    public DataPage() {
    }

    public DataPage(boolean fromCache, boolean moreAvailable, List<DataType> items) {
        this.fromCache = fromCache;
        this.moreAvailable = moreAvailable;
        this.items = items;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public boolean hasMore() {
        return moreAvailable;
    }

    public List<DataType> getItems() {
        return items;
    }
}
