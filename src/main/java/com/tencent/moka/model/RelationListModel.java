/*
 * Pages through a user's relation list for a user id, request type and relation-check flag fixed
 * at construction. createCacheHolder sends the first-page request without a page context, and
 * createDataSource sends later ones with the inherited pageContext. The accessors cast the
 * response to MKRelationUIListResponse to read errCode, pageContext, hasNextPage and the list.
 */
package com.tencent.moka.model;

import com.qq.taf.jce.JceStruct;
import com.tencent.moka.paging.PagedLoader;
import com.tencent.moka.protocol.jce.MKRelationUI;
import com.tencent.moka.protocol.jce.MKRelationUIListRequest;
import com.tencent.moka.protocol.jce.MKRelationUIListResponse;
import com.tencent.moka.utils.AppUtils;
import com.tencent.qqlive.route.ProtocolManager;

import java.util.ArrayList;

public class RelationListModel extends PagedLoader<MKRelationUI> {

    private long userId;
    private int requestType;
    private boolean checkRelation;

    public RelationListModel(long userId, int requestType, boolean checkRelation) {
        this.userId = userId;
        this.requestType = requestType;
        this.checkRelation = checkRelation;
    }

    @Override
    protected Object createCacheHolder() {
        MKRelationUIListRequest request = new MKRelationUIListRequest();
        request.requestUserId = userId;
        request.requestType = requestType;
        request.bCheckRelation = checkRelation;
        return ProtocolManager.getInstance().sendRequest(ProtocolManager.nextRequestId(), request, this);
    }

    @Override
    protected Object createDataSource() {
        MKRelationUIListRequest request = new MKRelationUIListRequest();
        request.requestUserId = userId;
        request.requestType = requestType;
        request.pageContext = pageContext;
        request.bCheckRelation = checkRelation;
        return ProtocolManager.getInstance().sendRequest(ProtocolManager.nextRequestId(), request, this);
    }

    @Override
    protected int getResultCode(JceStruct resultHolder) {
        // The server's errCode is passed through as the result code.
        return ((MKRelationUIListResponse) resultHolder).errCode;
    }

    @Override
    protected String getPageContext(JceStruct resultHolder) {
        return ((MKRelationUIListResponse)resultHolder).pageContext;
    }

    @Override
    protected boolean hasMore(JceStruct resultHolder) {
        return ((MKRelationUIListResponse)resultHolder).hasNextPage;
    }

    /** 最后一页或非首页为空时, 在列表末尾追加一个空的占位项 **/
    @Override
    protected ArrayList<MKRelationUI> getItems(JceStruct resultHolder, boolean isStartPage) {
        MKRelationUIListResponse rsp = (MKRelationUIListResponse)resultHolder;
        // E.g. 20 items with hasNextPage false return 21, with the placeholder last; an empty
        // later page returns just the placeholder. An empty first page, or a non-empty page with
        // more to come, is returned unchanged.
        if ((!AppUtils.isEmpty(rsp.relationList) && !rsp.hasNextPage)
                || (AppUtils.isEmpty(rsp.relationList) && !isStartPage)) {
            // The placeholder goes into the response's own list, so the response object itself is
            // changed.
            rsp.relationList.add(new MKRelationUI());
        }
        return rsp.relationList;
    }
}
