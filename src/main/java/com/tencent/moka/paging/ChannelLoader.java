/*
 * Pages channel template lines from the server. load builds the first request for an item id and
 * starts the cache load; createCacheHolder sends that request, and createDataSource sends each
 * later page request with the current pageContext. The response hooks give code 0 and the
 * response's fields only for a ChannelDataResponse, otherwise -1, null or false.
 */
package com.tencent.moka.paging;

import android.text.TextUtils;

import com.qq.taf.jce.JceStruct;
import com.tencent.moka.protocol.jce.ChannelDataRequest;
import com.tencent.moka.protocol.jce.ChannelDataResponse;
import com.tencent.moka.protocol.jce.TempletLine;
import com.tencent.qqlive.route.ProtocolManager;

import java.util.ArrayList;

public class ChannelLoader extends PagedLoader<TempletLine> {

	private ChannelDataRequest request;
	private String channelId;
	
	public void setChannelId(String channelId){
		// An empty id keeps the earlier channel id, which later page requests go on using.
		if(!TextUtils.isEmpty(channelId))
			this.channelId = channelId;
	}
	
	public void load(String channelItemId) {
		this.request = new ChannelDataRequest();
		setChannelId(channelItemId);
		
		// With an empty item id the first request's channelItemId is left unset.
		if(!TextUtils.isEmpty(channelItemId))
			this.request.channelItemId = channelItemId;

		loadCacheAsync();
	}
	
	@Override
	protected Object createCacheHolder() {
		int reqId = ProtocolManager.nextRequestId();
		// Returns whatever sendRequest returns; the inherited writeCache casts this holder to
		// Integer to cancel it.
		return ProtocolManager.getInstance().sendRequest(reqId, request, this);
	}
	
	@Override
	protected int getResultCode(JceStruct jceStruct) {
		return jceStruct instanceof ChannelDataResponse ? 0 : -1;
	}

	@Override
	protected String getPageContext(JceStruct jceStruct) {
		return jceStruct instanceof ChannelDataResponse ? ((ChannelDataResponse) jceStruct).pageContext : null;
	}

	@Override
	protected boolean hasMore(JceStruct jceStruct) {
		return jceStruct instanceof ChannelDataResponse ? ((ChannelDataResponse) jceStruct).hasNextPage : false;
	}

	@Override
	protected ArrayList<TempletLine> getItems(JceStruct jceStruct, boolean fromCache) {
		return jceStruct instanceof ChannelDataResponse ? ((ChannelDataResponse) jceStruct).data : null;
	}

	@Override
	protected Object createDataSource() {
		ChannelDataRequest request = new ChannelDataRequest();
		if(!TextUtils.isEmpty(channelId))
			request.channelItemId = channelId;
		request.pageContext = pageContext;
		
		return ProtocolManager.getInstance().sendRequest(ProtocolManager.nextRequestId(), request, this);
	}
}
