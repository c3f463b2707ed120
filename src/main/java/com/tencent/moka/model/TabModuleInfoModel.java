/*
 * Fetches tab module info for a date key through the CancellableLoader base, creating a fresh
 * request per fetch that getRequestId sends.
 */
package com.tencent.moka.model;

import com.tencent.moka.paging.CancellableLoader;
import com.tencent.moka.protocol.jce.TabModuleInfoListRequest;
import com.tencent.moka.protocol.jce.TabModuleInfoListResponse;
import com.tencent.qqlive.route.ProtocolManager;

/**
 * 查询Tab模块信息Model
 */
public class TabModuleInfoModel extends CancellableLoader<TabModuleInfoListResponse> {

    private TabModuleInfoListRequest request;

    @Override
    protected int getRequestId() {
        return ProtocolManager.getInstance()
            .sendRequest(ProtocolManager.nextRequestId(), this.request, this);
    }

    public void fetchTabModules(String dateKey) {
        request = new TabModuleInfoListRequest();
        request.dateKey = dateKey;
        super.loadCacheAsync();
    }

    @Override
    public void loadCacheAsync() {
        // A no-argument reload always sends an empty dateKey; fetchTabModules goes to the parent's
        // loadCacheAsync, avoiding recursion.
        fetchTabModules("");
    }
}
