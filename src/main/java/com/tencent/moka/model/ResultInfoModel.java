/*
 * Loads result info for a data key through the CancellableLoader base; loadResultInfo stores the
 * key, and getRequestId builds a new request from it each time it sends.
 */
package com.tencent.moka.model;

import com.tencent.moka.paging.CancellableLoader;
import com.tencent.moka.protocol.jce.MKResultInfoRequest;
import com.tencent.moka.protocol.jce.MKResultInfoResponse;
import com.tencent.qqlive.route.ProtocolManager;

public class ResultInfoModel extends CancellableLoader<MKResultInfoResponse> {

    private String dataKey;

    @Override
    protected int getRequestId() {
        MKResultInfoRequest request = new MKResultInfoRequest();
        // Scene is always sent as 0.
        request.scene = 0;
        request.dataKey = this.dataKey;
        return ProtocolManager.getInstance()
            .sendRequest(ProtocolManager.nextRequestId(), request, this);
    }

    public void loadResultInfo(String dataKey) {
        this.dataKey = dataKey;
        loadCacheAsync();
    }
}
