/*
 * Routes video playback through a cache/proxy service when the is_shouq config flag is set; with
 * the flag off, each method does nothing or returns an empty string. Each entry point gets the
 * PlayManager from PlayManagerFactory and makes sure a cache service of the wanted service type is
 * initialised. It then creates a download task and returns the local path, or an XML clip list,
 * that the player should open instead of the remote URL. The static fields isDownloadInit,
 * currentServiceType and currentTaskId are shared: the open methods set them, and stopCurrentTask
 * and stopCache read and clear them. Exceptions are caught, so callers get an empty or unchanged
 * result rather than an error.
 */
package com.tencent.moka.mediaplayer.proxy;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.moka.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.moka.mediaplayer.api.callback.PlayerCallback;
import com.tencent.moka.mediaplayer.config.MediaPlayerConfig;
import com.tencent.moka.mediaplayer.logic.ExtensionList;
import com.tencent.moka.mediaplayer.util.FileUtils;
import com.tencent.moka.mediaplayer.util.Logger;
import com.tencent.moka.mediaplayer.util.NumberParser;
import com.tencent.moka.mediaplayer.util.NetworkUtil;
import com.tencent.moka.mediaplayer.vodcgi.VideoInfo;

import java.io.File;

public class CacheManager {

	/**
	 * True only after initCache returned 0 for currentServiceType. A stopService call resets it,
	 * and the open methods skip task creation while it is false.
	 */
	public static boolean isDownloadInit = false;
	/**
	 * Service type the running cache service was initialised with. The open methods compare it
	 * with the requested type to decide whether to stop and re-initialise.
	 */
	public static int currentServiceType = MediaPlayerConfig.PlayerConfig.cache_default_service_type;
	/**
	 * Id of the most recently created task. Every open call overwrites it, so stopCurrentTask only
	 * ever limits the latest task. It starts at -1 and is set to 0 by stopCurrentTask.
	 */
	private static int currentTaskId = -1;


	/**
	 * Initialises the default service type on the preload download folder. The callback is
	 * registered and isDownloadInit is set only when initCache returns 0; otherwise the shared
	 * state is left as it was.
	 */
	public static void startPreload(Context context, final PlayerCallback callback) {
		if (MediaPlayerConfig.PlayerConfig.is_shouq) {
			try {


				File file = FileUtils.getDownloadDir(context, MediaPlayerConfig.PlayerConfig.preload_download_folder);
				if (file != null) {
					int iRet = PlayManagerFactory.getPlayManager().initCache(context, MediaPlayerConfig.PlayerConfig.cache_default_service_type, file.getAbsolutePath());
					if(iRet == 0){
						isDownloadInit = true;
						currentServiceType = MediaPlayerConfig.PlayerConfig.cache_default_service_type;
						PlayManagerFactory.getPlayManager().setCallback(currentServiceType, callback);
					}
				} else {
					Logger.log("VideoProxyFactory.java", 0, 10, "MediaPlayerMgr", "cacheDir error ,is null");
				}


			} catch (Exception e) {
				Logger.logException("MediaPlayerMgr",e);
			}

		}
	}

	/**
	 * get url by info
	 */
	public static String getLocalCachePath(Context context, TVK_PlayerVideoInfo info, String format) {
		// Only the extern_video_output, cache_video and cache_extend_video play modes are looked
		// up. Any other mode, a null info or the flag being off returns an empty string.
		if (MediaPlayerConfig.PlayerConfig.is_shouq && info != null && (info.getConfigMapValue("playmode", "").equals("extern_video_output") || info.getConfigMapValue("playmode", "").equals("cache_video") || info.getConfigMapValue("playmode", "").equals("cache_extend_video"))) {
			try {
				String fileName = "";
				// The cache key is the vid plus an extension: vid abc with format mp4 gives
				// abc.mp4, and an empty format gives abc.msd.
				if (!TextUtils.isEmpty(format)) {
					fileName = info.getVid() + "." + format;
				} else {
					fileName = info.getVid() + ".msd";
				}
				// On a hit, a task is added under that file name so the service can report its
				// local path through getFilePath.
				if (PlayManagerFactory.getPlayManager().hasCachedFile(MediaPlayerConfig.PlayerConfig.cache_default_service_type, fileName, 1)) {
					currentTaskId = PlayManagerFactory.getPlayManager().addTaskWithUrl(MediaPlayerConfig.PlayerConfig.cache_default_service_type, MediaPlayerConfig.PlayerConfig.preload_default_url, 1, fileName, 0L, 0);
					return PlayManagerFactory.getPlayManager().getFilePath(currentTaskId);
				} else if (!NetworkUtil.isNetworkAvailable(context) && ExtensionList.getExtensions() != null && ExtensionList.getExtensions().size() > 0) {

					// The fallback runs only when the device is offline and the primary key
					// missed. Each extension from ExtensionList is tried in list order, and the
					// first cached match wins; with the network up, no fallback is attempted.
					for (int i = 0; i < ExtensionList.getExtensions().size(); i++) {
						String extensionFileName = info.getVid() + "." + ExtensionList.getExtensions().get(i);
						if (PlayManagerFactory.getPlayManager().hasCachedFile(MediaPlayerConfig.PlayerConfig.cache_default_service_type, extensionFileName, 1)) {
							currentTaskId = PlayManagerFactory.getPlayManager().addTaskWithUrl(MediaPlayerConfig.PlayerConfig.cache_default_service_type, MediaPlayerConfig.PlayerConfig.preload_default_url, 1, extensionFileName, 0L, 0);
							return PlayManagerFactory.getPlayManager().getFilePath(currentTaskId);
						}
					}
				}
			} catch (Throwable e) {
				Logger.logException("MediaPlayerMgr",e);
			}
		}

		// An empty string means no cached copy was found or a lookup threw.
		return "";
	}


	/**
	 * get url by au
	 */
	public static String openByUrl(Context context, TVK_PlayerVideoInfo play_info, String currenturl, String[] cdn_url_list, final PlayerCallback callback) {


		// Returns a local proxied path for currenturl. It returns an empty string when the flag is
		// off, when no caching branch applies, or when anything throws.
		if (MediaPlayerConfig.PlayerConfig.is_shouq) {
			try {
				boolean isUrl;
				// A yunbo play mode, or a URL that already contains the loopback host, is treated
				// as already proxied and bypasses all caching below.
				if (play_info != null && play_info.getConfigMapValue("playmode", "").equals("yunbo")) {
					isUrl = true;
				} else {
					if (TextUtils.isEmpty(currenturl))
						isUrl = false;
					else if (currenturl.contains("127.0.0.1"))
						isUrl = true;
					else
						isUrl = false;
				}
				if (play_info == null) {
					// A null info is replaced by an empty one so the later getVid and config
					// lookups can run on it.
					play_info = new TVK_PlayerVideoInfo();
				}
				// Play types 4 and 1 are excluded from caching here, as are the already-proxied
				// URLs.
				if (!isUrl && play_info != null && play_info.getPlayType() != 4 && play_info.getPlayType() != 1) {


					String cacheFile = "";
					int serversType = MediaPlayerConfig.PlayerConfig.cache_default_service_type;
					// A custom service type is used only when both file_dir and cache_servers_type
					// are non-empty. Otherwise the default type and an empty cacheFile are used.
					if (play_info != null && play_info.getConfigMap() != null && !TextUtils.isEmpty(play_info.getConfigMap().get("file_dir")) && !TextUtils.isEmpty(play_info.getConfigMap().get("cache_servers_type"))) {
						cacheFile = play_info.getConfigMap().get("file_dir");
						serversType = NumberParser.parseInt(play_info.getConfigMap().get("cache_servers_type"), MediaPlayerConfig.PlayerConfig.cache_default_service_type);
					}
					Logger.log("VideoProxyUtils.java", 0, 40, "MediaPlayerMgr", "OpenMediaPlayerByUrl:serversType = " + serversType + ";cachefile==" + cacheFile + ";current=" + currentServiceType);

					// The service is switched only for a different type that came with a file_dir.
					// The old service is stopped first. Example: with current type 1 and requested
					// type 2, if initCache fails, type 1 stays recorded but isDownloadInit is
					// false, so the next call with type 2 retries the switch.
					if (currentServiceType != serversType && !TextUtils.isEmpty(cacheFile)) {
						if (isDownloadInit) {
							PlayManagerFactory.getPlayManager().stopService(currentServiceType);
							isDownloadInit = false;
						}
						Logger.log("VideoProxyUtils.java", 0, 40, "MediaPlayerMgr", "OpenMediaPlayerByUrl:serversType = " + serversType + ";cachefile==" + cacheFile);
						// The new service is initialised with an empty path. cacheFile reaches the
						// service only through addTaskFull in the cache_extend_video branch.
						int iRet = PlayManagerFactory.getPlayManager().initCache(context, serversType, "");
						if(iRet == 0){
							isDownloadInit = true;
							currentServiceType = serversType;
							PlayManagerFactory.getPlayManager().setCallback(currentServiceType, callback);
						}

					} else if (!isDownloadInit) {
						// Same default-folder initialisation as startPreload, done lazily when no
						// service is running yet.
						File file = FileUtils.getDownloadDir(context, MediaPlayerConfig.PlayerConfig.preload_download_folder);
						if (file != null) {
							int iRet = PlayManagerFactory.getPlayManager().initCache(context, MediaPlayerConfig.PlayerConfig.cache_default_service_type, file.getAbsolutePath());
							if(iRet == 0){
								isDownloadInit = true;
								currentServiceType = MediaPlayerConfig.PlayerConfig.cache_default_service_type;
								PlayManagerFactory.getPlayManager().setCallback(currentServiceType, callback);
							}

						}
					}

					Logger.log("VideoProxyUtils.java", 0, 40, "MediaPlayerMgr", "OpenMediaPlayerByUrl vid = " + play_info.getVid() + "isDownloadInit" + isDownloadInit);
					// In cache_extend_video mode, with a file_dir and a vid, the task is added
					// through addTaskFull. It is keyed by the bare vid without an extension and
					// gets cacheFile as its directory.
					if (isDownloadInit && !TextUtils.isEmpty(cacheFile) && play_info.getConfigMapValue("playmode", "").equals("cache_extend_video") && !TextUtils.isEmpty(play_info.getVid())) {

						String tempurl = "";

						tempurl = currenturl;
						String fileName = play_info.getVid();
						// CDN entries from index 1 on are appended with semicolons, and index 0 is
						// never added. Example: currenturl u with list [a, b, c] gives u;b;c.
						if (cdn_url_list != null) {
							{
								for (int i = 1; i < cdn_url_list.length; i++) {
									tempurl = tempurl + ";" + cdn_url_list[i];
								}
							}

						}

						Logger.log("VideoProxyUtils.java", 0, 40, "MediaPlayerMgr", "OpenMediaPlayerByUrl:cdnString = " + tempurl + ";vid==" + fileName);
						long tempfileSize = 0L;
						// A missing or empty filesize or duration config value leaves 0.
						if (play_info.getConfigMap() != null && !TextUtils.isEmpty(play_info.getConfigMap().get("filesize")))
							tempfileSize = NumberParser.parseLong(play_info.getConfigMap().get("filesize"), 0l);

						int tempduration = 0;
						if (play_info.getConfigMap() != null && !TextUtils.isEmpty(play_info.getConfigMap().get("duration")))
							tempduration = NumberParser.parseInt(play_info.getConfigMap().get("duration"), 0);
						{

							currentTaskId = PlayManagerFactory.getPlayManager().addTaskFull(currentServiceType, tempurl, fileName, tempfileSize, tempduration, cacheFile, 1);
							PlayManagerFactory.getPlayManager().setTaskParam(currentServiceType, currentTaskId, 6);
							return PlayManagerFactory.getPlayManager().getFilePath(currentTaskId);
						}

					} else if (isDownloadInit) {

						String fileName = "";
						// In any other mode with a running service, the task is keyed vid.msd.
						// When the vid is empty, the file name is taken from the URL instead.
						if (play_info == null || TextUtils.isEmpty(play_info.getVid())) {
							fileName = NumberParser.getFileNameFromUrl(currenturl);
						} else {
							fileName = play_info.getVid() + ".msd";
						}

						currentTaskId = PlayManagerFactory.getPlayManager().createTask(currentServiceType, 1, fileName, true, 0);

						PlayManagerFactory.getPlayManager().setTaskParam(currentServiceType, currentTaskId, 6);
						if (cdn_url_list != null) {
							{
								for (int i = 1; i < cdn_url_list.length; i++) {
									currenturl = currenturl + ";" + cdn_url_list[i];
								}
							}

						}
						long tempfileSize = 0L;
						if (play_info.getConfigMap() != null && !TextUtils.isEmpty(play_info.getConfigMap().get("filesize")))
							tempfileSize = NumberParser.parseLong(play_info.getConfigMap().get("filesize"), 0L);

						int tempduration = 0;
						if (play_info.getConfigMap() != null && !TextUtils.isEmpty(play_info.getConfigMap().get("duration")))
							tempduration = NumberParser.parseInt(play_info.getConfigMap().get("duration"), 0);

						// The whole semicolon-joined URL string is registered as clip number 1 of
						// the task.
						PlayManagerFactory.getPlayManager().addCacheTask(currentTaskId, 1, currenturl, tempfileSize, tempduration);
						return PlayManagerFactory.getPlayManager().getFilePath(currentTaskId);
					} else
						Logger.log("VideoProxyUtils.java", 0, 40, "MediaPlayerMgr", "OpenMediaPlayerByUrl: by original url == " + currenturl);
				}

			} catch (Exception e) {
				Logger.logException("MediaPlayerMgr",e);
			}
		}

		// Reached when caching did not apply, initialisation failed, or an exception was logged.
		return "";
	}

	public static void stopCurrentTask(TVK_PlayerVideoInfo playerInfo) {
		if (MediaPlayerConfig.PlayerConfig.is_shouq) {
			// Only extern_video_output and cache_video tasks are limited. cache_extend_video
			// tasks, and any call made before initialisation, are left alone.
			if (isDownloadInit && playerInfo != null && (playerInfo.getConfigMapValue("playmode", "").equals("extern_video_output") || playerInfo.getConfigMapValue("playmode", "").equals("cache_video"))) {
				try {
					// Limits the latest task on the current service, then sets the id to 0, so a
					// repeated call passes 0.
					PlayManagerFactory.getPlayManager().setTaskLimit(currentServiceType, currentTaskId);
					currentTaskId = 0;
				} catch (Throwable e) {
					Logger.logException("MediaPlayerMgr",e);
				}
			}
		}
	}

	public static void stopCache() {
		if (MediaPlayerConfig.PlayerConfig.is_shouq) {
			try {
				// If stopService throws, the exception is dropped and isDownloadInit stays true.
				if (isDownloadInit) {
					PlayManagerFactory.getPlayManager().stopService(currentServiceType);
					isDownloadInit = false;

				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns what the player should open for a resolved VideoInfo: a local proxied path, an XML
	 * clip list for multi-section videos, the unchanged urlString when no task applies, or an
	 * empty string when the flag is off.
	 */
	public static String openByVideoInfo(Context context, TVK_PlayerVideoInfo playerInfo, VideoInfo fullvideoinfo, String urlString, final PlayerCallback callback) {
		if (MediaPlayerConfig.PlayerConfig.is_shouq) {
			try {

				int serversType = MediaPlayerConfig.PlayerConfig.cache_default_service_type;
				String cacheFile = "";
				if (playerInfo != null && playerInfo.getConfigMap() != null && !TextUtils.isEmpty(playerInfo.getConfigMap().get("file_dir")) && !TextUtils.isEmpty(playerInfo.getConfigMap().get("cache_servers_type"))) {


					cacheFile = playerInfo.getConfigMap().get("file_dir");
					serversType = NumberParser.parseInt(playerInfo.getConfigMap().get("cache_servers_type"), MediaPlayerConfig.PlayerConfig.cache_default_service_type);

				}


				// Unlike openByUrl, any type change re-initialises, even without a file_dir.
				// Example: after a switch to type 2, a call with no config reverts to the default
				// type and initialises it with an empty cacheFile.
				if (currentServiceType != serversType) {
					if (isDownloadInit) {
						PlayManagerFactory.getPlayManager().stopService(currentServiceType);
						isDownloadInit = false;

					}
					int iRet = PlayManagerFactory.getPlayManager().initCache(context, serversType, cacheFile);
					if(iRet == 0){
						isDownloadInit = true;
						currentServiceType = serversType;
						PlayManagerFactory.getPlayManager().setCallback(currentServiceType, callback);
					}

				} else if (!isDownloadInit) {
					File file = FileUtils.getDownloadDir(context, MediaPlayerConfig.PlayerConfig.preload_download_folder);
					if (file != null) {
						int iRet = PlayManagerFactory.getPlayManager().initCache(context, MediaPlayerConfig.PlayerConfig.cache_default_service_type, file.getAbsolutePath());
						if(iRet == 0){
							isDownloadInit = true;
							currentServiceType = MediaPlayerConfig.PlayerConfig.cache_default_service_type;
							PlayManagerFactory.getPlayManager().setCallback(currentServiceType, callback);
						}
					}
				}

				// When initialisation failed, urlString is returned unchanged.
				if (isDownloadInit) {

					String extName = "";
					long filesize = 0;
					int duration = 0;
					if (fullvideoinfo != null) {
						if (fullvideoinfo.getCurrentFormat() != null && !TextUtils.isEmpty(fullvideoinfo.getCurrentFormat().getName()))
							extName = fullvideoinfo.getCurrentFormat().getName();
						filesize = fullvideoinfo.getFileSize();
						duration = fullvideoinfo.getDuration();
					}
					String fileName = "";
					// With a null playerInfo, the file name stays empty.
					if (playerInfo != null) {
						if (!TextUtils.isEmpty(extName))
							fileName = playerInfo.getVid() + "." + extName;
						else
							fileName = playerInfo.getVid() + ".msd";
					}
					// Cache play modes with a plain URL, meaning one that is non-empty and not an
					// XML document, get a single-clip task. The task's local path then replaces
					// urlString.
					if ((playerInfo != null && (playerInfo.getConfigMapValue("playmode", "").equals("extern_video_output") || playerInfo.getConfigMapValue("playmode", "").equals("cache_video") || playerInfo.getConfigMapValue("playmode", "").equals("cache_extend_video"))) && !TextUtils.isEmpty(urlString) && !urlString.contains("<?xml")) {


						if (playerInfo != null && playerInfo.getConfigMapValue("keep_last_frame", "").equalsIgnoreCase("true")) {
							currentTaskId = PlayManagerFactory.getPlayManager().createTask(currentServiceType, 1, fileName, true, 0);

							PlayManagerFactory.getPlayManager().setTaskParam(currentServiceType, currentTaskId, 6);
							PlayManagerFactory.getPlayManager().addCacheTask(currentTaskId, 1, urlString, filesize, duration);
							urlString = PlayManagerFactory.getPlayManager().getFilePath(currentTaskId);
						} else {
							currentTaskId = PlayManagerFactory.getPlayManager().createTask(currentServiceType, 1, fileName, true, 0);
							PlayManagerFactory.getPlayManager().setTaskParam(currentServiceType, currentTaskId, 6);

							PlayManagerFactory.getPlayManager().addCacheTask(currentTaskId, 1, urlString, filesize, duration);
							urlString = PlayManagerFactory.getPlayManager().getFilePath(currentTaskId);
						}
					} else if (fullvideoinfo != null && fullvideoinfo.getSectionList() != null && fullvideoinfo.getSectionList().size() > 0) {
						{
							// Multi-section videos get one task with clip numbers 1 to n, one per
							// clip URL. The section list must have at least as many entries as
							// getClipUrls; otherwise get throws, and the caught exception leaves
							// urlString as it was passed in.
							currentTaskId = PlayManagerFactory.getPlayManager().createTask(currentServiceType, 1, fileName, true, 0);
							PlayManagerFactory.getPlayManager().setTaskParam(currentServiceType, currentTaskId, 6);
							for (int i = 0; i < fullvideoinfo.getClipUrls().length; i++) {
								PlayManagerFactory.getPlayManager().addCacheTask(currentTaskId, i + 1, fullvideoinfo.getClipUrls()[i], fullvideoinfo.getSectionList().get(i).getSize(), (int) fullvideoinfo.getSectionList().get(i).getDuration());

							}
							// Builds the clip list the player opens instead of a file path. Each
							// clip gets a DURATION, a CLIPSIZE and the task's proxied clip URL
							// inside CDATA.
							StringBuffer sBuffer = new StringBuffer();
							sBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
							sBuffer.append("<CLIPMP4><VERSION>2</VERSION><CLIPSINFO>");
							for (int i = 0; i < fullvideoinfo.getClipUrls().length; i++) {
								sBuffer.append("<CLIPINFO>");
									{
										sBuffer.append("<DURATION>");
										// The duration is multiplied by 1,000,000 and truncated,
										// so a section duration of 12.5 becomes 12500000.
										sBuffer.append(String.valueOf((long) (fullvideoinfo.getSectionList().get(i).getDuration() * 1000.0 * 1000.0)));
										sBuffer.append("</DURATION>");
									}

									{
										sBuffer.append("<CLIPSIZE>");
										sBuffer.append(String.valueOf(fullvideoinfo.getSectionList().get(i).getSize()));
										sBuffer.append("</CLIPSIZE>");
									}

									{
										sBuffer.append("<URL>");
										sBuffer.append("<![CDATA[" + PlayManagerFactory.getPlayManager().getClipUrl(currentTaskId, i+1) + "]]>");
										sBuffer.append("</URL>");
									}
								sBuffer.append("</CLIPINFO>");
							}
							sBuffer.append("</CLIPSINFO></CLIPMP4>");
							urlString = sBuffer.toString();
						}
					} else if (TextUtils.isEmpty(urlString) || !urlString.contains("<?xml")) {
						// In the remaining cases, an empty or non-XML urlString gets a single-clip
						// task. An XML urlString with no sections passes through unchanged.
						currentTaskId = PlayManagerFactory.getPlayManager().createTask(currentServiceType, 1, fileName, true, 0);

						PlayManagerFactory.getPlayManager().setTaskParam(currentServiceType, currentTaskId, 6);
						PlayManagerFactory.getPlayManager().addCacheTask(currentTaskId, 1, urlString, filesize, duration);
						urlString = PlayManagerFactory.getPlayManager().getFilePath(currentTaskId);
					}
				}

			} catch (Throwable e) {
				Logger.logException("MediaPlayerMgr",e);
			}
		} else {
			urlString = "";
		}
		// With the flag off, this returns an empty string; otherwise it returns the rewritten or
		// the original urlString.
		return urlString;
	}

}
