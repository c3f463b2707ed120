/*
 * Derives a feed cache key from a device id and type, and the .cache file path named after that
 * key.
 */
package com.tencent.moka.cache;

import com.tencent.moka.utils.FileUtil;

public class CacheKeys {
	public static String buildPath(long deviceId, int type) {
		return FileUtil.getCacheDir() + "/" + buildKey(deviceId, type) + ".cache";
	}
	
	static String buildKey(long deviceId, int type) {
		return "FeedHomeModel_" + deviceId + "_" + type;
	}
}
