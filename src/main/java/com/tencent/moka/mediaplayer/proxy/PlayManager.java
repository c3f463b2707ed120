/*
 * Declares the proxy operations that CacheManager drives, keyed by service type and task id:
 * initialise or stop a service, create tasks, attach clip URLs, register a callback, and read a
 * task's local file path or per-clip URL.
 */
package com.tencent.moka.mediaplayer.proxy;

import android.content.Context;

import com.tencent.moka.mediaplayer.api.callback.PlayerCallback;
import com.tencent.videoproxy.cache.api.listener.CacheListener;

/**
 * 由于接口层需要动态加载proxy，因此proxy实现对外的接口都放在此interface里
 */
public interface PlayManager {


	//-------------------------------VideoProxy:start-------------------------------//
	/**
	 * 初始化代理服务和下载服务
	 * @return 初始化结果 0成功，否则失败
	 */
	int initCache(Context context, int serversType, String cacheFilePath);


	/**
	 * 为任务添加分片的下载地址
	 */
	int addCacheTask(int taskId, int clipNo, String url, long size, int duration);


	/**
	 * 查询是否存在对应文件名的缓存文件
	 */
	boolean hasCachedFile(int serversType, String key, int format);


	/**
	 * 获取本地文件路径
	 */
	String getFilePath(int taskId);

	/**
	 * 设置PlayerCallback回调
	 */
	void setCallback(int serversType, PlayerCallback componentCallback);

	/**
	 * CacheManager passes the service type, the task id and the value 6, in that order.
	 */
	void setTaskParam(int param, int key, int value);

	/**
	 * 创建下载任务
	 * @return taskId
	 */
	int addTaskWithUrl(int serversType, String type, int index, String url, long size, int duration);

	/**
	 * 停止代理服务
	 */
	void stopService(int serversType);

	/**
	 * CacheManager passes the service type and the current task id.
	 */
	void setTaskLimit(int serversType, int index);

	/**
	 * CacheManager passes the service type as the first argument. It uses the returned value as
	 * the task id for setTaskParam, addCacheTask and getFilePath.
	 */
	int createTask(int taskid, int type, String url, boolean flag, int totalcount);

	public int addTaskFull(int serversType, String url, String fileName, long size, int duration, String fileDir, int type);

	/**
	 * VideoProxy设置回调监听
	 */
	void setListener(CacheListener listener);
	public String getClipUrl(int taskId, int sectionNum) ;
	//-------------------------------VideoProxy:end-------------------------------//

}
