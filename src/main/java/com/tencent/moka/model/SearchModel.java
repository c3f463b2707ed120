/*
 * Pages through search results for a keyword. createCacheHolder sends the first-page request,
 * reusing one request object and adding the query type. createDataSource builds each later request
 * with the keyword, the inherited pageContext and the searchSession that createPage saved from the
 * previous response.
 */
package com.tencent.moka.model;

import android.text.TextUtils;

import com.qq.taf.jce.JceStruct;
import com.tencent.moka.paging.PagedLoader;
import com.tencent.moka.protocol.jce.SearchRequest;
import com.tencent.moka.protocol.jce.SearchResponse;
import com.tencent.moka.protocol.jce.TempletLine;
import com.tencent.qqlive.data.DataPage;
import com.tencent.qqlive.route.ProtocolManager;

import java.util.ArrayList;

public class SearchModel extends PagedLoader<TempletLine> {

    private String searchSession;

    private SearchRequest request;

    private String keyWord;

    private int queryType = 0;

    public void setKeyWord(String keyWord) {
        // An empty keyword is ignored, so the previous keyword is searched again.
        if(!TextUtils.isEmpty(keyWord)) {
            this.keyWord = keyWord;
        }
    }

    @Override
    protected Object createCacheHolder() {
        if (request == null) {
            request = new SearchRequest();
        }
        if (!TextUtils.isEmpty(keyWord)) {
            request.keyWord = keyWord;
        }
        // E.g. queryType 2 gives "queryType=2"; only the first-page request carries this, since
        // later pages don't set expansion.
        request.expansion = "queryType=" + queryType;

        return ProtocolManager.getInstance().sendRequest(ProtocolManager.nextRequestId(), request, this);
    }

    @Override
    protected int getResultCode(JceStruct resultHolder) {
        // Any SearchResponse counts as success (0); anything else gives -1.
        return resultHolder instanceof SearchResponse ? 0 : -1;
    }

    @Override
    protected String getPageContext(JceStruct resultHolder) {
        return resultHolder instanceof  SearchResponse ? ((SearchResponse) resultHolder).pageContext : null;
    }

    @Override
    protected boolean hasMore(JceStruct resultHolder) {
        return resultHolder instanceof  SearchResponse ? ((SearchResponse) resultHolder).isHaveNextPage : false;
    }

    @Override
    protected ArrayList<TempletLine> getItems(JceStruct resultHolder, boolean isStartPage) {
        return resultHolder instanceof  SearchResponse ? ((SearchResponse) resultHolder).uiData : null;
    }

    @Override
    protected Object createDataSource() {
        SearchRequest request = new SearchRequest();
        if(!TextUtils.isEmpty(keyWord)) {
            request.keyWord = keyWord;
        }
        // The session comes from the last page's response, so later pages stay within the same
        // search; before any page has arrived it is left unset.
        if (!TextUtils.isEmpty(this.searchSession)) {
            request.searchSession = this.searchSession;
        }
        request.pageContext = this.pageContext;
        return ProtocolManager.getInstance().sendRequest(ProtocolManager.nextRequestId(), request, this);
    }

    @Override
    protected DataPage<TempletLine> createPage(boolean startPage, boolean isVirtual, ArrayList<TempletLine> items, Object resultHolder) {
        // A null result holder clears the session to ""; otherwise the holder is cast to
        // SearchResponse.
        searchSession = resultHolder != null ? ((SearchResponse)resultHolder).searchSession : "";
        return super.createPage(startPage, isVirtual, items, resultHolder);
    }

    public void setQueryType(int queryType) {
        this.queryType = queryType;
    }
}
