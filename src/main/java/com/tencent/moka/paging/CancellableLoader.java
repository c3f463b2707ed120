/*
 * Adapts a cacheable loader to the request protocol: the cache holder is the current request id,
 * writeCache cancels that request, and each protocol result goes straight to onDataLoaded.
 */
package com.tencent.moka.paging;

import com.qq.taf.jce.JceStruct;
import com.tencent.qqlive.data.CacheableLoader;
import com.tencent.qqlive.route.ProtocolListener;
import com.tencent.qqlive.route.ProtocolManager;

public abstract class CancellableLoader<T extends JceStruct> extends CacheableLoader<T> implements ProtocolListener {
	@Override
	protected final Object createCacheHolder() {
		int reqId = getRequestId();
		// An id of zero or below gives a null holder, so writeCache has nothing to cancel.
		return reqId > 0 ? reqId : null;
	}
	
	@Override
	protected final void writeCache(Object cacheHolder) {
		if (cacheHolder instanceof Integer) {
			cancelRequest((Integer) cacheHolder);		
		}
	}

	protected abstract int getRequestId();
	
	protected void cancelRequest(int id) {
		ProtocolManager.getInstance().cancelRequest(id);
	}

	@Override
	public void onResult(int seq, int error, JceStruct request, JceStruct response) {
		onDataLoaded(error, (T) response);
	}
}
