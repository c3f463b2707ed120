/*
 * Builds a user-extra-info request keyed by a list of strings and loads it through the
 * CancellableLoader base, whose getRequestId sends it with this object as protocol listener. One
 * request object is kept and reused across calls, so its keys persist until replaced.
 */
package com.tencent.moka.model;

import android.text.TextUtils;

import com.tencent.moka.paging.CancellableLoader;
import com.tencent.moka.protocol.jce.MKGetUserExtraInfoRequest;
import com.tencent.moka.protocol.jce.MKGetUserExtraInfoResponse;
import com.tencent.qqlive.route.ProtocolManager;

import java.util.ArrayList;

public class GiftExtraInfoModel extends CancellableLoader<MKGetUserExtraInfoResponse> {

    private MKGetUserExtraInfoRequest request;

    @Override
    protected int getRequestId() {
        return ProtocolManager.getInstance().sendRequest(ProtocolManager.nextRequestId(), request, this);
    }

    public void fetchExtraInfo(String key) {
        if (request == null) {
            request = new MKGetUserExtraInfoRequest();
        }
        // An empty or null key leaves the previous keys in place; e.g. after loadCacheAsync() has
        // set ["giveGift"], fetchExtraInfo("") sends ["giveGift"] again.
        if (!TextUtils.isEmpty(key)) {
            ArrayList<String> keys = new ArrayList<>();
            keys.add(key);
            request.keys = keys;
        }
        // Calls the parent directly and skips this class's override, which would overwrite the
        // keys with "giveGift".
        super.loadCacheAsync();
    }

    @Override
    public void loadCacheAsync() {
        if (request == null) {
            request = new MKGetUserExtraInfoRequest();
        }
        ArrayList<String> keys = new ArrayList<>();
        keys.add("giveGift");
        request.keys = keys;
        super.loadCacheAsync();
    }
}
