package com.tencent.moka.mediaplayer.logic;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.moka.mediaplayer.api.MediaPlayerApi;
import com.tencent.moka.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.moka.mediaplayer.api.TVK_UserInfo;
import com.tencent.moka.mediaplayer.config.MediaPlayerConfig;
import com.tencent.moka.mediaplayer.live.LiveProgInfo;
import com.tencent.moka.mediaplayer.player.IPlayerBase;
import com.tencent.moka.mediaplayer.recorder.MLSessionRecorder;
import com.tencent.moka.mediaplayer.report.LivePlayerQualityReport;
import com.tencent.moka.mediaplayer.utils.ExecutorHolder;
import com.tencent.moka.mediaplayer.utils.Logger;
import com.tencent.moka.mediaplayer.utils.NetworkUtil;
import com.tencent.moka.mediaplayer.videoad.AdCallback;
import com.tencent.moka.mediaplayer.videoad.AdExtraInfo;
import com.tencent.moka.mediaplayer.videoad.AdLoader;
import com.tencent.moka.mediaplayer.videoad.AdPlayerFactory;
import com.tencent.moka.mediaplayer.videoad.PreAdPlayer;
import com.tencent.moka.mediaplayer.videoad.VideoAdManager;
import com.tencent.moka.mediaplayer.view.PlayerVideoRenderer;
import com.tencent.moka.mediaplayer.vodcgi.VideoInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class MediaPlayerManager implements MediaPlayerApi {
    private String logTag = "MediaPlayerMgr";
    private ListenerManager listener;
    private PlayerHandler handler;
    private HandlerThread handlerThread = null;
    private Context context;
    private PlayerCodeTable formatResolver;
    private PlayerQualityReport qualityReport;

    private VideoAdManager adManager;
    private IPlayerBase player;
    private PlayerVideoRenderer playerView;
    /**
     * An id of -1 means no proxy session. playId holds a pending switch id, and playId2 holds the
     * id in use.
     */
    private int playId = -1;
    private int playId2 = -1;
    private int lastSwitchId = -1;
    private IPlayManager playManager = null;
    private PlayerCore playerCore = null;
    private TVK_PlayerVideoInfo playerVideoInfo = null;
    private TVK_PlayerVideoInfo lastPlayerVideoInfo = null;
    private TVK_UserInfo userInfo = null;
    private VideoInfo videoInfo;
    private VideoInfo liveVideoInfo;
    PositionInfo counters;
    private Object adExtra;
    private MediaPlayerApi.UserInfoProvider userInfoProvider;
    private String currentVid = "";
    private boolean hasReportedFirstFrame = false;
    private MLSessionRecorder logRecorder;
    private LivePlayerQualityReport reporter;

    // 状态相关参数 start
    private volatile PlayerMgrState playerState = PlayerMgrState.STATE_IDLE;
    private PlayerMgrState mgrState = PlayerMgrState.STATE_IDLE;
    private VideoAdState adState = VideoAdState.AD_STATE_NONE;
    private VideoAdState postAdState = VideoAdState.AD_STATE_NONE;
    private VideoAdState midAdState = VideoAdState.AD_STATE_NONE;
    private VideoAdState ivbAdState = VideoAdState.AD_STATE_NONE;
    private PlayerMgrState previousState;
    private boolean isAdCompleted = false;
    private boolean adEnabled = false;
    private PreAdPlayer adController;
    private AdLoader adLoader;
    private AdCallback adCallback;
    private AdExtraInfo liveAdInfo;
    // 状态相关参数 end

    // 播放相关参数 start
    private int playerType = 1;
    private int videoHeight = -1;
    private int videoWidth = -1;
    private long lastPlayStartTime = 0L;
    private PlaybackTimeStats bufferMonitor = null;
    private boolean forceH264 = false;
    // 播放相关参数 end

    private ArrayList<Integer> bufferedPositions;
    private PreAdPlayer.PostrollAdCallback insertAdController;
    private AdCallback.IvbAdCallback ivbAdCallback;

    /**
     * Broadcast receiver that refreshes NetworkUtil and notifies the manager of a network change
     * without holding a strong reference to it.
     */
    static class NetworkChangeReceiver extends BroadcastReceiver {
        private WeakReference<MediaPlayerManager> managerRef;

        public NetworkChangeReceiver(MediaPlayerManager manager) {
            managerRef = new WeakReference<>(manager);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Network info is refreshed on the executor while onReceive returns at once, so
            // onNetworkSwitch below may run before NetworkUtil holds the new type.
            ExecutorHolder.executor.execute(new Runnable() {
                @Override
                public void run() {
                    // A failing initNetworkInfo is ignored so that updateNetworkType still runs.
                    try {
                        NetworkUtil.initNetworkInfo(context);
                    } catch (Exception e) {
                    }
                    Logger.log("MediaPlayerManager.java", 0, 40, "mediaplayermgr", "Network type change.");
                    NetworkUtil.updateNetworkType(context);
                }
            });
            // The weak reference lets the receiver outlive the manager. If the manager has been
            // collected, only the network info is refreshed.
            MediaPlayerManager manager = managerRef.get();
            if (manager != null) {
                manager.onNetworkSwitch(context);
            }
        }
    }

    class PositionInfo {
        int x;
        int y;
        int z;
    }

    /**
     * Ad lifecycle, from NONE through CGIING, PREPARING, PREPARED and PLAYING to DONE. The checks
     * treat DONE and NONE alike as no ad in progress.
     */
    public enum VideoAdState {
        AD_STATE_NONE,
        AD_STATE_CGIING,
        AD_STATE_PREPARING,
        AD_STATE_PREPARED,
        AD_STATE_PLAYING,
        AD_STATE_DONE
    }

    /**
     * Handles player and internal messages on the looper given to it. Codes starting at 900001 are
     * internal requests, and all smaller codes come from the player core.
     */
    @SuppressLint("HandlerLeak")
    private class PlayerHandler extends Handler {
        public PlayerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Message 27 is left out of this log. Every other message is logged by the name
            // resolved from formatResolver.
            if (msg.what != 27) {
                Logger.log("MediaPlayerManager.java", 0, 40, logTag, "PlayerCore msg arrives: "
                        + formatResolver.getName(1, msg.what) + ", value: " + msg.what + ", arg1: " + msg.arg1
                        + ", arg2: " + msg.arg2);
            }

            switch (msg.what) {
                case 0:
                    onPlayerStarted(msg);
                    break;
                case 1:
                    // A completed seek clears the ad-completed flag.
                    isAdCompleted = false;
                    qualityReport.onSeekComplete();
                    if (listener != null) {
                        listener.dispatchSeek(MediaPlayerManager.this);
                        HashMap<String, Object> map = new HashMap<>();
                        // The position is divided by 1000 with integer division, so 95500 becomes
                        // 95.
                        map.put("petime", getCurrentPosition2() / 1000L);
                        dispatchEvent(110, 0, 0, "", map);
                    }
                    // Playing state 0 is set after a seek and at buffering end. State 2 is set at
                    // buffering start.
                    if (playManager != null) {
                        playManager.setPlayingState(playId2, 0);
                    }
                    break;
                case 2:
                    if (null != bufferMonitor && MediaPlayerConfig.PlayerConfig.is_shouq) {
                        // Start delay is the wall time since the play request minus the player's
                        // own open time. For example, 1500 ms elapsed with getOpenDuration() of
                        // 400000 gives videoTime 400 and a delay of 1100. lastPlayStartTime is
                        // reset to 0, so a later prepared message takes the else branch and
                        // reports 0.
                        if (null != player && lastPlayStartTime > 0L) {
                            long videoTime = player.getOpenDuration() / 1000L;
                            bufferMonitor.setStartDelay(System.currentTimeMillis() - lastPlayStartTime - videoTime);
                            bufferMonitor.setPlayerOpenTime(videoTime);
                            lastPlayStartTime = 0L;
                        } else {
                            bufferMonitor.setStartDelay(0L);
                            bufferMonitor.setPlayerOpenTime(0L);
                        }
                    }
                    onPrepared(msg);
                    break;
                case 3:
                    if (null != listener) {
                        listener.dispatchTrack(MediaPlayerManager.this, msg.arg1, msg.arg2);
                    }
                    // The size is stored even when it is not positive. Only a positive width and
                    // height trigger the position recalculation and event 3000.
                    videoWidth = msg.arg1;
                    videoHeight = msg.arg2;
                    if (videoWidth > 0 && videoHeight > 0) {
                        recalculateLogPosition();
                        // The window size is dispatched only when no pre-roll, mid-roll or
                        // post-roll ad is in progress. Each ad state must be DONE or NONE.
                        if (playerView != null && player != null) {
                            // 前贴片播放完,回调窗口信息
                            if ((adState == VideoAdState.AD_STATE_DONE || adState == VideoAdState.AD_STATE_NONE)
                                    && (midAdState == VideoAdState.AD_STATE_DONE || midAdState == VideoAdState.AD_STATE_NONE)
                                    && (postAdState == VideoAdState.AD_STATE_DONE || postAdState == VideoAdState.AD_STATE_NONE)) {
                                // 视频通道回调窗口信息
                                dispatchEvent(3000, videoWidth,
                                        videoHeight,
                                        "", (ViewGroup) playerView);
                            }
                        }
                    }
                    break;
                case 4:
                    // 处理视频播放结束情况
                    onComplete(msg);
                    break;
                case 5:
                    if (null != listener) {
                        listener.dispatchHdr(MediaPlayerManager.this, true, msg.arg1);
                    }
                    break;
                case 6:
                    if (null != listener) {
                        listener.dispatchHdr(MediaPlayerManager.this, false, msg.arg1);
                    }
                    break;
                case 7:
                    // Forwarded only by player type 1 when currentVid equals "fhd", ignoring case.
                    if (null != player && 1 == player.getPlayerType()) {
                        if (null != currentVid && currentVid.equalsIgnoreCase("fhd") && null
                                != listener) {
                            listener.dispatchVr(
                                    MediaPlayerManager.this, 28,
                                    Integer.valueOf(msg.arg1));
                        }
                    }
                    break;
                case 8: {
                    Logger.log("MediaPlayerManager.java", 0, 40, logTag, "PLAYER_BASE_READY_TO_SWITCH_DEF, stop proxy: " +
                            playId2 + ", switchDefID: " + playId);
                    // When a definition switch produced a different, valid proxy id (-1 means
                    // none), the old proxy session is stopped and the new id becomes the current
                    // one. playManager is used here without a null check, so it must be set
                    // whenever a switch is pending.
                    if (playId != playId2 && playId != -1) {
                        playManager.stopPlay(playId2);
                        playId2 = playId;
                    }
                    if (null != listener) {
                        // Format type 8 maps to 2, format type 3 maps to 1, and everything else
                        // maps to 0. videoInfo must be non-null whenever a listener is set.
                        int type = 0;
                        if (videoInfo.getFormatType() == 8) {
                            type = 2;
                        } else if (videoInfo.getFormatType() == 3) {
                            type = 1;
                        } else {
                            type = 0;
                        }
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("type", type);
                        dispatchEvent(700, 0, 0, "",
                                map);
                    }
                }
                break;
                case 9:
                    // 当前剧集切换成功会收到切换完成的消息
                    Logger.log("MediaPlayerManager.java", 0, 40, logTag,
                            "PLAYER_BASE_SWITCH_DEF_DONE, mVodPlayDWID: " + playId2 + ", switchDefID: " + playId);
                    if (qualityReport != null) {
                        qualityReport.setDefinitionSwitching(false);
                    }
                    // A pending liveVideoInfo replaces videoInfo once the switch completes. It is
                    // cleared so it is applied only once.
                    if (null != liveVideoInfo) {
                        videoInfo = liveVideoInfo;
                        liveVideoInfo = null;
                    }
                    if (null != listener) {
                        listener.dispatchVr(MediaPlayerManager.this, 43, Integer.valueOf(msg.arg1));
                        // The CDN URL is reported only for a proxy id above 0. Without playManager
                        // the event carries null.
                        if (playId2 > 0) {
                            dispatchEvent(14, 0, 0, "", null ==
                                    playManager ? null : playManager.getCurrentPlayCDNURL
                                    (playId2));
                        }
                        HashMap<String, Object> map = new HashMap<>();
                        reportPlayInfo(listener, playManager, playId2,
                                701, map);
                        HashMap<String, Object> map2 = new HashMap<>();
                        map2.put("petime", getCurrentPosition2() / 1000L);
                        reportPlayInfo(listener, playManager, playId2,
                                801, map2);
                    }
                    break;
                case 10:
                    handleAbLoopChanged();
                    break;
                case 11:
                    handleOneLoopComplete();
                    break;
                case 12:
                    handleOneLoopStart();
                    break;
                case 20:
                case 21:
                case 22:
                    try {
                        // Local files skip all buffering handling, including the listener
                        // callback. This break leaves the switch, not just the try.
                        if (null != playManager && playManager
                                .isLocalVideo(playId2)) {
                            Logger.log("MediaPlayerManager.java", 0, 40, logTag,
                                    "Offline or Download-Completed files. No buffering...");
                            break;
                        }
                        // typeBV always equals msg.what for 20, 21 and 22.
                        int typeBV = 0;
                        if (21 == msg.what) {
                            typeBV = 21;
                            reporter.onBufferingStart();
                            if (null != playManager) {
                                playManager.setPlayingState(playId2, 2);
                            }
                        } else if (22 == msg.what) {
                            typeBV = 22;
                            reporter.onBufferingEnd();
                            if (null != playManager) {
                                playManager.setPlayingState(playId2, 0);
                            }
                        } else if (20 == msg.what) {
                            typeBV = 20;
                        }
                        if (null != listener) {
                            listener.dispatchVr(
                                    MediaPlayerManager.this, typeBV, null);
                        }
                        // Quality buffering is tracked only for play types 1 and 8. The
                        // isBufferingReported checks keep start and end strictly alternating, so a
                        // repeated 21 or 22 is not counted twice.
                        if (1 == playerVideoInfo.getPlayType() || 8 == playerVideoInfo.getPlayType()) {
                            if (!qualityReport.isBufferingReported() && isBuffering()
                                    && 21 == msg.what) {
                                qualityReport.onBufferingStart();
                            } else if (qualityReport.isBufferingReported() && isBuffering()
                                    && 22 == msg.what) {
                                qualityReport.onBufferingEnd();
                            }
                        }
                    } catch (Exception e) {
                        Logger.logException(logTag, e);
                    }
                    break;
                case 23:
                    if (null != listener) {
                        listener.dispatchVr(MediaPlayerManager.this, 23, null);
                    }
                    break;
                case 24:
                    if (null != listener) {
                        listener.dispatchVr(MediaPlayerManager.this, 24, Integer.valueOf(msg.arg1));
                    }
                    dispatchEvent(5300, 0, 0, null, Integer.valueOf(msg.arg1));
                    break;
                case 27: {
                    // The message object is expected to be a URL string. A host that parses empty
                    // leaves the CDN host unchanged, and parse failures are only logged.
                    String videoUrl = (String) msg.obj;
                    try {
                        String host = Uri.parse(videoUrl).getHost();
                        if (!TextUtils.isEmpty(host)) {
                            qualityReport.setCdnHost(host);
                        }
                    } catch (Exception e) {
                        Logger.log("MediaPlayerManager.java", 0, 20, logTag, "parse liveurl throws exceptions");
                    }
                }
                break;
                case 28:
                    // Format info is not reported while an ad is playing.
                    if (!isAdPlaying() && null != reporter) {
                        if (null != player) {
                            reporter.setVideoFormat(player.getVideoFormat());
                        }
                        reporter.setFormatInfo(msg.arg1);
                    }
                    break;
                case 29:
                    // Integer division, so 2500 becomes 2.
                    reporter.setOpenTime(msg.arg1 / 1000);
                    break;
                case 30: {
                    int requestTime = msg.arg1 / 1000;
                    Logger.log("MediaPlayerManager.java", 0, 40, logTag, "player get stream data time " + requestTime);
                    qualityReport.setStreamDataTime(requestTime);
                    reporter.setStreamDataTime(requestTime);
                    break;
                }
                case 31: {
                    int firstFrameTime = msg.arg1 / 1000;
                    Logger.log("MediaPlayerManager.java", 0, 40, logTag, "player get sync frame time " + firstFrameTime);
                    qualityReport.setSyncFrameTime(firstFrameTime);
                    reporter.setSyncFrameTime(firstFrameTime);
                    // The play report starts on the first sync frame, and only for player types 2
                    // and 3.
                    if (2 == playerType || 3 == playerType) {
                        reporter.startPlayReport();
                    }
                    break;
                }
                // Message 33 is accepted and ignored, which keeps it out of the default branch's
                // log.
                case 33:
                    break;
                case 34: {
                    int bufferOverFlow = msg.arg1;
                    Logger.log("MediaPlayerManager.java", 0, 40, logTag, "player get sw decode slow fps " + bufferOverFlow);
                    qualityReport.setSlowDecodeFps(bufferOverFlow);
                    break;
                }
                case 35:
                    dispatchEvent(5302, msg.arg1, msg.arg2,
                            "", null);
                    break;
                case 36:
                    dispatchEvent(5301, 0, 0, "", null);
                    break;
                // Codes 1000 to 1016 are errors from the system player.
                case 1000:
                case 1001:
                case 1002:
                case 1003:
                case 1004:
                case 1005:
                case 1006:
                case 1007:
                case 1008:
                case 1009:
                case 1010:
                case 1011:
                case 1012:
                case 1013:
                case 1014:
                case 1015:
                case 1016:
                    handleSystemPlayerError(msg);
                    break;
                // Errors from the self-developed player are handled together, and exceptions are
                // caught so the handler survives.
                case 2000:
                case 2001:
                case 2005:
                case 2006:
                case 2007:
                case 2011:
                case 2012:
                case 2013:
                case 2041:
                case 2042:
                case 2060:
                    try {
                        handleSelfPlayerError2(msg);
                    } catch (Exception e) {
                        Logger.logException(logTag, e);
                    }
                    break;
                // Message 2008 is an error for play types 2 and above. For lower play types it is
                // recovered by switching the same vid to definition arg1 with H.264 forced, after
                // dropping the cached buffered positions.
                case 2008:
                    if (null != playerVideoInfo && playerVideoInfo.getPlayType() >= 2) {
                        try {
                            handleSelfPlayerError2(msg);
                        } catch (Exception e) {
                            Logger.logException(logTag, e);
                        }

                    } else {
                        // Relies on the declaration order of PlayerMgrState: playerState is only
                        // ever raised to mgrState here, never lowered.
                        if (playerState.ordinal() < mgrState.ordinal()) {
                            playerState = mgrState;
                        }
                        bufferedPositions = null;
                        forceH264 = true;
                        switchDefinitionInner(currentVid, msg.arg1);
                    }
                    break;
                // Creates and loads the post-roll ad. The state moves to CGIING before loadAd and
                // to NONE when no ad player can be created. An exception is swallowed, which can
                // leave the state at CGIING.
                case 900001: {
                    adController = AdPlayerFactory.createPreAdPlayer(context, playerView, adExtra);
                    try {
                        if (adController != null) {
                            adController.setListener(insertAdController);
                            if (userInfoProvider != null) {
                                userInfo = userInfoProvider.getUserInfo(MediaPlayerManager.this);
                            }
                            postAdState = VideoAdState.AD_STATE_CGIING;
                            adController.setAdEnabled(adEnabled);
                            adController.loadAd(playerVideoInfo, currentVid, userInfo);
                        } else {
                            postAdState = VideoAdState.AD_STATE_NONE;
                        }
                    } catch (Exception e) {
                    }
                    break;
                }
                // Creates and loads the mid-roll ad. A caller-supplied View is preferred over the
                // internal renderer. Without a renderer, the state goes straight to NONE.
                case 900003: {
                    if (playerView == null) {
                        Logger.log("MediaPlayerManager.java", 0, 10, logTag, "INTERNAL_Main_MSG_Load_IvbAd, view is null:");
                        midAdState = VideoAdState.AD_STATE_NONE;
                    } else {
                        Logger.log("MediaPlayerManager.java", 0, 40, logTag, "INTERNAL_Main_MSG_Load_IvbAd, start create mid ad");
                        if (playerVideoInfo.getPlayerView() instanceof View) { // 是自己的view那种接入
                            adCallback = AdPlayerFactory.createMidAdPlayer((Context) context,
                                    (Object) playerVideoInfo.getPlayerView(), (Object) adExtra);
                        } else {
                            adCallback = AdPlayerFactory.createMidAdPlayer((Context) context,
                                    (Object) playerView, (Object) adExtra);
                        }
                        // 直播使用liveAdInfo加载，其他使用adLoader加载
                        if (playerVideoInfo != null && 1 == playerVideoInfo
                                .getPlayType() && liveAdInfo != null) {
                            try {
                                if (adCallback != null && liveAdInfo != null) {
                                    if (userInfoProvider != null) {
                                        userInfo = userInfoProvider.getUserInfo(MediaPlayerManager
                                                .this);
                                    }
                                    adCallback.setListener(ivbAdCallback);
                                    // The state is set to CGIING before loadAd, so it is already
                                    // set if a callback arrives during the load.
                                    ivbAdState = VideoAdState.AD_STATE_CGIING;
                                    // Live mid-roll ads pass -1 as the ad type and take start time
                                    // and duration from liveAdInfo. Otherwise these values come
                                    // from adLoader.
                                    adCallback.loadAd(-1,
                                            liveAdInfo.startTime, liveAdInfo.duration, playerVideoInfo,
                                            currentVid,
                                            userInfo);
                                } else {
                                    ivbAdState = VideoAdState.AD_STATE_NONE;
                                }
                            } catch (Exception e) {
                                Logger.logException(logTag, e);
                            }
                        } else {
                            try {
                                if (adCallback != null && adLoader != null) {
                                    if (userInfoProvider != null) {
                                        userInfo = userInfoProvider.getUserInfo(MediaPlayerManager
                                                .this);
                                    }
                                    adCallback.setListener(ivbAdCallback);
                                    ivbAdState = VideoAdState.AD_STATE_CGIING;
                                    adCallback.loadAd(adLoader.adType,
                                            adLoader.startTime, adLoader.duration,
                                            playerVideoInfo, currentVid, userInfo);
                                } else {
                                    ivbAdState = VideoAdState.AD_STATE_NONE;
                                }
                            } catch (Exception e) {
                                Logger.logException(logTag, e);
                            }
                        }
                    }
                    break;
                }
                case 900004: {
                    handlePlayInfoData(msg.arg1, (VideoInfo) msg.obj);
                    break;
                }
                // A null message text is replaced by an empty string, so handlePlayError never
                // receives null.
                case 900005: {
                    if (null != msg.obj) {
                        handlePlayError(msg.arg1, msg.arg2, (String) msg.obj);
                    } else {
                        handlePlayError(msg.arg1, msg.arg2, "");
                    }
                    break;
                }
                case 900006: {
                    onGetLiveInfoSucceed((LiveProgInfo) msg.obj);
                    break;
                }
                case 900007: {
                    onGetLiveInfoFailed((LiveProgInfo) msg.obj);
                    break;
                }
                case 900008: {
                    // arg1 set to 1 means true, and any other value means false.
                    playVideoAfterAd(msg.arg1 == 1);
                    break;
                }
                // Unknown messages are only logged.
                default: {
                    Logger.log("MediaPlayerManager.java", 0, 20, logTag, "MediaPlayerManager.handleMessage() " +
                            "doesn't handle this msg!!");
                    break;
                }
            }
        }
    }
}
