/*
 * Looks up the feed task for a device id and type in the memory cache, creating and storing one on
 * a miss.
 */
package com.tencent.moka.cache;

import com.tencent.moka.model.FeedHomeTask;

public class FeedModelProvider{
	public static FeedHomeTask getModel(long deviceId, int type){
		String key = CacheKeys.buildKey(deviceId, type);
	
		FeedHomeTask feedHomeTask = (FeedHomeTask) MemoryCache.getInstance().get(key);
		if(feedHomeTask == null){
			feedHomeTask = new FeedHomeTask(deviceId, type);
			// Stored pinned, so trim never demotes it to a weak reference.
			MemoryCache.getInstance().put(key, feedHomeTask, true);
		}
		
		return feedHomeTask;
	}
}
