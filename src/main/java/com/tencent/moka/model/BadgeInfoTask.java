/*
 * Builds a badge-info request from an optional version and the stored type, then starts the
 * inherited load; getRequestId sends whatever request was last built here.
 */
package com.tencent.moka.model;

import android.text.TextUtils;

import com.tencent.moka.paging.CancellableLoader;
import com.tencent.moka.protocol.jce.MKGetBadgeInfoRequest;
import com.tencent.moka.protocol.jce.MKGetBadgeInfoResponse;
import com.tencent.qqlive.route.ProtocolManager;

public class BadgeInfoTask extends CancellableLoader<MKGetBadgeInfoResponse>
{
	/**
	 * Stays null until requestBadgeInfo runs, and getRequestId sends it as is.
	 */
	private MKGetBadgeInfoRequest request;
	private int type = 0;

	@Override
	protected int getRequestId() {
		int requestId = ProtocolManager.nextRequestId();
		
		return ProtocolManager.getInstance().sendRequest(requestId, request, BadgeInfoTask.this);
	}
	
	
	public void requestBadgeInfo(String version) {
		request = new MKGetBadgeInfoRequest();
		if (!TextUtils.isEmpty(version)) {
			request.version = version;
		}
		// The type is read at this point, so setType only affects requests built after it is
		// called.
		request.type = type;
		super.loadCacheAsync();
	}
	
	public void setType(int type) {
		this.type = type;
	}
}
