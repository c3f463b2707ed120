/*
 * Pages common cover items for a data key and type. load stores both, builds the first request and
 * starts the cache load; createCacheHolder sends that first request, while createDataSource builds
 * a fresh request for each later page with the current pageContext. The response hooks read
 * pageContext, hasNextPage and coverList only from a CommonCoverListResponse, otherwise giving -1,
 * null or false; a null item list makes PagedLoader report an error.
 */
package com.tencent.moka.paging;

import android.text.TextUtils;

import com.qq.taf.jce.JceStruct;
import com.tencent.moka.protocol.jce.CommonCoverListRequest;
import com.tencent.moka.protocol.jce.CommonCoverListResponse;
import com.tencent.moka.protocol.jce.CoverItemData;
import com.tencent.qqlive.route.ProtocolManager;

import java.util.ArrayList;

public class CoverListLoader extends PagedLoader<CoverItemData>  {
	private CommonCoverListRequest request;
	private String dataKey;
	private int type;
	
	
	public void load(String dataKey, int type) {
		this.request = new CommonCoverListRequest();
		// A null or empty key becomes "", so no request is sent with a null dataKey.
		this.dataKey = TextUtils.isEmpty(dataKey) ? "" : dataKey;
		this.type = type;
		request.dataKey = this.dataKey;
		request.type = this.type;
		
		loadCacheAsync();
	}

	@Override
	protected Object createCacheHolder() {
		int reqId = ProtocolManager.nextRequestId();
		return ProtocolManager.getInstance().sendRequest(reqId, request, this);
	}

	@Override
	protected int getResultCode(JceStruct jceStruct) {
		return jceStruct instanceof CommonCoverListResponse ? 0 : -1;
	}

	@Override
	protected String getPageContext(JceStruct jceStruct) {
		return jceStruct instanceof CommonCoverListResponse ? ((CommonCoverListResponse) jceStruct).pageContext : null;
	}

	@Override
	protected boolean hasMore(JceStruct jceStruct) {
		return jceStruct instanceof CommonCoverListResponse ? ((CommonCoverListResponse) jceStruct).hasNextPage : false;
	}

	@Override
	protected ArrayList<CoverItemData> getItems(JceStruct jceStruct, boolean fromCache) {
		return jceStruct instanceof CommonCoverListResponse ? ((CommonCoverListResponse) jceStruct).coverList : null;
	}

	@Override
	protected Object createDataSource() {
		CommonCoverListRequest request = new CommonCoverListRequest();
		request.dataKey = dataKey;
		request.type = type;
		request.pageContext = pageContext;
		
		return ProtocolManager.getInstance().sendRequest(ProtocolManager.nextRequestId(), request, this);
	}
}
