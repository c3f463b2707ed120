package com.tencent.moka.mediaplayer.logic;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.moka.mediaplayer.api.MediaPlayerApi;
import com.tencent.moka.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.moka.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.moka.mediaplayer.api.TVK_UserInfo;
import com.tencent.moka.mediaplayer.config.MediaPlayerConfig;
import com.tencent.moka.mediaplayer.frame.FrameSource;
import com.tencent.moka.mediaplayer.live.LivePlayer;
import com.tencent.moka.mediaplayer.player.IPlayerBase;
import com.tencent.moka.mediaplayer.report.LivePlayerQualityReport;
import com.tencent.moka.mediaplayer.util.ExecutorHolder;
import com.tencent.moka.mediaplayer.util.Logger;
import com.tencent.moka.mediaplayer.util.NetworkUtil;
import com.tencent.moka.mediaplayer.videoad.AdCallback;
import com.tencent.moka.mediaplayer.videoad.AdHelper;
import com.tencent.moka.mediaplayer.videoad.AdLoader;
import com.tencent.moka.mediaplayer.videoad.MidAdController;
import com.tencent.moka.mediaplayer.videoad.PreAdPlayer;
import com.tencent.moka.mediaplayer.view.VideoRenderer;
import com.tencent.moka.mediaplayer.vodcgi.VideoInfo;

import java.lang.ref.WeakReference;

@SuppressLint("HandlerLeak")
public class MediaPlayerManager implements MediaPlayerApi {
    // ====================================================================
    // Inner classes
    // ====================================================================

    public enum PlayerMgrState {
        STATE_IDLE, STATE_CGIING, STATE_CGIED, STATE_PREPARING, STATE_PREPARED, STATE_RUNNING,
        STATE_COMPLETE, STATE_ERROR, STATE_STOPPED_CAN_CONTINUE
    }

    /**
     * One enum serves the pre-roll, mid-roll, post-roll and ad CGI states; only the pre-roll state
     * passes through CGIING.
     */
    public enum VideoAdState {
        AD_STATE_NONE, AD_STATE_CGIING, AD_STATE_PREPARING, AD_STATE_PREPARED, AD_STATE_PLAYING, AD_STATE_DONE
    }

    class PositionInfo {
        int start;
        int end;
        int duration;
    }

    /**
     * Carries a player error code from the open path to notifyError, which gets it as the error
     * detail. The code defaults to 0.
     */
    public class InternException extends RuntimeException {
        // InternException for player error.
        private int errorCode = 0;
        private String errorMessage;

        public InternException(int errorCode, String errorMessage) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        public int getErrorCode() {
            return this.errorCode;
        }

        public String getErrorMessage() {
            return errorMessage;
        }
    }

    private String logTag = "MediaPlayerMgr";

    // 直播
    private LivePlayer liveController = null;

    // 同步Handler线程
    private HandlerThread handlerThread = null;

    private int playId2 = -1;
    private int downloadPlayId = -1;

    // PlayManager对外接口
    private IPlayManager playManager = null;

    private CgiRequester playerCore = null;

    // 点播播放参数
    private TVK_PlayerVideoInfo playerVideoInfo = null;

    // 视频播放用户信息
    private TVK_UserInfo userInfo = null;

    private long savedPosition = 0;

    private long endPos = 0;

    // 当前清晰度
    private String definition = "";

    private boolean autoPlayFlag = false;

    private boolean isInitialized = false;

    private boolean isCanceled = false;

    private boolean hasReportedFirstFrame = false;

    /**
     * Volatile because it may be read from threads other than the one that sets it.
     */
    private volatile PlayerMgrState playerState = PlayerMgrState.STATE_IDLE;

    private IPlayerBase.PlayerState playerState2 = IPlayerBase.PlayerState.IDLE;

    // 保存继续播放前的位置
    private long startPosition = 0L;

    // 播放器状态
    private PlayerMgrState mgrState = PlayerMgrState.STATE_IDLE;

    private VideoAdState adState = VideoAdState.AD_STATE_NONE;

    private VideoAdState postAdState = VideoAdState.AD_STATE_NONE;

    private VideoAdState midAdState = VideoAdState.AD_STATE_NONE;

    private VideoAdState adCgiState = VideoAdState.AD_STATE_NONE;

    private boolean isContinuePlay = false;

    private boolean continueFlag = false;

    private int adIndex = 0;

    private int adCgiCount = 0;

    private int playRate = 1;

    private boolean isCgiRunning = false;

    private boolean isAacSwitch = false;

    private int playerType = 1;

    private String playUrl = null;

    private String[] backupUrls = null;

    private long startPlayTime = 0;

    private long cgiStartTime;

    private int videoHeight = -1;

    private int videoWidth = -1;

    private boolean hasReportedPlay = false;
    private boolean hasReportedAnyPlay = false;

    private TVK_NetVideoInfo netVideoInfo = null;

    PositionInfo counters;

    // ====================================================================
    // Variable
    // ====================================================================

    private Context context;
    private FrameSource statsReporter;
    private ListenerManager listener;
    private PlayerHandler handler;
    private IPlayerBase player;
    private VideoRenderer playerView;
    private PlayerCodeTable formatResolver;
    private UserInfoProvider userInfoProvider;
    private PlayerQualityReport qualityReport;
    private LivePlayerQualityReport reporter;
    private VideoInfo videoInfo;
    private PreAdPlayer adController;
    private AdHelper adController2;
    private AdLoader adLoader2;
    private AdCallback adCallback;
    private MidAdController midAd;
    /**
     * Static, so the count is shared by all managers and sent with each play report.
     */
    private static int sInstanceCount = 0;

    /**
     * Holds the manager only weakly, so a registered receiver does not keep a released manager
     * alive; once it has been collected, broadcasts only refresh the network info.
     */
    static class NetworkChangeReceiver extends BroadcastReceiver {
        private WeakReference<MediaPlayerManager> managerRef;

        public NetworkChangeReceiver(MediaPlayerManager manager) {
            managerRef = new WeakReference<MediaPlayerManager>(manager);
        }

        @Override
        public void onReceive(final Context context, Intent intent) {
            // The network info refresh is handed to the executor, so onNetworkSwitch below may run
            // before it completes and can still see the previous network type.
            ExecutorHolder.executor.execute(new Runnable() {

                @Override
                public void run() {
                    // A failure in initNetworkInfo is swallowed on purpose, so updateNetworkType
                    // still runs after it.
                    try {
                        NetworkUtil.initNetworkInfo(context);
                    } catch (Exception e) {
                    }
                    Logger.log("MediaPlayerManager.java", 0, 40, "mediaplayermgr", "Network type change.");
                    NetworkUtil.updateNetworkType(context);
                }
            });

            MediaPlayerManager manager = managerRef.get();
            if (null != manager) {
                manager.onNetworkSwitch(context);
            }
        }

    }

    private void continueLastPlay() {
        // Only a manager stopped in STATE_STOPPED_CAN_CONTINUE can continue; any other state is
        // logged and ignored.
        if (this.mgrState != PlayerMgrState.STATE_STOPPED_CAN_CONTINUE) {
            Logger.log("MediaPlayerManager.java", 0, 20, logTag, "ContinueLastPlay, state error: " + this.mgrState);
        } else if (null != listener && playerVideoInfo.getPlayType() == 1 && null != netVideoInfo
                && netVideoInfo.getLiveCompleteFlag() > 0 && MediaPlayerConfig.PlayerConfig.live_complete) {
            Logger.log("MediaPlayerManager.java", 0, 20, logTag, "###ContinueLastPlay, complete ");
            listener.onCompletion(this);
        } else {
            // Loading is not announced while a mid-roll plays or a pre-roll is between CGI and
            // playing, since the ad covers the view.
            if (null != listener && midAdState != VideoAdState.AD_STATE_PLAYING
                    && adState != VideoAdState.AD_STATE_CGIING && adState != VideoAdState.AD_STATE_PREPARING
                    && adState != VideoAdState.AD_STATE_PREPARED && adState != VideoAdState.AD_STATE_PLAYING) {
                listener.onLoadingStart(this);
            }
            continueFlag = true;
            isInitialized = false;
            isCanceled = false;

            // With no cached URL the address is requested again, and the old download play is
            // stopped first so two proxy sessions are never left open for one manager.
            if (TextUtils.isEmpty(this.playUrl)) {
                Logger.log("MediaPlayerManager.java", 0, 20, logTag, "ContinueLastPlay, url is null, try again cgi ");
                this.mgrState = PlayerMgrState.STATE_CGIING;
                if (playId2 > 0 && playManager != null) {
                    Logger.log("MediaPlayerManager.java", 0, 40, logTag, "mIDownloadProxy.stopPlay(mPlayID=%d)",
                            Integer.valueOf(playId2));
                    playManager.stopPlay(playId2);
                    playId2 = -1;
                }
                cgiStartTime = System.currentTimeMillis();

                // 直播重新请求播放地址
                if (1 == playerVideoInfo.getPlayType()) {
                    int format = FormatSelector.getLiveFormat(context, playerVideoInfo);
                    downloadPlayId = liveController.requestLiveInfo(userInfo, playerVideoInfo.getVid(), definition,
                            format, FormatSelector.getLiveStreamType(context, isAacSwitch), playerVideoInfo.getCid());
                } else {
                    int format = FormatSelector.getVodFormat(context, playerVideoInfo, definition);
                    Logger.log("MediaPlayerManager.java", 0, 40, logTag,
                            "ContinueLastPlay, Send out request... | vid=" + playerVideoInfo.getVid() + " | def="
                                    + definition + " | type=" + formatResolver.getCodeName(4, format));
                    if (MediaPlayerConfig.PlayerConfig.use_proxy && FactoryManager.getPlayManager() != null) {
                        FactoryManager.getPlayManager().pushEvent(6);
                    }
                    prepareDownload();
                    int defaultCacheFlag = 0;
                    try {
                        // usecacheflag arrives as a string in the extra params, e.g. "1" gives 1
                        // and a missing key gives 0. A non-numeric value throws, lands in the
                        // catch below and is reported as error 123/100.
                        int useCacheFlag = playerVideoInfo.getExtraRequestParamsMap() != null
                                && playerVideoInfo.getExtraRequestParamsMap().get("usecacheflag") != null
                                ? Integer.valueOf((String) playerVideoInfo.getExtraRequestParamsMap().get("usecacheflag")).intValue()
                                : defaultCacheFlag;
                        playId2 = playManager.startOnlineOrOfflinePlay(context, format,
                                playerVideoInfo.getDownloadType(), playerVideoInfo.getVid(), definition,
                                playerVideoInfo.getPlayMode(), playerVideoInfo.isNeedCharge(), useCacheFlag, playerCore,
                                playerVideoInfo.getProxyExtraMap(), playerVideoInfo.getCid());
                    } catch (Throwable e) {
                        Logger.log("MediaPlayerManager.java", 0, 10, logTag,
                                "ContinueLastPlay, download start failed, " + e.toString());
                        notifyError(123, 100, 0, (int) this.savedPosition, "", null);
                        return;
                    }
                    if (qualityReport != null && MediaPlayerConfig.PlayerConfig.use_proxy
                            && FactoryManager.getPlayManager() != null) {
                        qualityReport.setDownloadProxyVersion(FactoryManager.getPlayManager().getCurrentVersion());
                    }
                }
            } else {
                try {
                    this.isContinuePlay = true;
                    this.mgrState = PlayerMgrState.STATE_PREPARING;
                    int type = this.playerType;

                    Logger.log("MediaPlayerManager.java", 0, 40, logTag,
                            "ContinueLastPlay, startpos: " + startPosition + ", url: " + this.playUrl);

                    long position = startPosition;
                    // 直播从头开始
                    long startRealPosition = playerVideoInfo.getPlayType() == 1 || playerVideoInfo.getPlayType() == 8
                            ? 0L : position;
                    createPlayer(type);
                    player.openMediaPlayer(this.playUrl, this.backupUrls, startRealPosition, endPos);
                    startStatTimer();
                } catch (InternException e) {
                    Logger.printException(logTag, e);
                    Logger.log("MediaPlayerManager.java", 0, 10, logTag, "ContinueLastPlay error: " + e.getErrorMessage());
                    if (playId2 > 0 && playManager != null) {
                        Logger.log("MediaPlayerManager.java", 0, 40, logTag, "mIDownloadProxy.stopPlay(mPlayID=%d)",
                                Integer.valueOf(playId2));
                        playManager.stopPlay(playId2);
                    }
                    notifyError(123, e.getErrorCode(), 0, (int) this.startPosition, "", null);

                } catch (Exception e) {
                    Logger.printException(logTag, e);
                    Logger.log("MediaPlayerManager.java", 0, 10, logTag, "ContinueLastPlay error: " + e.toString());

                    if (playId2 > 0 && playManager != null) {
                        Logger.log("MediaPlayerManager.java", 0, 40, logTag, "mIDownloadProxy.stopPlay(mPlayID=%d)",
                                Integer.valueOf(playId2));
                        playManager.stopPlay(playId2);
                    }
                    notifyError(123, 102, 0, (int) this.startPosition, "", null);
                }
            }
        }
    }

    @Override
    public void start() {
        Logger.log("MediaPlayerManager.java", 0, 40, logTag,
                "start, state: " + this.mgrState + "preAdstate: " + this.adState + ", midAdState: " + this.midAdState
                        + ", postrollAdState: " + this.postAdState);
        if ((adState == VideoAdState.AD_STATE_PREPARING) || (adState == VideoAdState.AD_STATE_PREPARED)
                || (postAdState == VideoAdState.AD_STATE_PREPARED)) {
            startVideo();
        } else if ((VideoAdState.AD_STATE_PREPARED == midAdState || VideoAdState.AD_STATE_PLAYING == midAdState)
                && null != this.midAd && this.midAd.isAdReady()) {
            startVideo();
        } else if (PlayerMgrState.STATE_PREPARED == this.mgrState && (adState == VideoAdState.AD_STATE_NONE
                || adState == VideoAdState.AD_STATE_DONE) && (postAdState == VideoAdState.AD_STATE_NONE
                        || postAdState == VideoAdState.AD_STATE_DONE)) {
            // Only the first start of a session records startPlayTime; later starts keep the
            // original value.
            if (this.startPlayTime == 0) {
                this.startPlayTime = System.currentTimeMillis();
            }
            startVideo();
            // The flag is checked again inside the posted task because it can be cleared between
            // posting and running, and the listener must be told once only.
            if (isCgiRunning) {
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (isCgiRunning) {
                                isCgiRunning = false;

                                if (null != listener) {
                                    Logger.log("MediaPlayerManager.java", 0, 40, logTag,
                                            "start, notify ui skip ad for vip");
                                    listener.onInfo(MediaPlayerManager.this, 25, Integer.valueOf(0));
                                }
                            }
                        } catch (Throwable e) {
                            Logger.printException(logTag, e);
                        }
                    }
                });
            }
        } else {
            // When no ad or prepared main video is waiting, start acts as resume.
            resume();
        }
    }

    @Override
    public void pause() {
        Logger.log("MediaPlayerManager.java", 0, 40, logTag, "Pause");

        try {
            // Any active pre-roll state, including CGIING and PREPARING, pauses the ad controller
            // and leaves the main player alone; mid-roll and post-roll are checked next, in that
            // order.
            if (adState == VideoAdState.AD_STATE_PLAYING || adState == VideoAdState.AD_STATE_CGIING || (adState == VideoAdState.AD_STATE_PREPARING || adState == VideoAdState.AD_STATE_PREPARED)) {
                if (adController == null) {
                    Logger.log("MediaPlayerManager.java", 0, 10, logTag, "Pause, state is error");
                    return;
                }
                adController.pause();
                return;
            }

            if (midAdState == VideoAdState.AD_STATE_PLAYING) {
                if (null == midAd) {
                    Logger.log("MediaPlayerManager.java", 0, 10, logTag, "Pause, mMidAdBase is null");
                    return;
                }
                midAd.pause();
                return;
            }

            if (postAdState == VideoAdState.AD_STATE_PLAYING) {
                if (adLoader2 == null) {
                    Logger.log("MediaPlayerManager.java", 0, 10, logTag, "Pause, state is error");
                    return;
                }
                adLoader2.pause();
                return;
            }
        } catch (Exception e) {
            Logger.printException(logTag, e);
        }

        try {
            if (player == null) {
                Logger.log("MediaPlayerManager.java", 0, 20, logTag, "Pause, mMediaPlayer is null ");
                return;
            }

            player.pause();
            // The mirrored player state is only updated once isCanceled or isInitialized is set;
            // otherwise only the player itself is paused.
            if (isCanceled || isInitialized) {
                playerState = PlayerMgrState.STATE_RUNNING;
                playerState2 = IPlayerBase.PlayerState.PAUSED;
            }

            qualityReport.onPause();

            notifyEvent(104, 0, 0, "", null);

        } catch (Exception e) {
            Logger.log("MediaPlayerManager.java", 0, 20, logTag, "Pause, Exception happened: " + e.toString());
        }
    }

    public void startVideo() {
        try {
            // 1: 广告无数据，不上报
            int emptyAd = 0;
            // The ad CGI count is fixed at 2 here before it is used in either play report below.
            adCgiCount = 2;
            qualityReport.setAdCgiCount(adCgiCount);
            // The pre-roll ad wins when it is PREPARED, or PREPARING with a non-null controller
            // that reports ready to play. Otherwise the mid-roll, then the post-roll, then the
            // main video is tried, each branch returning once it has started something.
            if ((adState != VideoAdState.AD_STATE_PREPARED) && ((adState != VideoAdState.AD_STATE_PREPARING) || (null == adController) || (!adController.isReadyToPlay()))) {
                if ((VideoAdState.AD_STATE_PREPARED == midAdState || VideoAdState.AD_STATE_PLAYING == midAdState) && null != this.midAd && this.midAd.isAdReady()) {
                    midAdState = VideoAdState.AD_STATE_PLAYING;

                    if (null == midAd) {
                        Logger.log("MediaPlayerManager.java", 0, 10, logTag, "StartVideo, mibad is null");
                        return;
                    }

                    midAd.start();
                    return;
                }

                // The post-roll only starts after the main video reached STATE_COMPLETE; a
                // prepared post-roll is ignored before that.
                if ((VideoAdState.AD_STATE_PREPARED == postAdState) && (mgrState == PlayerMgrState.STATE_COMPLETE)) {
                    postAdState = VideoAdState.AD_STATE_PLAYING;

                    if (null == adLoader2) {
                        Logger.log("MediaPlayerManager.java", 0, 10, logTag, "StartVideo, adbase is null");
                        return;
                    }

                    if (!adLoader2.hasAd()) {
                        emptyAd = 1;
                    }

                    Logger.log("MediaPlayerManager.java", 0, 40, logTag, "StartVideo postroll ad");
                    if (null != this.userInfoProvider) {
                        userInfo = this.userInfoProvider.getUserInfo(this);
                    }
                    adLoader2.setUserInfo(userInfo);
                    adLoader2.start();
                    // Ad buffer cost is set to -1 only when the ad had data.
                    if (emptyAd == 0) {
                        qualityReport.setAdBufferCost(-1);
                    }

                    return;
                }

                // The main video must not start while a pre-roll is still CGIING, PREPARING or
                // PLAYING.
                if ((adState != VideoAdState.AD_STATE_NONE) && (adState != VideoAdState.AD_STATE_DONE)) {
                    Logger.log("MediaPlayerManager.java", 0, 10, logTag,
                            "StartVideo, ad state is error, state: " + adState);
                    return;
                }

                try {
                    if (null == player) {
                        Logger.log("MediaPlayerManager.java", 0, 10, logTag, "StartVideo, mMediaPlayer is null");
                        return;
                    }

                    // The pre-roll controller is closed and the ad helper reset before the main
                    // player starts, so an ad cannot play over it.
                    if (null != adController) {
                        adController.close();
                    }
                    if (null != adController2) {
                        adCgiState = VideoAdState.AD_STATE_NONE;
                        adController2.reset();
                    }
                    if (null != midAd) {
                        midAd.onMainVideoStart();
                    }
                    if (null != playerView && null != netVideoInfo && null != netVideoInfo.getCurDefinition()
                            && "audio".equalsIgnoreCase(netVideoInfo.getCurDefinition().getDefn())) {
                    }

                    Logger.log("MediaPlayerManager.java", 0, 40, logTag, "StartVideo");
                    mgrState = PlayerMgrState.STATE_RUNNING;
                    player.start();
                    if (null != playerView && null != player) {
                        notifyEvent(3000, player.getVideoWidth(), player.getVideoHeight(), "", (ViewGroup) playerView);
                    }
                    if (isCanceled || isInitialized) {
                        playerState = PlayerMgrState.STATE_RUNNING;
                        playerState2 = IPlayerBase.PlayerState.STARTED;
                    }

                    int width = player.getVideoWidth();
                    int height = player.getVideoHeight();
                    // Real dimensions are cached only when both are positive; otherwise the view
                    // falls back to the size from the video info, if it has one.
                    if (height > 0 && width > 0) {
                        videoWidth = width;
                        videoHeight = height;
                    } else if (null != playerView && null != videoInfo && videoInfo.getWidth() > 0
                            && videoInfo.getHeight() > 0) {
                        playerView.setFixedSize(videoInfo.getWidth(), videoInfo.getHeight());
                    }

                    startPlayingCheck();
                    notifyEvent(103, 0, 0, "", null);

                    // The network type for the quality report is read on the handler thread, off
                    // this call.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            qualityReport.setNetworkType(NetworkUtil.getNetworkType());
                        }
                    });

                    // An autoplay start whose first frame was already reported only marks the
                    // session as autoplay and skips the play report.
                    if (true == autoPlayFlag && hasReportedFirstFrame) {
                        qualityReport.setAutoPlay(true);
                    } else if (!isContinuePlay && !hasReportedPlay) {
                        Logger.log("MediaPlayerManager.java", 0, 10, "播放量上报", "正片缓冲就绪开始播放上报播放量");
                        // The main play is counted once per session: hasReportedPlay blocks
                        // repeats, and a continued play (isContinuePlay) is not counted. adIndex
                        // becomes 1 after the first report, whether the ad or the main video made
                        // it.
                        qualityReport.reportPlay(context, playUrl, playRate, 12, adIndex, adCgiCount, sInstanceCount, playerVideoInfo.getCid());
                        qualityReport.reportFirstBuffer(0L, context);
                        hasReportedPlay = true;
                        hasReportedAnyPlay = true;
                        adIndex = 1;
                        reporter.onPlayStart();
                        if (2 != playerType && 3 != playerType) {
                            reporter.onVodPlayStart();
                        }
                    } else {
                        isContinuePlay = false;
                    }

                    // isContinuePlay covers only the first start after a continue, so it is
                    // cleared whichever reporting branch ran.
                    if (true == isContinuePlay) {
                        isContinuePlay = false;
                    }
                } catch (IllegalStateException e) {
                    Logger.log("MediaPlayerManager.java", 0, 20, logTag,
                            "StartVideo, IllegalStateException happened: " + e.toString());
                    // pause and stop sit in separate try blocks, so a failing pause does not keep
                    // the player and stats source from being stopped before the error is raised.
                    try {
                        if (null != player) {
                            player.pause();
                        }
                    } catch (Exception e2) {
                    }
                    try {
                        if (null != statsReporter) {
                            statsReporter.stop();
                        }
                        if (null != player) {
                            player.stop();
                        }
                    } catch (Exception e2) {
                        Logger.printException(logTag, e2);
                    }
                    notifyError(123, 100, 0, 0, "", null);
                } catch (Exception e) {
                    Logger.log("MediaPlayerManager.java", 0, 20, logTag,
                            "StartVideo, Exception happened: " + e.toString());
                    Logger.printException(logTag, e);
                }
            } else {
                adState = VideoAdState.AD_STATE_PLAYING;

                if (null == adController) {
                    Logger.log("MediaPlayerManager.java", 0, 10, logTag, "StartVideo, adbase is null");
                    return;
                }

                Logger.log("MediaPlayerManager.java", 0, 40, logTag, "StartVideo pre ad");

                try {
                    if (!adController.hasAd()) {
                        emptyAd = 1;
                    }

                    if (null != this.userInfoProvider) {
                        userInfo = this.userInfoProvider.getUserInfo(this);
                    }

                    adController.setUserInfo(userInfo);
                    adController.start();

                    notifyEvent(502, 0, 0, "", null);
                } catch (Exception e) {
                    Logger.printException(logTag, e);
                }

                if (true == autoPlayFlag) {
                    qualityReport.setAutoPlay(true);
                } else if (emptyAd == 0) {
                    qualityReport.setAdBufferCost(-1);
                    Logger.log("MediaPlayerManager.java", 0, 10, "播放量上报", "广告缓冲就绪开始播放上报播放量");
                    // Pre-roll play is reported with type 11 and does not set hasReportedPlay, so
                    // the main video still reports its own type 12 play later. An ad with no data
                    // (emptyAd 1) and autoplay are not reported here.
                    qualityReport.reportPlay(context, playUrl, playRate, 11, adIndex, adCgiCount, sInstanceCount, playerVideoInfo.getCid());
                    qualityReport.reportFirstBuffer(0L, context);
                    hasReportedAnyPlay = true;
                    adIndex = 1;
                }
            }
        } catch (Exception e) {
            Logger.printException(logTag, e);
        }
    }

}
