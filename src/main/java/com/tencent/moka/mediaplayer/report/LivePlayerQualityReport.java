/*
 * Collects quality figures for one live playback and sends them as
 * "boss_cmd_player_hit_tap_process" events through StatService. Player callbacks move the
 * playState/loadState pair and add up timings, while setLiveProgInfo and onSwitchQuality parse the
 * play URL on a pool thread. Every sending path first requires play type 1 and a processReportMode
 * other than 2; that mode is picked by sampling once per playback. reportProcess sends one event
 * and schedules a 60-second periodic task. buildEvent reads and zeroes the per-interval counters,
 * so each event carries only what built up since the last one was built.
 */
package com.tencent.moka.mediaplayer.report;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.moka.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.moka.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.moka.mediaplayer.api.TVK_UserInfo;
import com.tencent.moka.mediaplayer.config.MediaPlayerConfig;
import com.tencent.moka.mediaplayer.config.TencentVideo;
import com.tencent.moka.mediaplayer.live.LiveProgInfo;
import com.tencent.moka.mediaplayer.logic.PlayerUtils;
import com.tencent.moka.mediaplayer.util.ExecutorHolder;
import com.tencent.moka.mediaplayer.util.Logger;
import com.tencent.moka.mediaplayer.util.NetworkUtil;
import com.tencent.moka.mediaplayer.util.NumberParser;
import com.tencent.moka.mediaplayer.util.ReportTimer;
import com.tencent.moka.mediaplayer.util.UrlUtil;
import com.tencent.odk.player.StatService;

import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LivePlayerQualityReport {

	private int playState = 0; // 0为空闲，1为开始播放，2为已准备，3为播放中，6为缓冲，-1为失败
	private int loadState = 0; // 0为空闲，2为正在加载，3为加载结束，-1为失败
	private String uin, progId = "";
	private String switchValue = "";
	private String playNo = "";

	private String playerVersion = "";//播放器版本
	private int downSpeed = 0;
	private int maxSpeed = 0;
	private String guid = "";
	private String wxOpenId = "";//微信的openId

	//首次缓冲时间=首次开始播放时刻-想要播放时刻
	private long startTime = 0;
	/**
	 * Stays 0 until onPrepared measures it; after it is non-zero, later onPrepared calls skip the
	 * measurement. resetFields sets it back to 0.
	 */
	private long firstLoadingDuration = 0l;

	private int useP2p = 0; // 是否使用p2p

	private long loadingUrlStartTime = 0; // 广告开始播放的时间戳
	private long preAdTotalPlayTime = 0; // 前贴广告的总时长

	private final static long reportIntervalMs = 60 * 1000l; // 周期上报间隔
	private String livePid = "";  // livepid
	private String viewId = "";   // view id

	private long unusedTime = 0;

	private TVK_PlayerVideoInfo playerVideoInfo = null;
	private TVK_UserInfo userInfo = null;
	private TVK_NetVideoInfo netVideoInfo = null;

	private LiveProgInfo liveProgInfo = null;

	private String dsip = "";
	private boolean livePeriodReported = false;  // 本次播放是否已经上报过周期包
	
	/**
	 * Numbers every built event from 0 within one playback. fillCommonFields reads and increments
	 * it, and resetFields sets it back to 0.
	 */
	private AtomicInteger seqCounter = new AtomicInteger(0);
	private int streamType = 1;  //是否是直播  1:hls 直播   2：rtmp直播
	private int mediaType = 0;  // 0：音视频   1：音频
	private int netFlag = 0; // 0：无网络优化   1：有网络优化

	private int bitFlag = 0; // 0: 软解   1:硬解

	private long loadingDuration = 0; // 本次缓冲时长
	private int adPlayTime = 0; // 本次广告时长

	private boolean notBuffering = true; // 当前是否不在缓冲中
	/**
	 * blockStartTime only means something while notBuffering is false. blockCount and
	 * blockTotalTime are changed under this lock and zeroed each time buildEvent reads them.
	 */
	private long blockStartTime = 0; // blocking开始时间
	private long blockCount = 0; // 缓冲次数
	private long blockTotalTime = 0; // 缓冲总时间

	/**
	 * Non-null only while the periodic report is scheduled. Every read and write of it happens
	 * inside synchronized(this), so starting and stopping the task do not interleave.
	 */
	private Future<?> reportTask = null;  // 上报任务
	private ReportTimer timer = null;  // 时间统计
	private long playDuration = 0;  // 播放时间

	private int processReportMode = 0; // 是否允许过程上报   0:未定   1：要上报     2：不上报

	/**
	 * Holds a start timestamp after startGetUrlTimer and an elapsed millisecond count after
	 * stopGetUrlTimer. buildEvent reports whatever value it holds at that moment, then zeroes it.
	 */
	private long getUrlTime = 0; //取正片播放地址的时间
	/**
	 * Quality index last applied by onSwitchQuality. -1 means no index has been chosen, so a
	 * switch to a negative index while it is still negative counts as a reconnect.
	 */
	private int currentIndex = -1;
	private int reconnectCount = 0;
	private int errorCode = 0;
	private String playUrl = "";
	private long playTime = 0l;

	private int isPay = 0;
	private int isUserPay = 0;

	private int connectTime = 0;
	private boolean connectTimeSet = false; //首次设置connectTime
	private String cdn = "", sdtFrom = "";

	private int retryType = 0;

	private int getStreamDataDuration = 0;

	private int getSyncFrameDuration = 0;

	private int liveState = 0; // 0:未开始直播  1：正在播放直播

	/**
	 * 创建上报对象
	 * 
	 * @param context
	 */
	public LivePlayerQualityReport(Context context) {

		// The timer measures time between events. startLive pauses it, stopLive resumes it, and
		// each sent event restarts it.
		timer = new ReportTimer();
	}

	/**
	 * 音视频解码模式： 0 软解，1硬解
	 * @param bitFlag
	 */
	public void setBitFlag(int bitFlag) {
		this.bitFlag = bitFlag;
	}

	/**
	 * 点播直播流类型： 1：hls 直播，2：rtmp 直播
	 * @param streamType
	 */
	public void setStreamType(int streamType) {
		this.streamType = streamType;
	}

	/**
	 * 音视频类型： 0：音视频， 1：音频
	 * @param mediaType
	 */
	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	/** Facts of the stream the player found: format, HEVC, AAC and surround audio, ad. */
	private final Map<String, Integer> streamFlags = new java.util.concurrent.ConcurrentHashMap<String, Integer>();

	public void setVideoFormat(int format) {
		streamFlags.put("video_format", format);
	}

	public void setFormatInfo(int format) {
		streamFlags.put("format_info", format);
	}

	public void setHevc(int hevc) {
		streamFlags.put("hevc", hevc);
	}

	public void setAacSwitch(int aac) {
		streamFlags.put("aac_switch", aac);
	}

	public void setSurroundAudio(int surround) {
		streamFlags.put("surround_audio", surround);
	}

	/**
	 * Sets ad_received to 1. The flag then goes into every event until resetFields clears
	 * streamFlags.
	 */
	public void onAdReceived() {
		streamFlags.put("ad_received", 1);
	}

	public void setNetFlag(int netFlag) {
		this.netFlag = netFlag;
	}

	public void resetReport() {

		resetFields();
	}

	public void setUin(String uin) {

		this.uin = uin;
	}

	public String getUin() {

		return uin;
	}

	public void setProgId(String progId) {
		this.progId = progId;
	}

	public String getProgId() {
		return progId;
	}

	// 设置网络下载速度
	public void setDownSpeed(int downSpeed) {

		this.downSpeed = downSpeed;
	}

	// 获取网络下载速度
	public int getDownSpeed() {

		return downSpeed;
	}

	/**
	 * Keeps a running maximum: after calls with 300 and then 200, maxSpeed stays 300.
	 */
	public void updateMaxSpeed(int newSpeed) {

		if (newSpeed > maxSpeed) {
			maxSpeed = newSpeed;
		}
	}

	public int getMaxSpeed() {

		return maxSpeed;
	}

	public String getGuid() {

		// The guid is fetched again on every call, so the field always holds the latest value.
		guid = TencentVideo.getStaGuid();

		return guid;
	}

	public void setPlayNo(String playNo) {

		this.playNo = playNo;
	}

	public String getPlayNo() {
		return playNo;
	}

	public String getPlayerVersion() {

		playerVersion = PlayerUtils.getPlayerVersion();

		return playerVersion;
	}

	public void setRetryType(int retryType) {
		this.retryType = retryType;
	}

	public void setUseP2p(int useP2p) {
		this.useP2p = useP2p;
	}

	public void setLivePid(String livePid) {
		this.livePid = livePid;
	}

	public void setViewId(String viewId) {
		this.viewId = viewId;
	}

	/**
	 * 上报字段清空
	 */
	private void resetFields() {

		uin = "";
		// progId is moved into switchValue before it is cleared. The next playback's events
		// therefore report the previous program id under "switch" until setPlayInfo is called with
		// update false.
		switchValue = progId;
		progId = "";
		livePid = "";
		viewId = "";
		playerVersion = ""; // 播放器版本
		downSpeed = 0;
		liveProgInfo = null;
		dsip = "";
		wxOpenId = "";
		preAdTotalPlayTime = 0;
		firstLoadingDuration = 0;
		playState = 0;
		loadState = 0;

		currentIndex = -1;
		errorCode = 0;
		processReportMode = 0;
		connectTimeSet = false;
		retryType = 0;
		useP2p = 0;
		// The task is cancelled with interruption under the same lock that startPeriodicReport
		// takes. That lock makes reportTask null, so the next playback can schedule a new task.
		synchronized(this){
			
			if (null != reportTask) {
				reportTask.cancel(true);
			}
			reportTask = null;
		}

		getStreamDataDuration = 0;
		getSyncFrameDuration = 0;

		livePeriodReported = false;
		seqCounter.set(0);
		streamType = 1;
		mediaType = 0;
		netFlag = 0;

		bitFlag = 0;
		streamFlags.clear();
	}

	public void setLiveProgInfo(LiveProgInfo liveProgInfo) {
		currentIndex = -1;
		if (null != liveProgInfo) {
			this.liveProgInfo = liveProgInfo;
			{
	
				// Pay flags, play time and URL are copied right away. The server IP, the cdn and
				// sdtfrom values and the program id are worked out later on the pool thread, so
				// they may still hold older values for a short time.
				isPay = this.liveProgInfo.getIsPay();
				isUserPay = this.liveProgInfo.getIsUserPay();
				playTime = this.liveProgInfo.getPlayTime();
				playUrl = this.liveProgInfo.getPlayUrl();
				try{
					ExecutorHolder.threadPool.execute(new Runnable(){
		
						@Override
						public void run() {
							if (!TextUtils.isEmpty(playUrl)) {
								dsip = UrlUtil.getServerIp(playUrl);
								cdn = UrlUtil.getQueryParameter(playUrl, "cdn");
								sdtFrom = UrlUtil.getQueryParameter(playUrl, "sdtfrom");
								try {
									// For a URL containing "/12345.m3u8?" the group is 12345,
									// which becomes progId. If nothing matches, progId is left as
									// it was.
									Pattern p = Pattern.compile("/([0-9]+).m3u8\\?");  
									Matcher m = p.matcher(playUrl);
									if(m.find()){
										setProgId(m.group(1));
									}

								} catch (Exception e) {
									Logger.log("",
											0,
											20,
											"LivePlayerQualityReport",
											"setLiveProgInfo" + e.toString());
								}
							}
						}
					});
				}catch(Throwable th){
					// If the executor refuses the task, the Throwable is logged and the
					// URL-derived fields keep their old values.
					Logger.logException("LivePlayerQualityReport", th);
				}
			}
		}
	}

	/**
	 * 设置正在播放视频信息
	 *             update - 是否更新
	 */
	public void setPlayInfo(TVK_UserInfo userInfo, TVK_PlayerVideoInfo playerVideoInfo, String netVideoInfo, long playTime,
							long flowId, boolean update) {

		// With update false this counts as a new playback: the timer restarts (only when
		// playerVideoInfo is non-null) and switchValue is blanked. With update true, only the user
		// and video info are refreshed.
		updateUserAndVideo(userInfo, playerVideoInfo, netVideoInfo, playTime, flowId);

		if (playerVideoInfo != null) {

			if(!update)
				timer.restart();
		}
		
		if(!update)
			switchValue = "";
	}

	public void onPlayStart() {

		
		// startTime is the base for both loadingDuration and firstLoadingDuration. States 1/2 are
		// what let onPrepared and onLoadingEnd measure from it.
		startTime = System.currentTimeMillis();

		Logger.log("", 0, 40, "LivePlayerQualityReport", "[playWithGetVinfoRet]");

        playState = 1;
        loadState = 2;

	}

	 public void onLoadingEnd() {
	     long curTime = System.currentTimeMillis();
	
	     // The time is measured only while play has been requested and loading is still going on
	     // (1/2). For example, startTime 1000 and now 3500 give 2500 ms.
	     if (1 == playState
	               && 2 == loadState) {
	          loadingDuration = curTime - startTime;
	     }
	 }

	public void onPrepared(int level, int reqType, int reqSubType, int loadType,
                           String ext1) {
		
		Logger.log("", 0, 40, "LivePlayerQualityReport", "[onPrepared] mCurrentPlayState = "+playState);

		if (0 == firstLoadingDuration) {
			long curTime = System.currentTimeMillis();

			// Moving the states to 2/3 happens only here. If onPrepared arrives in any other
			// state, nothing is recorded and the states stay as they were.
			if (1 == playState
					&& 2 == loadState) {
				firstLoadingDuration = curTime - startTime;
				Logger.log("",
						0,
						30,
						"LivePlayerQualityReport",
						"首次缓冲时长mFirstLoadingDuration="
								+ firstLoadingDuration);
                playState = 2;
                loadState = 3;
			}
		}
	}

	public void onStart() {

        playState = 3;
        loadState = 3;
		Logger.log("LivePlayerQualityReport.java",
				0,
				40,
				"LivePlayerQualityReport", "start");


	}
	
	public void reportPeriod(){
		
		// reportProcess sends at most one start event per playback and then begins periodic
		// reporting.
		reportProcess();
	}

	public void onStop() {

		loadState = 0;
		playState = 0;
		
		// onStop and onRelease go through reportErrorEvent with an empty ext1. That sends a 263
		// event with fullecode "0" and stops the periodic task without restarting it.
		reportErrorEvent("");
	}

	public void onRelease() {
		
		playState = 0;
		loadState = 0;
		
		reportErrorEvent("");
	}

	public void onError(int what, int extra, int level, int type,
                        String message, String ext1) {
		// loadState is set to -1 first, so onBlockEnd closes any open block but does not put
		// playState back to 3. With loadState -1, the onPrepared call after it records no
		// first-load time.
		loadState = -1;
		onBlockEnd();
		onPrepared(what, extra, level, type, message);
		
		synchronized (this) {
			// Keeps only the first non-zero code since the last event was built. setErrorCode, by
			// contrast, always overwrites it.
			if(0 == errorCode){
				errorCode = extra;
			}
		}
		
		reportErrorEvent(ext1);
		
        // playState is set to -1 after the event is sent. From then on onBlockStart does nothing,
        // because it requires state 3.
        playState = -1;
	}

	public void onLoadingUrlStart() {
		loadingUrlStartTime = System.currentTimeMillis();
		Logger.log("",
				0,
				40,
				"LivePlayerQualityReport",
				"loadingUrlStartTime:"
						+ loadingUrlStartTime);
	}

	public void setAdPlayTime(int time) {
		adPlayTime = time;
	}

	public int getAdPlayTime() {
		return adPlayTime;
	}

	public void onAdPlayed(int totalPlayTime) {
		// A non-zero totalPlayTime is used as given. With 0, the ad time is measured once from
		// onLoadingUrlStart: for example, start 10000 and now 25000 give 15000 ms.
		if (0 != totalPlayTime) {
			this.setAdPlayTime(totalPlayTime);
		} else {
			if (0 == preAdTotalPlayTime) {
				preAdTotalPlayTime = System.currentTimeMillis()
						- loadingUrlStartTime;
				Logger.log("",
						0,
						30,
						"LivePlayerQualityReport",
						"广告播放时长mPreADTotalPlayTime ="
								+ preAdTotalPlayTime);
				// A negative value, or one above 100000000, is clamped to 100000000, which also
				// keeps the int cast below in range.
				if (preAdTotalPlayTime > 100000000 || preAdTotalPlayTime < 0) {
					preAdTotalPlayTime = 100000000;
				}
				this.setAdPlayTime((int) preAdTotalPlayTime);
			}
		}
	}

	
    /**
     * 更新用户和视频信息
     * 
     * @param userInfo  用户信息
     * @param playerVideoInfo  待播放视频信息
     * @param playTime  播放点
     * @param flowId  流水号
     */
    private void updateUserAndVideo(TVK_UserInfo userInfo,
    		TVK_PlayerVideoInfo playerVideoInfo, String netVideoInfo, long playTime,
    		long flowId) {
    	this.userInfo = userInfo;
    	this.playerVideoInfo = playerVideoInfo;
    	
    	if(null != this.userInfo){
    		Logger.log("LivePlayerQualityReport.java",
    				0,
    				40,
    				"LivePlayerQualityReport", "userInfo.getLoginCookie:"
    						+ (TextUtils.isEmpty(userInfo.getLoginCookie()) ? "" : "******"));
    		Logger.log("LivePlayerQualityReport.java",
    				0,
    				40,
    				"LivePlayerQualityReport",
    				"userInfo.getUin:" + userInfo.getUin());
    		// The uin is looked up in this order: the cookie's "uin", then the cookie's "luin",
    		// then userInfo.getUin().
    		String uinStr = NumberParser.getValueFromCookie(
    				this.userInfo.getLoginCookie(), "uin");
    		Logger.log("LivePlayerQualityReport.java",
    				0,
    				40,
    				"LivePlayerQualityReport",
    				"Utils.getValFromCookie" + uinStr);
    		if (TextUtils.isEmpty(uinStr)) {
    			uinStr = NumberParser.getValueFromCookie(
    					userInfo.getLoginCookie(), "luin");
    			if (TextUtils.isEmpty(uinStr)) {
    				uinStr = userInfo.getUin();
    			}
    		}
			
			if (!TextUtils.isEmpty(uinStr)) {
				try {
					// Removes a leading 'o' together with the zeros right after it: "o0012345"
					// becomes "12345". A value that does not start with 'o' is left unchanged.
					uinStr = uinStr.replaceFirst("^o0*", "");
				} catch (Exception e) {
					Logger.log("LivePlayerQualityReport.java",
							0, 20,
							"LivePlayerQualityReport", e.toString());
				}
			}
    		this.setUin(uinStr);
    		
    		wxOpenId = userInfo.getWxOpenId();
    	}
    	
    	if(null != playerVideoInfo){
    		
    		this.setStreamType(playerVideoInfo.getStreamType());
			
			// livepid and viewid are overwritten only when the extra params contain them.
			// Otherwise they keep their earlier or reset values.
			if(playerVideoInfo.getExtraParams() != null){
				
				Map<String, String > streamExtraInfo = playerVideoInfo.getExtraParams();
				
				if(streamExtraInfo.containsKey("livepid")){
					
					this.setLivePid(streamExtraInfo.get("livepid"));
				}
				
				if(streamExtraInfo.containsKey("viewid")){
					
					this.setViewId(streamExtraInfo.get("viewid"));;
				}
				
			}
    	}

	}
    
    /**
     * Acts only while playing (state 3). notBuffering makes repeated starts keep the first
     * timestamp, and state 6 is what onBlockEnd checks for.
     */
    public void onBlockStart() {
    	
    	if(3 == playState){
    		
    		if(notBuffering){
    			
    			notBuffering = false;
    			
    			blockStartTime = System.currentTimeMillis();
    		}
    		
    		playState = 6;
    	}
    }
    
    public void onBlockEnd() {
		try {
			if (6 == playState) {
	
				if (!notBuffering) {
	
					long curTime = System.currentTimeMillis();
	
					notBuffering = true;
	
					// For example, a block that started at 5000 and ends at 5800 adds 1 to
					// blockCount and 800 ms to blockTotalTime.
					long duration = curTime - blockStartTime;
					synchronized (this) {
						blockCount++;
						blockTotalTime += duration;
					}
				}
	
				if (-1 != loadState) {
					
					playState = 3;
				}
			}
		} catch (Exception e) {
			Logger.logException("LivePlayerQualityReport", e);
		}
    }
    
	private int getNetType(){

		int nettype = 0;

        int netWorkTypeimpl = NetworkUtil.getNetworkType(TencentVideo.getApplicationContext());
		int netTypeMappled = NetworkUtil.getMappedNetworkType(TencentVideo.getApplicationContext());
        
		// Raw types 4, 3 and 2 are checked first and passed through. Otherwise mapped type 1 gives
		// 1, mapped type 5 gives 100, and anything else reports 0.
		if (4 == netWorkTypeimpl) {

			nettype = 4;
		} else if (3 == netWorkTypeimpl) {

			nettype = 3;
		} else if (2 == netWorkTypeimpl) {

			nettype = 2;
		} else if (1 == netTypeMappled) {
			
			nettype = 1;
		}else if(netTypeMappled == 5){
			nettype = 100;
		}

		return nettype;
	}
	
	public void startGetUrlTimer(){
		getUrlTime = System.currentTimeMillis();

	}

	public void stopGetUrlTimer(){
		// Must follow startGetUrlTimer, because it turns the stored start timestamp into elapsed
		// ms: start 1000 and now 1450 give 450. Without a start, the result is the full current
		// time.
		getUrlTime = System.currentTimeMillis() - getUrlTime;
		
	}
	
	public void setErrorCode(int code){
		synchronized (this) {
			errorCode = code;
		}
	}
	
	public void setConnectTime(int watermark){
		// Only the first value per playback is kept, because resetFields is what clears
		// connectTimeSet. connectTime itself is zeroed each time buildEvent reports it.
		if(!connectTimeSet){
			connectTime = watermark;
			connectTimeSet = true;
		}
	}

	public void onSwitchQuality(final int index) {
		if (null != playerVideoInfo){
			if(1 == playerVideoInfo.getPlayType()){
				try{
					// On the pool thread this picks the URL for the index. A negative index means
					// liveProgInfo's default URL; an index out of range stores the text "wrong
					// index". It then updates the reconnect count or the current index, and sends
					// a play command event.
					ExecutorHolder.threadPool.execute(new Runnable(){
		
						@Override
						public void run() {
							// 按清晰度索引更新当前播放地址
							if(null != liveProgInfo){
								if(index < 0){
									playUrl = liveProgInfo.getPlayUrl();
					                
					            }else {
					                String[] urlList = liveProgInfo.getUrlList();
					                if(null != urlList && index < urlList.length){
					                	playUrl = urlList[index];
					                }else{
					                	playUrl = "wrong index";
					                }
					            }
							}
							// Read as (index < 0 && currentIndex < 0) || index == currentIndex.
							// For example, with currentIndex 2, index 2 adds a reconnect, while
							// index 3 makes 3 current, resets the count to 0 and works out dsip,
							// cdn and progId again.
							if (index < 0 && currentIndex < 0 || index == currentIndex) {
								reconnectCount++;
							}else{
								currentIndex = index;
								reconnectCount = 0;
								if (!TextUtils.isEmpty(playUrl)) {
									dsip = UrlUtil.getServerIp(playUrl);
									cdn = UrlUtil.getQueryParameter(playUrl, "cdn");
									try {
										Pattern p = Pattern.compile("/([0-9]+).m3u8\\?");  
										Matcher m = p.matcher(playUrl);
										if(m.find()){
											setProgId(m.group(1));
										}

									} catch (Exception e) {
										Logger.log("",
												0,
												20,
												"LivePlayerQualityReport",
												"setLiveProgInfo" + e.toString());
									}
								}
							}
							reportPlayCmd();
						}
		        	});
				}catch(Throwable th){
					Logger.logException("LivePlayerQualityReport", th);
				}
			}
		}
	}

	private void reportProcess() {

		if(livePeriodReported){  // 上报过周期包，则放弃
			Logger.log( "LivePlayerQualityReport.java",
					0, 50,
					"LivePlayerQualityReport","is Live Period Report, return! ");
			return;
		}
		
		// The flag is set before the play-type and sampling checks. So even a call that returns
		// early blocks later calls until resetFields clears the flag.
		livePeriodReported = true;

		if(1 != playerVideoInfo .getPlayType()){
			return;
		}

		// live_process_report_sample is a percentage: 100 reports every playback and 0 reports
		// none. Otherwise, with 30 for example, the playback reports when a random number from 0
		// to 99 is below 30. The choice holds until resetFields.
		if(0 == processReportMode){
			if (100 == MediaPlayerConfig.PlayerConfig.live_process_report_sample) {//全上报
				processReportMode = 1;
			} else if (0 == MediaPlayerConfig.PlayerConfig.live_process_report_sample) {//不上报
				processReportMode = 2;
			} else {//抽样上报
				int randomNum = (int) (Math.random() * 100);
				Logger.log("LivePlayerQualityReport.java", 0,
						50, "LivePlayerQualityReport",
						"MediaPlayerConfig.PlayerConfig.live_process_report_sample = "
						+ MediaPlayerConfig.PlayerConfig.live_process_report_sample
						+ "randomNum = " + randomNum);
				if (randomNum < MediaPlayerConfig.PlayerConfig.live_process_report_sample) { // 上报命中
					processReportMode = 1;
				}else{//不上报
					processReportMode = 2;
				}
			}
		}
		
		Logger.log("LivePlayerQualityReport.java", 0,
				50, "LivePlayerQualityReport",
				"MediaPlayerConfig.PlayerConfig.live_process_report_sample = "
				+ MediaPlayerConfig.PlayerConfig.live_process_report_sample
				+ "mAllowLiveProcessReport = "
				+ processReportMode);

		if (2 == processReportMode) {
			return;
		}
		
		reportPlayerEvent();
		startPeriodicReport();
	}

	private void reportPlayerEvent() {
		
		// A one-time cmd 205 event. Unlike the 263 events, it is sent whatever the value of
		// liveState.
		ReportBuilder reportBuilder = buildEvent(205, "");
		
		try {

			StatService.trackCustomKVEvent(
                    TencentVideo.getApplicationContext(),
					"boss_cmd_player_hit_tap_process",
					reportBuilder.getProperties(),
					StatReportConfig.getReportInfo());
			
		} catch (Exception e) {
		}
	}

	private void reportPlayCmd() {

		if(1 != playerVideoInfo .getPlayType()){
			return;
		}

		if(2 == processReportMode){
			return;
		}
		
		// Closes the current interval: it stops the periodic task, takes the elapsed time, builds
		// a 263 event, restarts the timer and schedules again, so the next periodic event comes a
		// full interval later. buildEvent zeroes the counters even when liveState is 1 and nothing
		// is sent.
		stopPeriodicReport();
		
		playDuration = timer.getElapsedTime();
		
		ReportBuilder reportBuilder = buildEvent(263, "");
		
		if(liveState == 0){
			Logger.log("LivePlayerQualityReport.java",
					0,
					40,
					"LivePlayerQualityReport", "### LIVE_CMD_PLAY");
			
			try {

				StatService.trackCustomKVEvent(
                        TencentVideo.getApplicationContext(),
						"boss_cmd_player_hit_tap_process",
						reportBuilder.getProperties(),
						StatReportConfig.getReportInfo());
				
			} catch (Exception e) {
			}
		}
		
		timer.restart();
		
		startPeriodicReport();

	}

	private void reportErrorEvent(String ext1) {
		
		if(null != playerVideoInfo && 1 == playerVideoInfo.getPlayType()){

			// Makes the same sampling choice as reportProcess, so stop and error events follow it
			// even if reportProcess never ran. The periodic task is stopped here and is not
			// started again.
			if(0 == processReportMode) {
				if (100 == MediaPlayerConfig.PlayerConfig.live_process_report_sample) {//全上报
					processReportMode = 1;
				} else if (0 == MediaPlayerConfig.PlayerConfig.live_process_report_sample) {//不上报
					processReportMode = 2;
				} else {//抽样上报
					int randomNum = (int) (Math.random() * 100);

					Logger.log("LivePlayerQualityReport.java",
							0,
							50,
							"LivePlayerQualityReport", "MediaPlayerConfig.PlayerConfig.live_process_report_sample = "
									+ MediaPlayerConfig.PlayerConfig.live_process_report_sample
									+ "randomNum = " + randomNum);
					if (randomNum < MediaPlayerConfig.PlayerConfig.live_process_report_sample) { // 上报命中
						processReportMode = 1;
					} else {//不上报
						processReportMode = 2;
					}
				}
			}

			if (2 == processReportMode) {
				return;
			}

			
			stopPeriodicReport();
			
			playDuration = timer.getElapsedTime();

			// cmd 150 marks an error that has a detailed code in ext1. An empty ext1, as sent by
			// stop and release, gives 263.
			int cmd = 263;

			if (!TextUtils.isEmpty(ext1)) {
				cmd = 150;
			}
			
			ReportBuilder reportBuilder = buildEvent(cmd, ext1);

			try {

				StatService.trackCustomKVEvent(
                       TencentVideo.getApplicationContext(),
						"boss_cmd_player_hit_tap_process",
						reportBuilder.getProperties(),
						StatReportConfig.getReportInfo());
				
			} catch (Exception e) {
			}
			
			timer.restart();
		}
	}

	private void startPeriodicReport() {
		
		if(1 != playerVideoInfo .getPlayType()){
			return;
		}

		if(2 == processReportMode){
			return;
		}
			           
		// The null check under the lock means a task that is already scheduled is kept, not
		// doubled. The first run comes one interval (60 s) after scheduling, and runs repeat at
		// that fixed rate on the scheduler's thread.
		synchronized(this){
			if (null == reportTask){
				
				timer.restart();
				
				reportTask = ExecutorHolder.getScheduledExecutor().scheduleAtFixedRate(new Runnable() {

					@Override
					public void run()
					{
						playDuration = timer.getElapsedTime();
						
						// The event is built, and its counters zeroed, even while liveState is 1.
						// In that case only the sending is skipped.
						ReportBuilder reportBuilder = buildEvent(263, "");
						
						if(liveState == 0){
							try {

								StatService.trackCustomKVEvent(TencentVideo.getApplicationContext(), "boss_cmd_player_hit_tap_process", reportBuilder.getProperties(), StatReportConfig.getReportInfo());
								
							} catch (Exception e) {
							}
						}
						
						timer.restart();
					}
				}, reportIntervalMs, reportIntervalMs, TimeUnit.MILLISECONDS);
			}
		}
	}
	
	private void stopPeriodicReport() {
		
		if (1 == playerVideoInfo.getPlayType()) {
			
			synchronized(this){
				if (null != reportTask) {
					
					try{
						reportTask.cancel(true);
					}catch(Exception e){
						Logger.logException("LivePlayerQualityReport", e);
					}
					reportTask = null;
				}
			}
		}
	}

	private ReportBuilder buildEvent(int cmd, String ext1) {
		
		// Starts from the common builder's properties and adds fillCommonFields. It then reads and
		// zeroes every per-interval counter, so any call, even for an event that is not sent, uses
		// up those counts.
		ReportBuilder commBuilder = CodecSupportChecker.getCommonReportBuilder();
		
		ReportBuilder reportBuilder = new ReportBuilder(commBuilder.getProperties());
		
		fillCommonFields(reportBuilder);
		
		synchronized (this) {
			reportBuilder.put("blockcount", blockCount);
			reportBuilder.put("blocktime", blockTotalTime);
		
			blockCount = 0;
			blockTotalTime = 0;

			reportBuilder.put("errorcode", errorCode);
			errorCode = 0;
		}
		
		reportBuilder.put("recnncount", reconnectCount);
		reconnectCount = 0;
		
		reportBuilder.put("cnntime", connectTime);
		connectTime = 0;
		
		
		// prdlength is in seconds, rounded: 59500 ms gives 60, and 1499 ms gives 1.
		reportBuilder.put("prdlength", Math.round(playDuration / 1000.0));
		playDuration = 0;
		
		reportBuilder.put("downspeed", getDownSpeed());
		
		reportBuilder.put("loadingtime", loadingDuration);
		loadingDuration = 0;

		reportBuilder.put("playad", getAdPlayTime());
		adPlayTime = 0;
		
		reportBuilder.put("geturltime", getUrlTime);
		getUrlTime = 0;

		reportBuilder.put("get_stream_data_duration", getStreamDataDuration);
		getStreamDataDuration = 0;

		reportBuilder.put("get_sync_frame_duration", getSyncFrameDuration);
		getSyncFrameDuration = 0;

		reportBuilder.put("cmd", cmd);
		
		if (!TextUtils.isEmpty(ext1)) {
			
			// The prefix depends on PlayerUtils.errorCodePrefixFlag: ext1 "123" becomes "50123" or
			// "10123".
			ext1 = (PlayerUtils.errorCodePrefixFlag) ? "50"+ext1:"10"+ext1;
			reportBuilder.put("fullecode", ext1);
		}else{
			reportBuilder.put("fullecode", "0");
		}

		reportBuilder.put("xserverip", "");
		reportBuilder.put("clientip", "");

		int stream_type = 0; // rtmp直播为1，其余为0
		int media_type = 0; // 音视频为1，音频为0
		int audio_type = 1; // 音频为1，音视频为0
		if(streamType == 2){  // rtmp
			stream_type = 1;
		}else {
			stream_type = 0;
		}
		if(mediaType == 0){
			media_type = 1;
			audio_type = 0;
		}else{
			media_type = 0;
		}
		// Packs five bits: bit 4 rtmp, bit 3 audio with video, bit 2 audio only, bit 1 netFlag,
		// bit 0 bitFlag. For rtmp, audio with video, netFlag 1 and hardware decoding, that is
		// 16|8|0|2|1 = 27. netFlag and bitFlag are expected to be 0 or 1.
		reportBuilder.put("live_type", String.valueOf((stream_type << 4) | (media_type << 3) | (audio_type << 2) | (netFlag << 1) | bitFlag));
		
		Logger.log( "LivePlayerQualityReport.java",
				0, 40,
				"LivePlayerQualityReport","LIVE Event Msg ==> ("
						+ reportBuilder.toString() + ")");

		return reportBuilder;
	}

	private int getFreeType() {

		int freeFlow = 0;

		Map<String, String> report = TencentVideo.freeFlowParams;

		if (null != report) {

			String data = report.get("unicomtype");

			if (null != data && !TextUtils.isEmpty(data)) {

				// unicomtype 0, 1 and 2 map to 10, 11 and 12. Any other parsed value falls through
				// to the telcom check.
				switch (NumberParser.parseInt(data, -1)) {
				case 0:
					freeFlow = 10;

					break;
				case 1:
					freeFlow = 11;

					break;
				case 2:
					freeFlow = 12;
					break;
				}

				if (0 != freeFlow) {

					return freeFlow;
				}
			}

			// Any non-empty telcom value gives 20. Without one, the result is 0.
			data = report.get("telcom");
			if (null != data && !TextUtils.isEmpty(data)) {

				freeFlow = 20;

				return freeFlow;
			}
		}

		return freeFlow;
	}

	private void fillCommonFields(ReportBuilder reportBuilder) {

		// seq goes up for every event built, including 263 events that are built but not sent
		// while liveState is 1.
		reportBuilder.put("seq", seqCounter.getAndIncrement());
		reportBuilder.put("switch", switchValue);
		reportBuilder.put("livepid", livePid);
		reportBuilder.put("viewid", viewId);
		reportBuilder.put("playtime", playTime);
		reportBuilder.put("isuserpay", isUserPay);
		reportBuilder.put("ispay", isPay);
		reportBuilder.put("devtype", 2);
		reportBuilder.put("nettype", getNetType());
		reportBuilder.put("freetype", getFreeType());
		reportBuilder.put("fplayerver", getPlayerVersion());
		reportBuilder.put("guid", getGuid());
		reportBuilder.put("playno", getPlayNo());
		reportBuilder.put("progid", getProgId());
		reportBuilder.put("iqq", getUin());
		reportBuilder.put("maxspeed", getMaxSpeed());
		reportBuilder.put("wx_openid", wxOpenId);
		reportBuilder.put("sdtfrom", sdtFrom);
		reportBuilder.put("cdn", cdn);
		reportBuilder.put("dsip", dsip);
		reportBuilder.put("durl", playUrl);
		
		reportBuilder.put("appver",NetworkUtil.getAppVersion(TencentVideo.getApplicationContext()));
		
		reportBuilder.put("biz", PlayerUtils.getBiz());
		
		reportBuilder.put("use_p2p", useP2p);
		if(!TextUtils.isEmpty(TencentVideo.getExtraInfo())){
			reportBuilder.put("extraInfo", TencentVideo.getExtraInfo());
		}
		
		reportBuilder.put("app_package",
				TencentVideo.getPackageName());
		
		appendReportInfoMap(reportBuilder);

	}
	
	public void appendReportInfoMap(ReportBuilder builder){
		// Adds retry_type, then every stream flag, then the app-wide report map from TencentVideo,
		// skipping entries whose key or value is null.
		builder.put("retry_type", retryType);
		for (Map.Entry<String, Integer> flag : streamFlags.entrySet()) {
			builder.put(flag.getKey(), flag.getValue());
		}
		
		if (TencentVideo.getReportInfoMap() != null) {
			Set<Entry<String, String>> set = TencentVideo.getReportInfoMap()
					.entrySet();
			for (Entry<String, String> en : set) {
				String key = en.getKey();
				String val = en.getValue();
				if (key != null && val != null) {
					builder.put(key, val);
				}
			}
		}
	}

	public void setGetStreamDataDuration(int getStreamDataDuration) {
		this.getStreamDataDuration = getStreamDataDuration;
	}

	public void setGetSyncFrameDuration(int getSyncFrameDuration) {
		this.getSyncFrameDuration = getSyncFrameDuration;
	}

	public void startLive(){
		// While liveState is 1 the timer is paused, and 263 events are built but not sent. The
		// state checks make repeated calls do nothing.
		if(liveState != 1){
			liveState = 1;
			timer.pause();
		}
	}

	public void stopLive(){
		if(liveState != 0){
			// Resumes the timer that startLive paused, so time spent while liveState was 1 is left
			// out of prdlength.
			liveState = 0;
			timer.resume();
		}
	}
}
