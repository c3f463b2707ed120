/*
 * Queries new-message info for a version through the CancellableLoader base; each fetch builds a
 * fresh request that getRequestId sends with this object as listener.
 */
package com.tencent.moka.model;

import android.text.TextUtils;

import com.tencent.moka.paging.CancellableLoader;
import com.tencent.moka.protocol.jce.MCGetNewMsgInfoRequest;
import com.tencent.moka.protocol.jce.MCGetNewMsgInfoResponse;
import com.tencent.qqlive.route.ProtocolManager;

/** 查询新消息信息Model */
public class NewMessageInfoModel extends CancellableLoader<MCGetNewMsgInfoResponse> {

    private MCGetNewMsgInfoRequest request;

    @Override
    protected int getRequestId() {
        return ProtocolManager.getInstance()
            .sendRequest(ProtocolManager.nextRequestId(), this.request, this);
    }

    public void fetchNewMsgInfo(String vesion) {
        request = new MCGetNewMsgInfoRequest();
        // An empty or null version leaves the request's default version in place.
        if (!TextUtils.isEmpty(vesion)) {
            request.version = vesion;
        }
        super.loadCacheAsync();
    }
}
