/*
 * Fetches the tag detail feed page by page for one dataKey. The first request sends only the key;
 * later requests also send the pageContext that PagedLoader keeps from the previous response.
 * Result code, next page context, hasNextPage flag and items are read from each
 * MKTagDetailResponse, and items are converted one by one with ONAViewTools.buildViewItem.
 * createPage wraps every page together with its raw response, so callers can also reach banner,
 * share and action data.
 */
package com.tencent.moka.tag;

import com.qq.taf.jce.JceStruct;
import com.tencent.moka.paging.PagedLoader;
import com.tencent.moka.onaview.ONAViewTools;
import com.tencent.moka.protocol.jce.MKTagDetailRequest;
import com.tencent.moka.protocol.jce.MKTagDetailResponse;
import com.tencent.moka.utils.AppUtils;
import com.tencent.qqlive.data.DataPage;
import com.tencent.qqlive.route.ProtocolManager;

import java.util.ArrayList;

public class TagDetailLoader extends PagedLoader<ONAViewTools.ViewItem> {

    private String dataKey;

    TagDetailLoader(String dataKey) {
        this.dataKey = dataKey;
    }

    @Override
    protected Object createCacheHolder() {
        MKTagDetailRequest request = new MKTagDetailRequest();
        request.dataKey = dataKey;
        return ProtocolManager.getInstance().sendRequest(ProtocolManager.nextRequestId(), request, this);
    }

    @Override
    protected Object createDataSource() {
        MKTagDetailRequest request = new MKTagDetailRequest();
        request.dataKey = dataKey;
        request.pageContext = pageContext;
        return ProtocolManager.getInstance().sendRequest(ProtocolManager.nextRequestId(), request, this);
    }

    @Override
    protected int getResultCode(JceStruct response) {
        return ((MKTagDetailResponse) response).errCode;
    }

    @Override
    protected String getPageContext(JceStruct response) {
        return ((MKTagDetailResponse) response).pageContext;
    }

    @Override
    protected boolean hasMore(JceStruct response) {
        return ((MKTagDetailResponse) response).hasNextPage;
    }

    @Override
    protected ArrayList<ONAViewTools.ViewItem> getItems(JceStruct response, boolean isFromCache) {
        ArrayList<ONAViewTools.ViewItem> itemList = new ArrayList<>();
        MKTagDetailResponse tagDetailResponse = (MKTagDetailResponse) response;
        int size = AppUtils.size(tagDetailResponse.mainData);
        for (int i = 0; i < size; i++) {
            itemList.add(ONAViewTools.buildViewItem(tagDetailResponse.mainData.get(i)));
        }
        return itemList;
    }

    @Override
    protected DataPage<ONAViewTools.ViewItem> createPage(boolean isSucceed, boolean hasNext, ArrayList<ONAViewTools.ViewItem> items, Object tag) {
        return new TagDetailResult(isSucceed, hasNext, items, (MKTagDetailResponse) tag);
    }

    public class TagDetailResult extends DataPage<ONAViewTools.ViewItem> {

        private MKTagDetailResponse response;

        private TagDetailResult(boolean isSucceed, boolean hasNext, ArrayList<ONAViewTools.ViewItem> items, MKTagDetailResponse response) {
            super(isSucceed, hasNext, items);
            this.response = response;
        }

        public MKTagDetailResponse getResponse() {
            return response;
        }
    }
}
