/*
 * Template list adapter that runs a search: setKeyword stores the keyword and query type, then
 * stopLoading creates the SearchModel on first use, registers this adapter as its listener and,
 * for a non-empty keyword, starts an async cache load. Results reach onDataLoaded, which passes
 * them to the parent adapter.
 */
package com.tencent.moka.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.moka.model.SearchModel;
import com.tencent.qqlive.data.DataLoader;

public class QueryPagerView extends TempletListAdapter {

	private String keyword;
	private int index = 0;
	private SearchModel loader2;


	public QueryPagerView(Context context) {
		super(context);
	}

	public void setKeyword(String keyword, int index) {
		this.keyword = keyword;
		this.index = index;
		stopLoading();
	}

	@Override
	public void stopLoading() {
		if (loader2 == null) {
			loader2 = new SearchModel();
			loader2.addListener(this);
		}
		if (!TextUtils.isEmpty(keyword)) {
			loader2.setKeyWord(keyword);
			loader2.setQueryType(index);
			loader2.loadCacheAsync();
		}
	}

	@Override
	public void reload() {
		loader2.releaseCache();
	}

	@Override
	public void onDataLoaded(DataLoader loader, int errorCode, boolean noMore, Object data) {
		super.onDataLoaded(loader, errorCode, noMore, data);
	}

}
