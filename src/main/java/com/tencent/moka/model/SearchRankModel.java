/*
 * Fetches a search ranking for a data key through the CancellableLoader base; each fetch builds a
 * fresh request that getRequestId sends.
 */
package com.tencent.moka.model;

import com.tencent.moka.paging.CancellableLoader;
import com.tencent.moka.protocol.jce.SearchRankRequest;
import com.tencent.moka.protocol.jce.SearchRankResponse;
import com.tencent.qqlive.route.ProtocolManager;

public class SearchRankModel extends CancellableLoader<SearchRankResponse> {

    private SearchRankRequest request;

    @Override
    protected int getRequestId() {
        return ProtocolManager.getInstance()
            .sendRequest(ProtocolManager.nextRequestId(), this.request, this);
    }

    public void fetchSearchRank(String searchDatakey) {
        request = new SearchRankRequest();
        request.searchDatakey = searchDatakey;
        super.loadCacheAsync();
    }

    @Override
    public void loadCacheAsync() {
        // A plain reload resets the key to ""; fetchSearchRank calls the parent's loadCacheAsync,
        // so control never recurses back into this method.
        fetchSearchRank("");
    }
}
