/*
 * Loads a user profile through the CancellableLoader base, using one request object created lazily
 * on the first load and reused afterwards; it registers no foreground or login listeners.
 */
package com.tencent.moka.model;

import com.tencent.moka.paging.CancellableLoader;
import com.tencent.moka.protocol.jce.GetUserProfileRequest;
import com.tencent.moka.protocol.jce.GetUserProfileResponse;
import com.tencent.qqlive.route.ProtocolManager;

public class UserProfileModel extends CancellableLoader<GetUserProfileResponse> {

    private GetUserProfileRequest request;

    @Override
    protected int getRequestId() {
        return ProtocolManager.getInstance()
                .sendRequest(ProtocolManager.nextRequestId(), request, this);
    }

    @Override
    public void loadCacheAsync() {
        if (request == null) {
            request = new GetUserProfileRequest();
        }
        super.loadCacheAsync();
    }
}
