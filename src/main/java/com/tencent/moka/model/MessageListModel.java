/*
 * Pages through the message list. fetchMessages sets readFlag and version and starts loading;
 * createCacheHolder sends the first-page request, and createDataSource builds each later request
 * with the inherited pageContext. version is shared state that createPage replaces with the
 * locally stored value after every page, so later requests carry that stored version.
 */
package com.tencent.moka.model;

import android.text.TextUtils;

import com.qq.taf.jce.JceStruct;
import com.tencent.moka.paging.PagedLoader;
import com.tencent.moka.protocol.jce.MCGetMsgListRequest;
import com.tencent.moka.protocol.jce.MCGetMsgListResponse;
import com.tencent.moka.protocol.jce.MCMessageItem;
import com.tencent.moka.utils.AppUtils;
import com.tencent.qqlive.data.DataPage;
import com.tencent.qqlive.route.ProtocolManager;

import java.util.ArrayList;

public class MessageListModel extends PagedLoader<MCMessageItem> {

    private MCGetMsgListRequest request;

    private String version;

    private int readFlag;

    public void setVersion(String version) {
        // Empty values are ignored, so the previous version stays.
        if(!TextUtils.isEmpty(version)) {
            this.version = version;
        }
    }

    public void fetchMessages(int readFlag, String version) {
        request = new MCGetMsgListRequest();
        setVersion(version);
        setReadFlag(readFlag);

        request.readFlag = readFlag;
        if (!TextUtils.isEmpty(version)) {
            request.version = version;
        }
        loadCacheAsync();
    }

    @Override
    protected Object createCacheHolder() {
        if (request == null) {
            request = new MCGetMsgListRequest();
        }
        // The field's version overrides the one fetchMessages put in the request. readFlag stays
        // as fetchMessages set it, or at the request default if the request was created just
        // above.
        if (!TextUtils.isEmpty(version)) {
            request.version = version;
        }
        return ProtocolManager.getInstance().sendRequest(ProtocolManager.nextRequestId(), request, this);
    }

    @Override
    protected int getResultCode(JceStruct resultHolder) {
        // Any MCGetMsgListResponse counts as success (0); its own fields aren't checked.
        return resultHolder instanceof MCGetMsgListResponse ? 0 : -1;
    }

    @Override
    protected String getPageContext(JceStruct resultHolder) {
        return resultHolder instanceof  MCGetMsgListResponse ? ((MCGetMsgListResponse) resultHolder).pageContext : null;
    }

    @Override
    protected boolean hasMore(JceStruct resultHolder) {
        return resultHolder instanceof  MCGetMsgListResponse ? ((MCGetMsgListResponse) resultHolder).hasNextPage : false;
    }

    @Override
    protected ArrayList<MCMessageItem> getItems(JceStruct resultHolder, boolean isStartPage) {
        return resultHolder instanceof  MCGetMsgListResponse ? ((MCGetMsgListResponse) resultHolder).msgItemList : null;
    }

    @Override
    protected Object createDataSource() {
        MCGetMsgListRequest request = new MCGetMsgListRequest();
        if (!TextUtils.isEmpty(version)) {
            request.version = version;
        }
        request.readFlag = readFlag;
        request.pageContext = pageContext;
        return ProtocolManager.getInstance().sendRequest(ProtocolManager.nextRequestId(), request, this);
    }

    @Override
    protected DataPage<MCMessageItem> createPage(boolean startPage, boolean isVirtual, ArrayList<MCMessageItem> items, Object resultHolder) {
        //每次刷新后,从本地记录中读取version值
        version = AppUtils.getString("message_center_version_local", "");
        return super.createPage(startPage, isVirtual, items, resultHolder);
    }

    public void setReadFlag(int readFlag) {
        this.readFlag = readFlag;
    }
}
