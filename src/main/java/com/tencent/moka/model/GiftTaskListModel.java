/*
 * Loads the gift task list through the CancellableLoader base, sending the one request object
 * created in the constructor.
 */
package com.tencent.moka.model;

import com.tencent.moka.paging.CancellableLoader;
import com.tencent.moka.protocol.jce.MKGiftTaskListRequest;
import com.tencent.moka.protocol.jce.MKGiftTaskListResponse;
import com.tencent.qqlive.route.ProtocolManager;

public class GiftTaskListModel extends CancellableLoader<MKGiftTaskListResponse> {

    private MKGiftTaskListRequest request;

    public GiftTaskListModel() {
        request = new MKGiftTaskListRequest();
    }

    @Override
    protected int getRequestId() {
        return ProtocolManager.getInstance().sendRequest(ProtocolManager.nextRequestId(), request, this);
    }

    /**
     * Mutates the shared request, so the scene applies to every later send until it is changed
     * again.
     */
    public void setScene(byte scene) {
        request.scene = scene;
    }
}
