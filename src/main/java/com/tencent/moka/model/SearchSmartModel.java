/*
 * Requests smart-search results for a keyword through the CancellableLoader base; each fetch
 * builds a fresh request holding the keyword as given, which getRequestId then sends with this
 * object as listener.
 */
package com.tencent.moka.model;

import com.tencent.moka.paging.CancellableLoader;
import com.tencent.moka.protocol.jce.SearchSmartRequest;
import com.tencent.moka.protocol.jce.SearchSmartResponse;
import com.tencent.qqlive.route.ProtocolManager;

public class SearchSmartModel extends CancellableLoader<SearchSmartResponse> {

    private SearchSmartRequest request;

    @Override
    protected int getRequestId() {
        return ProtocolManager.getInstance()
                .sendRequest(ProtocolManager.nextRequestId(), this.request, this);
    }

    public void fetchSmartSearch(String keyword) {
        request = new SearchSmartRequest();
        request.keyWord = keyword;
        super.loadCacheAsync();
    }
}
