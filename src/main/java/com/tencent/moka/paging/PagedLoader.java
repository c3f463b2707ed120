/*
 * Base for loaders that page through protocol responses with an opaque page context. Subclasses
 * pull the result code, items, more flag and context out of a response, and onResult turns them
 * into a page for onDataLoaded. While a cache load is pending, the new context waits in
 * nextPageContext, and loadMore moves it into pageContext once pendingItems is non-empty.
 */
package com.tencent.moka.paging;

import com.qq.taf.jce.JceStruct;
import com.tencent.qqlive.data.ListDataLoader;
import com.tencent.qqlive.route.ProtocolListener;
import com.tencent.qqlive.route.ProtocolManager;

import java.util.ArrayList;

public abstract class PagedLoader<DataType> extends ListDataLoader<DataType> implements ProtocolListener {
	protected String pageContext = "";
	protected String nextPageContext = "";
	
	protected boolean hasLoaded = false;
	
	@Override
	protected void writeCache(Object cacheHolder) {
		ProtocolManager.getInstance().cancelRequest((Integer) cacheHolder);
	}
	
	@Override
	public synchronized void loadMore() {
		if (!pendingItems.isEmpty()) {
			pageContext = nextPageContext;
		}
		
		super.loadMore();
	}
	
	@Override
	public synchronized void reset() {
		super.reset();
		pageContext = "";
		nextPageContext = "";
	}
	
	protected abstract int getResultCode(JceStruct jceStruct);
	protected abstract ArrayList<DataType> getItems(JceStruct jceStruct, boolean fromCache);
	protected abstract boolean hasMore(JceStruct jceStruct);
	protected abstract String getPageContext(JceStruct jceStruct);
	
	@Override
	public void onResult(int seq, int error, JceStruct request, JceStruct response) {
		synchronized (this) {
			ArrayList<DataType> items = new ArrayList<DataType>();
			// A non-null cacheHolder marks the initial load for getItems and createPage.
			boolean isCacheInit = (cacheHolder != null);
			boolean hasMore = true;
			
			if (error == 0 && response != null) {
				error = getResultCode(response);
				if (error == 0) {
					hasLoaded = true;
					if (cacheLoadPending) {
						nextPageContext = getPageContext(response);
					} else {
						pageContext = getPageContext(response);
					}
					
					hasMore = hasMore(response);
					items = getItems(response, isCacheInit);
					if (items == null) {
						// A missing list turns a success into error -865, and createPage then
						// receives null items.
						error = -865;
					} else if (isCacheInit && items.isEmpty()) {
						// An empty initial page ends paging even if the response claimed more.
						hasMore = false;
					}
				}
			}
			
			onDataLoaded(error, createPage(isCacheInit, hasMore, items, response));
		}
	}
}
