/*
 * Pages common video items for a data key and type. load records the key and type, builds the
 * first request and starts the cache load; createCacheHolder sends that request, and
 * createDataSource sends a new request per later page carrying the current pageContext. The
 * response hooks take pageContext, hasNextPage and videoList only from a CommonVideoListResponse,
 * otherwise returning -1, null or false, and the null list makes PagedLoader report an error.
 */
package com.tencent.moka.paging;

import android.text.TextUtils;

import com.qq.taf.jce.JceStruct;
import com.tencent.moka.protocol.jce.CommonVideoListRequest;
import com.tencent.moka.protocol.jce.CommonVideoListResponse;
import com.tencent.moka.protocol.jce.VideoItemData;
import com.tencent.qqlive.route.ProtocolManager;

import java.util.ArrayList;

public class VideoListLoader extends PagedLoader<VideoItemData>  {
	private CommonVideoListRequest request;
	private String dataKey;
	private int type;
	
	
	public void load(String dataKey, int type) {
		this.request = new CommonVideoListRequest();
		// A null or empty key is stored as "", so later page requests never carry a null dataKey.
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
		return jceStruct instanceof CommonVideoListResponse ? 0 : -1;
	}

	@Override
	protected String getPageContext(JceStruct jceStruct) {
		return jceStruct instanceof CommonVideoListResponse ? ((CommonVideoListResponse) jceStruct).pageContext : null;
	}

	@Override
	protected boolean hasMore(JceStruct jceStruct) {
		return jceStruct instanceof CommonVideoListResponse ? ((CommonVideoListResponse) jceStruct).hasNextPage : false;
	}

	@Override
	protected ArrayList<VideoItemData> getItems(JceStruct jceStruct, boolean fromCache) {
		return jceStruct instanceof CommonVideoListResponse ? ((CommonVideoListResponse) jceStruct).videoList : null;
	}

	@Override
	protected Object createDataSource() {
		CommonVideoListRequest request = new CommonVideoListRequest();
		request.dataKey = dataKey;
		request.type = type;
		request.pageContext = pageContext;
		
		return ProtocolManager.getInstance().sendRequest(ProtocolManager.nextRequestId(), request, this);
	}
}
