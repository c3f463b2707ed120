/*
 * Sends a gift-receive request for one data key through the CancellableLoader base, with this
 * object as protocol listener.
 */
package com.tencent.moka.model;

import android.text.TextUtils;

import com.tencent.moka.paging.CancellableLoader;
import com.tencent.moka.protocol.jce.MKGiftReceiveRequest;
import com.tencent.moka.protocol.jce.MKGiftReceiveResponse;
import com.tencent.qqlive.route.ProtocolManager;

public class GiftReceiveModel extends CancellableLoader<MKGiftReceiveResponse> {

    private MKGiftReceiveRequest request;

    @Override
    protected int getRequestId() {
        return ProtocolManager.getInstance().sendRequest(ProtocolManager.nextRequestId(), request, this);
    }

    public void receiveGift(String dataKey) {
        // A new request is built per call, so a key from an earlier call never carries over; an
        // empty key leaves the request's default dataKey.
        request = new MKGiftReceiveRequest();
        if (!TextUtils.isEmpty(dataKey)) {
            request.dataKey = dataKey;
        }
        super.loadCacheAsync();
    }
}
