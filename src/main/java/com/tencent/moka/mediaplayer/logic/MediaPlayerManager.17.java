package com.tencent.moka.mediaplayer.logic;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.moka.mediaplayer.api.MediaPlayerApi;
import com.tencent.moka.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.moka.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.moka.mediaplayer.api.TVK_UserInfo;
import com.tencent.moka.mediaplayer.config.MediaPlayerConfig;
import com.tencent.moka.mediaplayer.config.TencentVideo;
import com.tencent.moka.mediaplayer.frame.FrameSource;
import com.tencent.moka.mediaplayer.plugin.PluginManager;
import com.tencent.moka.mediaplayer.player.IPlayerBase;
import com.tencent.moka.mediaplayer.proxy.CacheManager;
import com.tencent.moka.mediaplayer.report.LivePlayerQualityReport;
import com.tencent.moka.mediaplayer.util.CommonUtils;
import com.tencent.moka.mediaplayer.util.ExecutorHolder;
import com.tencent.moka.mediaplayer.util.Logger;
import com.tencent.moka.mediaplayer.util.NetworkUtil;
import com.tencent.moka.mediaplayer.util.NumberParser;
import com.tencent.moka.mediaplayer.videoad.AdBreakItem;
import com.tencent.moka.mediaplayer.videoad.AdLoader;
import com.tencent.moka.mediaplayer.videoad.AdPlayerFactory;
import com.tencent.moka.mediaplayer.videoad.MidAdController;
import com.tencent.moka.mediaplayer.videoad.PreAdPlayer;
import com.tencent.moka.mediaplayer.view.VideoRenderer;
import com.tencent.moka.mediaplayer.vodcgi.VideoInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

@SuppressLint("HandlerLeak")
public class MediaPlayerManager implements MediaPlayerApi {
    /**
     * This counter is static, so it is shared by all instances. It is incremented on play starts.
     */
    private static int sInstanceCount = 0;
    private CgiRequester playerCore = null;
    private String currentVid = "";
    private TVK_PlayerVideoInfo playerVideoInfo = null;
    private TVK_UserInfo userInfo = null;
    private String logTag = "MediaPlayerMgr";
    private PlayerHandler handler;// 消息处理
    private HandlerThread handlerThread = null;
    private Context context;// 上下文
    private VideoRenderer playerView;
    private IPlayerBase player;
    private int playId2 = -1;
    private IPlayManager playManager = null;
    private ListenerManager listener;// 播放消息监听器
    private MediaPlayerApi.OnCompletionListener onCompleteListener;
    private PreAdPlayer adController;// 视频广告控制类
    private MidAdController midAd;// 插播广告控制类
    private AdLoader adLoader2;
    private MediaPlayerApi.PlayerDataListener eventListener;
    private MediaPlayerApi.UserInfoProvider userInfoProvider;
    private MediaPlayerApi.EventCallback eventCallback;
    private LivePlayerQualityReport reporter;
    private PlayerQualityReport qualityReport;
    private FrameSource statsReporter;
    private PluginManager pluginManager;
    private int errorCode = 0;
    private long endPos = 0;// 片尾时间
    private boolean autoPlayFlag = false;
    private boolean isInitialized = false;
    private boolean isCanceled = false;
    private boolean hasReportedFirstFrame = false;
    private long bufferStartTime = 0L; // 视频播放总时长
    private PlayerMgrState mgrState = PlayerMgrState.STATE_IDLE;//播放器状态
    private VideoAdState midAdState = VideoAdState.AD_STATE_NONE;
    private VideoAdState ivbAdState = VideoAdState.AD_STATE_NONE;

    private ArrayList<Integer> bufferedPositions;//播放器重试队列
    // 下一集广告是否已预加载
    private boolean isMuted = false;
    private boolean isLocalOpen = false;
    private MidAdController.MidAdCallback midAdCallback;
    private boolean adEnabled = false;
    private boolean isAacSwitch = false;
    private boolean hasPlayBackup = false;// 是否显示Log
    private NetworkChangeReceiver networkReceiver;
    private int firstSeekPosition = -1;// Log位置
    private int audioCode = -1;// Log位置
    private int bufferTarget = -1;// Log高度
    private int bitrateLevel = -1;// Log宽度
    private int videoHeight = -1;
    private int videoWidth = -1;
    private HashMap<String, VideoInfo> videoInfoCache;
    private boolean hasConfig = false;
    private TVK_NetVideoInfo netVideoInfo = null;
    private AdBreakItem adConfig;
    private Object adExtra;
    private int playerFlags = 0;
    private int preloadAdTimeMs;

    PositionInfo counters;// 位置对象
    private MediaPlayerApi.UrlProcessor urlProcessor;

    private boolean isValidInput(Context context, TVK_PlayerVideoInfo videoInfo, String vid, long startPos) {
        if (videoInfo == null) {
            Logger.log("MediaPlayerManager.java", 0, 10, logTag, "isValidForInParam ,videoInfo is null");
            return false;
        }
        if (context == null) {
            Logger.log("MediaPlayerManager.java", 0, 10, logTag, "isValidForInParam ,context is null");
            return false;
        }
        if (handler == null) {
            Logger.log("MediaPlayerManager.java", 0, 10, logTag, "isValidForInParam ,eventHandler is null");
            return false;
        }
        // An empty vid is accepted only when extra params carry "previd". The play type must lie
        // in the range 1 to 8.
        if ((TextUtils.isEmpty(videoInfo.getVid()) && (videoInfo.getExtraParams() == null || !videoInfo.getExtraParams().containsKey("previd"))) || videoInfo.getPlayType() < 1 ||
                videoInfo.getPlayType() > 8) {
            Logger.log("MediaPlayerManager.java", 0, 10, logTag, "isValidForInParam , vid is empty or type wrong," + "vid: " + videoInfo.getVid() + ",type: " + videoInfo
                    .getPlayType());
            return false;
        }
        if (listener == null || !listener.hasPreparedListener()) {
            Logger.log("MediaPlayerManager.java", 0, 10, logTag, "mOnVideoPreparedListener is null");
            return false;
        }
        return true;
    }

    private void notifyFlag(boolean showAdButton) {
        // The boolean travels as arg1, with 1 for true and 0 for false.
        NumberParser.sendMessage(handler, 900008, showAdButton ? 1 : 0, 0, null);
    }

    /**
     * 选择播放器，从重试队列中取出下一个
     */
    private int choosePlayer() throws Exception {
        // This check depends on the declaration order of PlayerMgrState. Reordering the enum
        // changes which states may choose a player.
        if (mgrState.ordinal() < PlayerMgrState.STATE_CGIED.ordinal()) {
            throw new Exception("choosePlayer, state error: " + mgrState);
        }
        String definition = currentVid;
        boolean isDrm;
        if (netVideoInfo != null) {
            definition = netVideoInfo.getCurDefinition() != null && !TextUtils.isEmpty(netVideoInfo.getCurDefinition().getDefinition())
                    ? netVideoInfo.getCurDefinition().getDefinition() : definition;
            isDrm = netVideoInfo.isDrm();
        } else {
            isDrm = false;
        }
        // The try list is built once and then reused. Each call takes its head, so repeated calls
        // step through fallback players in order.
        if (bufferedPositions == null) {
            // For play types 4 and 5, the list is built from currentVid with error code 0 instead
            // of the chosen definition and the stored error code.
            if (playerVideoInfo.getPlayType() != 4 && playerVideoInfo.getPlayType() != 5) {
                bufferedPositions = PlayerStrategy.getPlayerTryList(context, playerVideoInfo, definition, errorCode, isDrm, netVideoInfo, playerFlags);
            } else {
                bufferedPositions = PlayerStrategy.getPlayerTryList(context, playerVideoInfo, currentVid, 0, isDrm, netVideoInfo, playerFlags);
            }
        }
        // Once every candidate has been used up, the call throws instead of returning a player.
        if (bufferedPositions.size() <= 0) {
            throw new Exception("choosePlayer, playerTryList size error: " + bufferedPositions.size());
        }
        int playerType = bufferedPositions.get(0).intValue();
        bufferedPositions.remove(0);
        // The player type is only recorded while hasReportedFirstFrame is false.
        if (!hasReportedFirstFrame) {
            qualityReport.setPlayerType(String.valueOf(playerType));
        }
        return playerType;
    }

    public void setPlayerUserData() {
        int deviceLevel = MediaPlayerConfig.PlayerConfig.vod_device_level;
        // A configured level of zero or below falls back to the detected device level.
        if (deviceLevel <= 0) {
            deviceLevel = NetworkUtil.getDeviceLevel();
        }
        // 设置dwxinfo信息，动态调度用
        if (MediaPlayerConfig.PlayerConfig.use_proxy && FactoryManager.getPlayManager() != null) {
            // userInfo is dereferenced here, so it must be set before this is called with the
            // proxy enabled.
            Logger.log("MediaPlayerManager.java", 0, 40, logTag, "setDWInfo, wxOpenId:" + userInfo.getWxOpenId() + ", playCapacityLevel: " + deviceLevel);
            Map<String, Object> baseReportDataStatMap = new HashMap<String, Object>();
            // Both a null and an empty open id are stored as "".
            if (TextUtils.isEmpty(userInfo.getWxOpenId())) {
                baseReportDataStatMap.put("wx_open_id", "");
            } else {
                baseReportDataStatMap.put("wx_open_id", userInfo.getWxOpenId());
            }
            baseReportDataStatMap.put("pfversion", Build.VERSION.RELEASE);
            baseReportDataStatMap.put("ckey_version", String.valueOf(MediaPlayerConfig.PlayerConfig.encrypt_ver));
            baseReportDataStatMap.put("play_capacity_level", deviceLevel);
            FactoryManager.getPlayManager().setUserData(baseReportDataStatMap);
        }
    }

    /**
     * 播放器离开页面调用,结束所有线程
     */
    @Override
    public void release() {
        Logger.log("MediaPlayerManager.java", 0, 40, logTag, "release!");
        // This uses context, so it has to run before context is cleared at the end of release.
        unregisterNetworkReceiver();

        // The release event is dispatched before the listeners are dropped, so they still receive
        // it.
        dispatchEvent(1000, 0, 0, "", null);

        // remove callback
        urlProcessor = null;
        userInfoProvider = null;
        eventListener = null;
        onCompleteListener = null;
        if (playerCore != null) {
            // The callback is cleared before the reference is dropped, so playerCore no longer
            // points back into this manager.
            playerCore.setCallback(null);
            playerCore = null;
        }
        if (eventCallback != null) {
            eventCallback = null;
        }
        if (listener != null) {
            listener.release();
            listener = null;
        }
        if (MediaPlayerConfig.PlayerConfig.is_shouq) {
            CacheManager.stopCache();
        }
        if (handlerThread != null) {
            //clear all messages in the queue
            handlerThread.quit();
            handlerThread = null;
        }

        if (playerView != null) {
            playerView.removeEventListener(surfaceCallback);
            playerView = null;
        }
        if (pluginManager != null) {
            pluginManager.release();
            pluginManager = null;
        }

        CommonUtils.release();
        context = null;
    }

    /**
     * 网络发生变化后执行，切到移动网络时停止播放
     *
     * @param context
     */
    private void onNetworkSwitch(Context context) {
        if (context == null) {
            return;
        }
        boolean isActive = NetworkUtil.isNetworkAvailable(context);// 网络是否激活
        if (isActive) {
            Logger.log("MediaPlayerManager.java", 0, 10, logTag, "Network switch to 3G, isOffline2Online: " + isLocalOpen);
            // Playback is stopped only when the device is on a mobile network, the cKey or user
            // info is missing, and isLocalOpen is set.
            if (NetworkUtil.isMobileNetwork(context) && (TextUtils.isEmpty(TencentVideo.cKey) || TencentVideo.tvkUserInfo == null)
                    && isLocalOpen) {
                Logger.log("MediaPlayerManager.java", 0, 10, logTag, "Network switch to 3G, and stop online player");
                if (statsReporter != null) {
                    statsReporter.stop();
                }
                // Exceptions from stop are swallowed so that release and stopPlay still run.
                try {
                    if (player != null) {
                        player.stop();
                    }
                } catch (Exception e) {
                }
                // The position is read before release, so the error reports where playback
                // stopped.
                int pos = 0;
                try {
                    if (player != null) {
                        pos = (int) player.getCurrentPosition();
                        player.release();
                        player = null;
                    }
                } catch (Exception e) {
                    Logger.logException(logTag, e);
                    Logger.log("MediaPlayerManager.java", 0, 10, logTag, "stop exception(mPlayID=%d)", playId2);
                }

                // A positive playId2 marks an open proxy play session. It is reset to -1 so the
                // session is not stopped twice.
                if (playId2 > 0 && playManager != null) {
                    Logger.log("MediaPlayerManager.java", 0, 40, logTag, "FacadeFactory.getFacade().stopPlay(mPlayID=%d)", playId2);
                    playManager.stopPlay(playId2);
                    playId2 = -1;
                }
                notifyError(122, 202, 0, pos, "", null);
            }
        }
    }

    /**
     * 注册网络广播
     */
    private void registerNetworkReceiver() {
        // This guard keeps at most one receiver registered per manager.
        if (null == networkReceiver) {
            networkReceiver = new NetworkChangeReceiver(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            context.registerReceiver(networkReceiver, intentFilter);
        }
    }

    /**
     * 删除网络广播
     */
    private void unregisterNetworkReceiver() {
        if (networkReceiver != null) {
            try {
                context.unregisterReceiver(networkReceiver);
                networkReceiver = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * 上报播放信息
     */
    private void reportPlayStart(TVK_UserInfo user, TVK_PlayerVideoInfo playerInfo, String vid, long startPos,
                                 long endPos) {
        TencentVideo.setQQ(userInfo.getQQ());
        TencentVideo.setWxOpenID(userInfo.getWxOpenId());
        TencentVideo.setReportInfoMap(playerInfo.getReportInfoMap());
        TencentVideo.setVuserId(userInfo.getVuserId());
        TencentVideo.setKpOpenID(userInfo.getKpOpenId());
        TencentVideo.setKpAccessToken(userInfo.getKpAccessToken());

        // An empty vid with play type 2 is reported as local play.
        if (TextUtils.isEmpty(playerInfo.getVid()) &&
                playerInfo.getPlayType() == 2) {
            qualityReport.setLocalPlay(true);
        }
        // Login types map to QQ=1, WX=2 and anything else=0.
        if (TVK_UserInfo.LOGINTYPE.LOGIN_QQ == userInfo.getLoginType()) {
            TencentVideo.setMainLoginType(1);
        } else if (TVK_UserInfo.LOGINTYPE.LOGIN_WX == userInfo.getLoginType()) {
            TencentVideo.setMainLoginType(2);
        } else {
            TencentVideo.setMainLoginType(0);
        }

        // The reporter keeps its data when autoPlayFlag is set. Otherwise it starts clean.
        if (!autoPlayFlag) {
            reporter.reset();
        }

        reporter.setPlayParams(user, playerInfo, vid, startPos, endPos, autoPlayFlag);
        qualityReport.reset();

        qualityReport.setVideoInfo(playerInfo);// 上报VideoInfo信息
        qualityReport.setUserInfo(user);// 上报用户信息
        String playMode = playerInfo.getConfigMapValue("playmode", "");
        if ("hot_video".equalsIgnoreCase(playMode)) {
            qualityReport.setPlayMode(1);
        } else if ("mini_video".equalsIgnoreCase(playMode)) {
            qualityReport.setPlayMode(2);
        } else {
            qualityReport.setPlayMode(0);
        }
        qualityReport.initReport();

        if (isCanceled && !hasReportedFirstFrame) {
            qualityReport.setSwitchPosition(String.valueOf(startPos));
        }
        Logger.log("MediaPlayerManager.java", 0, 40, logTag, "mIsSwitchDef:" + autoPlayFlag + ",mIsSuccessReportVV:" + hasConfig +
                ",mIsUserSwitchDef:" + hasReportedFirstFrame + ", mIsInnerSwitchDef:" + isCanceled);
        qualityReport.setStartPosition(startPos);

        if (isAacSwitch) {
            qualityReport.setAacSwitch(1);
            reporter.setAacSwitch(1);
        } else {
            qualityReport.setAacSwitch(0);
            reporter.setAacSwitch(0);
        }

        MediaPlayerConfig.getConfig(playerInfo.getConfigId());
        if (1 == playerInfo.getPlayType()) {
            qualityReport.setVideoType(2);
            qualityReport.setVid(playerInfo.getVid());
        } else if (2 == playerInfo.getPlayType()) {
            qualityReport.setVideoType(1);
        } else if (3 == playerInfo.getPlayType() || 4 == playerInfo.getPlayType()) {
            qualityReport.setVideoType(3);
        } else if (8 == playerInfo.getPlayType()) {
            qualityReport.setVideoType(7);
        }
        UUID uuid = UUID.randomUUID();
        // The same UUID goes to both reports. The quality report gets a new id unless all three
        // flags are set, and the reporter gets one only when none is set.
        if (!autoPlayFlag || !isCanceled || !hasReportedFirstFrame) {
            sInstanceCount++;
            qualityReport.setPlayId(uuid.toString());
        }

        if (!autoPlayFlag && !isCanceled && !hasReportedFirstFrame) {
            reporter.setPlayId(uuid.toString());
        }

        // The skip type is 3 when both start and end are set, 1 for start only, 2 for end only,
        // and 0 for neither.
        if (startPos > 0 && endPos > 0) {
            qualityReport.setSkipType(3);
        } else if (startPos > 0) {
            qualityReport.setSkipType(1);
        } else if (endPos > 0) {
            qualityReport.setSkipType(2);
        } else {
            qualityReport.setSkipType(0);
        }
        if (autoPlayFlag) {
            qualityReport.setSwitchVid(currentVid);
        } else {
            qualityReport.setCurrentVid(currentVid);
        }
        if (true == autoPlayFlag) {
            qualityReport.markSwitch();
        }
        // The video info cache is emptied, or created, on every play start.
        if (videoInfoCache != null) {
            videoInfoCache.clear();
        } else {
            videoInfoCache = new HashMap<String, VideoInfo>();
        }
    }

    /**
     * 上报直播播放消息
     */
    private void reportChannelPlay(TVK_UserInfo userInfo, TVK_PlayerVideoInfo playerInfo, String vid, long startPos, long endPos) {
        TencentVideo.setReportInfoMap(playerInfo.getReportInfoMap());
        sInstanceCount++;
        if (!autoPlayFlag) {
            reporter.reset();
        }
        reporter.setPlayParams(userInfo, playerInfo, "", startPos, endPos, autoPlayFlag);
        qualityReport.reset();
        UUID uuid = UUID.randomUUID();
        // A channel play always gets a new id, shared by both reports.
        qualityReport.setPlayId(uuid.toString());
        reporter.setPlayId(uuid.toString());
        qualityReport.initReport();
        // The video type follows this priority: a channelid extra gives 5, a live vid gives 6, and
        // anything else gives 4.
        if (playerInfo.getExtraParams() != null && playerInfo.getExtraParams().get("channelid") != null) {
            qualityReport.setVideoType(5);
        } else if (CommonUtils.isLiveVid(vid)) {
            qualityReport.setVideoType(6);
        } else {
            qualityReport.setVideoType(4);
        }
        qualityReport.setLiveId(vid);
    }

    /**
     * 重新计算log位置
     */
    private void recalculateLogPosition() {
        int videoViewWidth = 0;
        int verticalVideoPadding_middle = 0, videoViewHeight = 0, horizontalVideoPadding_absRect = 0;
        int logX = -1, logY = -1, logHeight = -1, logWidth = -1;
        // making sure listener != null when invoking setDebugLogPosition and recalculateLogPosition
        // 保证listener不等于null才调用
        if (playerView != null) {
            videoViewWidth = playerView.getViewWidth();
            videoViewHeight = playerView.getViewHeight();
        }
        // A negative firstSeekPosition (default -1) means no log position is set, so nothing is
        // computed.
        if (null == listener || videoViewHeight < 0 || firstSeekPosition < 0) {
            return;
        }
        Logger.log("MediaPlayerManager.java", 0, 40, logTag, "[reCalculateLogPosition] mIsLogShow = " + hasPlayBackup + "; mLogX = " + firstSeekPosition +
                "; mlogY=" + audioCode + "; mLogHeight = " + bufferTarget +
                "; mLogWidth = " + bitrateLevel);

        Logger.log("MediaPlayerManager.java", 0, 40, logTag, "[reCalculateLogPosition] videoViewWidth = " + videoViewWidth + "; videoViewHeight="
                + videoViewHeight + "; mVideoHeight=" + videoHeight + ";mVideoWidth=" + videoWidth);

        // When bufferTarget is zero, the raw values are passed on without scaling or padding.
        if (bufferTarget == 0) {
            listener.setDebugLogPosition(this, firstSeekPosition, audioCode, bufferTarget,
                    bitrateLevel, hasPlayBackup);
            return;
        }
        if (videoHeight > 0 && videoWidth > 0) {
            // Aspect ratios are compared by cross-multiplying, so no division happens before the
            // sizes are known to be positive. If the video is relatively wider than the view, it
            // fills the width and gets bars above and below. For example, a 1920x1080 video in a
            // 1080x1920 view gives a top padding of (1920 - 1080*1080/1920)/2 = (1920 - 607)/2 =
            // 656, and every log value is scaled by 1080/1920.
            if (videoWidth * videoViewHeight > videoHeight * videoViewWidth) {
                verticalVideoPadding_middle = (videoViewHeight - videoHeight * videoViewWidth / videoWidth) / 2;
                logHeight = bufferTarget * videoViewWidth / videoWidth;
                logWidth = bitrateLevel * videoViewWidth / videoWidth;
                logX = firstSeekPosition * videoViewWidth / videoWidth;
                logY = audioCode * videoViewWidth / videoWidth;
            } else if (videoWidth * videoViewHeight < videoHeight * videoViewWidth) {
                // Here the video is relatively taller than the view, so it fills the height, gets
                // bars left and right, and the log values are scaled by
                // videoViewHeight/videoHeight.
                horizontalVideoPadding_absRect = (videoViewWidth - videoWidth * videoViewHeight / videoHeight) / 2;
                logHeight = bufferTarget * videoViewHeight / videoHeight;
                logWidth = bitrateLevel * videoViewHeight / videoHeight;
                logX = firstSeekPosition * videoViewHeight / videoHeight;
                logY = audioCode * videoViewHeight / videoHeight;
            } else {
                logHeight = bufferTarget * videoViewWidth / videoWidth;
                logWidth = bitrateLevel * videoViewHeight / videoHeight;
                logX = firstSeekPosition * videoViewHeight / videoHeight;
                logY = audioCode * videoViewWidth / videoWidth;
            }
        }

        Logger.log("MediaPlayerManager.java", 0, 40, logTag, "[reCalculateLogPosition] logX = " + logX + "; logY=" + logY + "; logHeight = " + logHeight
                + "; logWidth = " + logWidth + "; leftBlackMargin="
                + horizontalVideoPadding_absRect + "; topBlackMargin=" + verticalVideoPadding_middle);
        // logX is measured from the right edge of the view. For example, a view 1080 wide with no
        // side padding, offset 20 and width 100 gives 1080 - 0 - 20 - 100 = 960.
        logX = videoViewWidth - horizontalVideoPadding_absRect - logX - logWidth;
        logY = verticalVideoPadding_middle + logY;
        // If the video size is unknown, the -1 defaults make logHeight negative, so no position is
        // sent.
        if (logX >= 0 && logY >= 0 && logHeight >= 0 && logWidth >= 0) {
            listener.setDebugLogPosition(this, logX, logY, logHeight, logWidth, hasPlayBackup);
        }
    }

    //预加载广告
    private void preloadNextAd(long currentTime) {
        // Zero means the window is not loaded yet. The config value is in seconds, so 5 becomes
        // 5000 ms. A configured 0 makes this lookup run again on every call.
        if (preloadAdTimeMs == 0) {
            preloadAdTimeMs = MediaPlayerConfig.getConfig(playerVideoInfo.getConfigId()).preload_nextad_beforetimes * 1000;
        }
        /*-------------------------- 切集无缝预加载广告 --------------------------*/
        if (MediaPlayerConfig.PlayerConfig.is_ad_on && !isMuted && (bufferStartTime - currentTime) - endPos <= preloadAdTimeMs &&
                !TextUtils.isEmpty(playerVideoInfo.getConfigMapValue("next_vid", ""))) {
            // The flag is set before the factory call, so a failed creation is not attempted
            // again.
            isMuted = true;
            if (adController == null) {
                adController = AdPlayerFactory.createPreAdPlayer(context, playerView, adExtra);
            }
            if (adController != null) {
                if (null != userInfoProvider) {
                    userInfo = userInfoProvider.getUserInfo(this);
                }
                adController.preload(playerVideoInfo, currentVid, userInfo);
                isMuted = true;
            }
        }
    }

    // 卡点插播广告
    private void startMidAd(final long currentTime) {
        if (shouldRequestMidAd(currentTime)) {
            // The state is set on the calling thread before posting, so it already shows a request
            // in progress while the task waits to run.
            midAdState = VideoAdState.AD_STATE_CGIING;
            ExecutorHolder.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (null == playerView) {
                            Logger.log("MediaPlayerManager.java", 0, 10, logTag, "mid ad, view is null:");
                            midAdState = VideoAdState.AD_STATE_NONE;
                            return;
                        }
                        Logger.log("MediaPlayerManager.java", 0, 40, logTag, "start create mid ad");
                        // This runs on the executor thread, so midAd, userInfo and midAdState are
                        // written from outside the handler thread.
                        midAd = AdPlayerFactory.createMidAdController(context, playerView, adExtra);
                        if (midAd != null) {
                            if (null != userInfoProvider) {
                                userInfo = userInfoProvider.getUserInfo(MediaPlayerManager.this);
                            }
                            midAd.setCallback(midAdCallback);
                            midAdState = VideoAdState.AD_STATE_CGIING;
                            midAd.setAdEnabled(adEnabled);
                            midAd.loadAd(adConfig.adInfo, playerVideoInfo, currentVid, userInfo);
                        } else {
                            midAdState = VideoAdState.AD_STATE_NONE;
                        }
                    } catch (Throwable e) {
                        Logger.logException(logTag, e);
                    }
                }
            });
        }
    }

    /**
     * 请求 IVB 广告
     */
    private void startPreAd(long currentTime) {
        if (shouldRequestIvbAd(currentTime)) {
            // The state is set before the message is sent, so it already shows a request in
            // progress before message 900003 is handled.
            ivbAdState = VideoAdState.AD_STATE_CGIING;
            handler.sendEmptyMessage(900003);
        }
    }

    /**
     * Network receiver
     */
    static class NetworkChangeReceiver extends BroadcastReceiver {
        /**
         * A weak reference lets the registered receiver avoid keeping the manager alive.
         */
        private WeakReference<MediaPlayerManager> managerRef;

        public NetworkChangeReceiver(MediaPlayerManager mgr) {
            managerRef = new WeakReference<MediaPlayerManager>(mgr);
        }

        @Override
        public void onReceive(final Context context, Intent intent) {

            // The network refresh runs on the executor, and onNetworkSwitch below does not wait
            // for it to finish.
            ExecutorHolder.executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        NetworkUtil.refreshNetworkType(context);
                    } catch (Exception ex) {
                    }
                    Logger.log("MediaPlayerManager.java", 0, 40, "mediaplayermgr", "Network type change.");
                    NetworkUtil.refreshNetworkInfo(context);
                }
            });

            MediaPlayerManager mgr = managerRef.get();
            if (mgr != null) {
                mgr.onNetworkSwitch(context);
            }
        }
    }

    /**
     * 播放器管理状态机
     */
    public enum PlayerMgrState {
        STATE_IDLE,
        STATE_CGIING,
        STATE_CGIED,
        STATE_PREPARING,
        STATE_PREPARED,
        STATE_RUNNING,
        STATE_COMPLETE,
        STATE_ERROR,
        STATE_STOPPED_CAN_CONTINUE
    }

    /**
     * 广告状态
     */
    public enum VideoAdState {
        AD_STATE_NONE,
        AD_STATE_CGIING,
        AD_STATE_PREPARING,
        AD_STATE_PREPARED,
        AD_STATE_PLAYING,
        AD_STATE_DONE,
    }

    /**
     * 位置信息
     */
    class PositionInfo {
        int start;
        int end;
        int duration;
    }

}
