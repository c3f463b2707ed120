/*
 * Sends an LHVideoTagsSmartRequest for a keyword through the CancellableLoader base; each fetch
 * creates a fresh request, so nothing carries over between calls, and getRequestId sends it with
 * this object as protocol listener.
 */
package com.tencent.moka.model;

import com.tencent.moka.paging.CancellableLoader;
import com.tencent.moka.protocol.jce.LHVideoTagsSmartRequest;
import com.tencent.moka.protocol.jce.LHVideoTagsSmartResponse;
import com.tencent.qqlive.route.ProtocolManager;

public class VideoTagsSmartModel extends CancellableLoader<LHVideoTagsSmartResponse> {

    private LHVideoTagsSmartRequest request;

    @Override
    protected int getRequestId() {
        return ProtocolManager.getInstance()
                .sendRequest(ProtocolManager.nextRequestId(), this.request, this);
    }

    public void fetchVideoTagsSmart(String keyword) {
        request = new LHVideoTagsSmartRequest();
        request.keyWord = keyword;
        super.loadCacheAsync();
    }
}
