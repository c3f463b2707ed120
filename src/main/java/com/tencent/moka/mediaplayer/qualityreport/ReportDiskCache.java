/*
 * Keeps report messages on disk under keys, with a second cache that holds the key list under one
 * fixed entry, so reports saved before an abnormal exit can be loaded later. init must run before
 * the other methods, because they use both caches without checks. The save, load and remove
 * methods are synchronized on the class and keep cachedKeys and the stored list in step.
 */
package com.tencent.moka.mediaplayer.qualityreport;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.moka.mediaplayer.util.DiskCache;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 媒资信息上报Disk缓存读写
 * 
 */
public class ReportDiskCache {
	/**
	 * 缓存上次异常时期的上报数据
	 */
	private static volatile DiskCache dataCache = null;

	/**
	 * 缓存key信息
	 */
	private static volatile DiskCache keyCache = null;

	/**
	 * 需要缓存的key信息
	 */
	static ArrayList<String> cachedKeys = new ArrayList<String>();

	/**
	 * 静态成员，不允许创建实例
	 */
	private ReportDiskCache() {
	}

	/**
	 * 初始化缓存
	 * 
	 * @param context
	 */
	public static void init(Context context) {
		// Double-checked locking on volatile fields, so each cache is created only once even when
		// init is called from several threads.
		if (dataCache == null) {
			synchronized (ReportDiskCache.class) {
				if (dataCache == null) {
					dataCache = DiskCache.getInstance(context, "ReportData");
				}
			}
		}

		if (keyCache == null) {
			synchronized (ReportDiskCache.class) {
				if (keyCache == null) {
					keyCache = DiskCache.getInstance(context, "ReportKey");
				}
			}
		}
	}

	/**
	 * 保存Report
	 * 
	 * @param key
	 *            上报key
	 * @param msg
	 *            上报消息
	 */
	public synchronized static void saveReport(String key, Serializable msg) {
		if (null == msg || TextUtils.isEmpty(key)) {
			return;
		}
		
		// Removing before putting replaces the entry, and the key moves to the end of the list, so
		// the list order follows the latest save.
		dataCache.remove(key);
		dataCache.put(key, msg);

		cachedKeys.remove(key);
		cachedKeys.add(key);

		// The whole list is rewritten on each save.
		keyCache.remove("DiskReadWrite_Key");
		keyCache.put("DiskReadWrite_Key",
				cachedKeys);
	}

	/**
	 * 加载所有的Reports
	 * 
	 * @return 所有的Reports
	 */
	public synchronized static Object loadReports() {
		Object ret = null;
		Object obj = null;
		String key = null;
		// Reads the stored list rather than cachedKeys, so keys written by an earlier process are
		// found. It returns null when nothing loads, and it clears both caches afterwards, so each
		// report is returned only once.
		ArrayList<String> keys = (ArrayList<String>) keyCache
				.get("DiskReadWrite_Key");
		
		if (null != keys && keys.size() > 0) {
			for (int i = 0; i < keys.size(); ++i) {
				key = keys.get(i);
				if (!TextUtils.isEmpty(key)) {
					obj = dataCache.get(key);
					if (null != obj) {
						if (null == ret) {
							ret = new ArrayList<Object>();
						}
						((ArrayList<Object>) ret).add(obj);
					}
				}
			}

			dataCache.clear();
			keyCache.clear();
			cachedKeys.clear();
		}
		return ret;
	}

	/**
	 * 删除指定的key
	 * 
	 * @param key
	 *            指定上报key
	 */
	public synchronized static void removeReport(String key) {
		// An empty key does nothing; otherwise the entry is removed and the shortened list is
		// rewritten.
		if (!TextUtils.isEmpty(key)) {
			dataCache.remove(key);
			cachedKeys.remove(key);
			
			keyCache.remove("DiskReadWrite_Key");
			keyCache.put("DiskReadWrite_Key",
					cachedKeys);
		}
	}
}
