/*
 * Requests tag rankings for a list of video ids through the CancellableLoader base; each fetch
 * builds a fresh request that getRequestId sends.
 */
package com.tencent.moka.model;

import com.tencent.moka.paging.CancellableLoader;
import com.tencent.moka.protocol.jce.LHVideoTagsRankRequest;
import com.tencent.moka.protocol.jce.LHVideoTagsRankResponse;
import com.tencent.qqlive.route.ProtocolManager;

import java.util.ArrayList;
import java.util.List;

public class VideoTagsRankModel extends CancellableLoader<LHVideoTagsRankResponse> {

    private LHVideoTagsRankRequest request;

    @Override
    protected int getRequestId() {
        return ProtocolManager.getInstance()
                .sendRequest(ProtocolManager.nextRequestId(), this.request, this);
    }

    public void fetchVideoTagsRank(List<String> videoIdList) {
        request = new LHVideoTagsRankRequest();
        if(request.vids == null) {
            request.vids = new ArrayList<String>();
        }
        // The ids are copied into the request's own list, so later changes to the caller's list
        // don't affect what is sent.
        request.vids.clear();
        request.vids.addAll(videoIdList);
        super.loadCacheAsync();
    }
}
