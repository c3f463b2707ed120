/*
 * Pages through a channel's poster list. loadVideoList creates the first-page request and stores
 * channelId and filterValue, createCacheHolder sends that request, and createDataSource rebuilds
 * later requests from the stored fields plus the inherited pageContext. A response that is not a
 * VideoListResponse gives result -1, a null page context, no more pages and null items.
 */
package com.tencent.moka.model;

import android.text.TextUtils;

import com.qq.taf.jce.JceStruct;
import com.tencent.moka.paging.PagedLoader;
import com.tencent.moka.protocol.jce.Poster;
import com.tencent.moka.protocol.jce.VideoListRequest;
import com.tencent.moka.protocol.jce.VideoListResponse;
import com.tencent.qqlive.route.ProtocolManager;

import java.util.ArrayList;

public class VideoListModel extends PagedLoader<Poster> {
    private VideoListRequest request;
    private String channelId = "";
    private String filterValue = "";
    public void loadVideoList(String channelId, String filterValue ) {
        this.request = new VideoListRequest();
        // Null or empty values become "" in both the request and the fields, so later pages never
        // send null for them.
        this.request.channelId = TextUtils.isEmpty(channelId) ? "" : channelId;
        this.channelId = this.request.channelId;
        this.request.filterValue = TextUtils.isEmpty(filterValue) ? "" : filterValue;
        this.filterValue = this.request.filterValue;
        loadCacheAsync();
    }
    @Override
    protected Object createCacheHolder() {
        // Sends the request from the last loadVideoList call; the field is assigned only there.
        return ProtocolManager.getInstance().sendRequest(ProtocolManager.nextRequestId(), request, this);
    }
    @Override
    protected int getResultCode(JceStruct resultHolder) {
        // Success is decided by the response type alone.
        return resultHolder instanceof VideoListResponse ? 0 : -1;
    }
    @Override
    protected String getPageContext(JceStruct resultHolder) {
        return resultHolder instanceof  VideoListResponse ?
                ((VideoListResponse) resultHolder).pageContext : null;
    }
    @Override
    protected boolean hasMore(JceStruct resultHolder) {
        return resultHolder instanceof  VideoListResponse ?
                ((VideoListResponse) resultHolder).hasNextPage : false;
    }
    @Override
    protected ArrayList<Poster> getItems(JceStruct resultHolder, boolean isStartPage) {
        return resultHolder instanceof  VideoListResponse ?
                ((VideoListResponse) resultHolder).posterList : null;
    }
    /**
     * Later pages carry channelId, filterValue and pageContext.
     */
    @Override
    protected Object createDataSource() {
        VideoListRequest request = new VideoListRequest();
        request.channelId = channelId;
        request.filterValue = filterValue;
        request.pageContext = this.pageContext;
        return ProtocolManager.getInstance().sendRequest(ProtocolManager.nextRequestId(), request, this);
    }
}
