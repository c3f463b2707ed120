package com.tencent.moka.mediaplayer.logic;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.moka.mediaplayer.api.MediaPlayerApi;
import com.tencent.moka.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.moka.mediaplayer.api.TVK_UserInfo;
import com.tencent.moka.mediaplayer.config.MediaPlayerConfig;
import com.tencent.moka.mediaplayer.config.UIconfig;
import com.tencent.moka.mediaplayer.player.CodecCapability;
import com.tencent.moka.mediaplayer.player.IPlayerBase;
import com.tencent.moka.mediaplayer.plugin.PlayerEventListener;
import com.tencent.moka.mediaplayer.plugin.PluginManager;
import com.tencent.moka.mediaplayer.ui.ad.AdViewPluginFactory;
import com.tencent.moka.mediaplayer.utils.ExecutorHolder;
import com.tencent.moka.mediaplayer.utils.Logger;
import com.tencent.moka.mediaplayer.utils.NetworkUtil;
import com.tencent.moka.mediaplayer.utils.NumberParser;
import com.tencent.moka.mediaplayer.videoad.AdBreakItem;
import com.tencent.moka.mediaplayer.videoad.AdExtraInfo;
import com.tencent.moka.mediaplayer.videoad.AdLoader;
import com.tencent.moka.mediaplayer.videoad.MidAdController;
import com.tencent.moka.mediaplayer.videoad.PrerollAdController;
import com.tencent.moka.mediaplayer.view.PlayerVideoView;
import com.tencent.moka.mediaplayer.vodcgi.VideoInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class MediaPlayerManager implements MediaPlayerApi {

    /**
     * Handler message that starts the postroll ad request. requestPostrollAd posts it at most once
     * per session.
     */
    static final int MSG_REQUEST_POST_AD = 900001; //请求后贴广告

    private String logTag = "MediaPlayerMgr";

    private Context context;

    /**
     * id returned by startOnlineOrOfflinePlay
     */
    private int playId = -1;
    private int playId2 = -1;
    private IPlayManager playManager = null;
    private CgiRequester playerCore = null;
    private TVK_PlayerVideoInfo playerVideoInfo = null;
    private TVK_UserInfo userInfo = null;
    private com.tencent.moka.mediaplayer.api.MediaPlayerApi.UserInfoProvider userInfoProvider;

    private VideoInfo videoInfo;
    private PlayerHandler handler;
    private IPlayerBase player;
    private long savedPosition = 0;
    private long endPos = 0;
    private float playbackSpeed = -1;
    private String currentVid = "";
    private boolean autoPlayFlag = false;

    private boolean isCanceled = false;
    private boolean hasReportedFirstFrame = false;
    private boolean isAacSwitch = false;

    private FrameListener frameListener;
    private EventCallback eventCallback;

    /**
     * volatile because the state is read from threads other than the one that writes it, such as
     * the network executor.
     */
    private volatile PlayerMgrState playerState = PlayerMgrState.STATE_IDLE;
    private IPlayerBase.PlayerState playerState2 = IPlayerBase.PlayerState.IDLE;
    private volatile boolean isOpening = false;

    private PlayerMgrState mgrState = PlayerMgrState.STATE_IDLE;

    private PlayerVideoView playerView;
    private ListenerManager listener;
    private PlayerQualityReport qualityReport;
    private PluginManager pluginManager;
    private PlayerEventListener logoPlugin = null;
    private PlayerEventListener adPlugin = null;
    private PlayerEventListener adPlugin2 = null;

    private int videoHeight = -1;
    private int videoWidth = -1;
    private int frameCount;
    private boolean forceH264 = false;
    private int playerFlags = 0;
    private long bufferDuration = 0;
    PositionInfo positionInfo;
    /****************************广告相关--begin*********************************************************/
    private boolean adEnabled = false;
    private VideoAdState adState = VideoAdState.AD_STATE_NONE;
    private PrerollAdController adController;
    private AdLoader adLoader2;// 后贴广告
    private VideoAdState postAdState = VideoAdState.AD_STATE_NONE;
    private MidAdController midAd; //中插广告
    private AdBreakItem adConfig; // 正在播放的中插广告
    private List<AdBreakItem> midAdBreakList; // 中插广告

    private VideoAdState midAdState = VideoAdState.AD_STATE_NONE;
    private List<AdBreakItem> ivbAdList; // 实时贴片广告
    private VideoAdState ivbAdState = VideoAdState.AD_STATE_NONE;
    private AdBreakItem adLoader;
    private boolean hasSkipStart = false;
    private AdExtraInfo liveAdInfo;
    private int playerType = 1;
    private ArrayList<Integer> bufferedPositions;
    private boolean isAdNetworkLimitedShowFlag = false;

    private void requestPostrollAd(long curPosition) {
        MediaPlayerConfig.AdConfig adConfig = MediaPlayerConfig.getAdConfig(playerVideoInfo.getVid());
        // Triggers once the time left before the end point is within the postroll window: duration
        // - position - endPos <= get_postroll_ad_time * 1000. For example, duration 600000,
        // position 585000, endPos 5000 and a window of 10 s leave 10000 ms, so the request fires.
        // Live play (type 1) never requests a postroll.
        if ((MediaPlayerConfig.PlayerConfig.is_ad_on && adState == VideoAdState.AD_STATE_NONE
                || adState == VideoAdState.AD_STATE_DONE) &&
                ((midAdState == VideoAdState.AD_STATE_NONE) || (midAdState == VideoAdState.AD_STATE_DONE))
                && (postAdState == VideoAdState.AD_STATE_NONE) &&
                (getDuration() - curPosition - endPos <= (adConfig.get_postroll_ad_time * 1000L)) && (1 != playerVideoInfo.getPlayType())) {
            Logger.log("MediaPlayerManager.java", 0, 40, logTag, "start load postrollAd ,mCurPosition = " + curPosition + ", endPosition: " + endPos + ",dura: " + getDuration());
            // The state leaves AD_STATE_NONE before the message is posted, so later position ticks
            // fail the postAdState check and only one postroll request is made per session.
            postAdState = VideoAdState.AD_STATE_CGIING;
            handler.sendEmptyMessage(MSG_REQUEST_POST_AD);
        }
    }

    private boolean shouldRequestMidAd(long curPosition) {
        boolean isNeedRequestMidAd = false;

        if (MediaPlayerConfig.PlayerConfig.is_ad_on && (midAdBreakList != null) && (!midAdBreakList.isEmpty())) {
            // No new mid ad is requested while one is already being fetched, prepared or played,
            // or while the manager is not in STATE_RUNNING.
            if (midAdState == VideoAdState.AD_STATE_CGIING
                    || midAdState == VideoAdState.AD_STATE_PREPARING
                    || midAdState == VideoAdState.AD_STATE_PREPARED || midAdState == VideoAdState.AD_STATE_PLAYING
                    || mgrState != PlayerMgrState.STATE_RUNNING) {
                return isNeedRequestMidAd;
            }
            MediaPlayerConfig.AdConfig adConfig = MediaPlayerConfig.getAdConfig(playerVideoInfo.getVid());
            for (Iterator<AdBreakItem> iterator = midAdBreakList.iterator(); iterator.hasNext(); ) {
                AdBreakItem midItem = iterator.next();
                long midPlayPosition = midItem.position;
                // A break matches while the position is within plus or minus
                // get_mid_ad_active_time seconds of it. With 5 s and a break at 120000 ms, any
                // position from 115000 to 125000 matches.
                if ((curPosition + adConfig.get_mid_ad_active_time * 1000 >= midPlayPosition) && (curPosition - adConfig.get_mid_ad_active_time * 1000 <= midPlayPosition)) {
                    // This writes the field, not the local AdConfig of the same name, so the
                    // matched break stays available to the mid ad that is requested next.
                    this.adConfig = midItem;
                    // Removing the item means each break fires only once. The loop must break
                    // right after the removal, because continuing with this iterator after the
                    // list changed would throw ConcurrentModificationException.
                    midAdBreakList.remove(midItem);
                    Logger.log("MediaPlayerManager.java", 0, 40, logTag, "isNeedRequestMidAd ,mCurPosition = " + curPosition + ", midPlayPosition: " + midPlayPosition);
                    isNeedRequestMidAd = true;
                    break;
                }
            }
        }
        return isNeedRequestMidAd;
    }

    private boolean shouldRequestIvbAd(long curPosition) {
        boolean isNeedRequestMidAd = false;
        // Realtime ads are requested only when the player is running, not paused, and the screen
        // is in landscape, and never while a mid ad or another realtime ad is busy. Live play also
        // needs liveAdInfo.
        if (MediaPlayerConfig.PlayerConfig.is_ad_on && (playerVideoInfo != null) &&
                (midAdState != VideoAdState.AD_STATE_CGIING
                        && midAdState != VideoAdState.AD_STATE_PREPARING
                        && midAdState != VideoAdState.AD_STATE_PREPARED
                        && midAdState != VideoAdState.AD_STATE_PLAYING
                        && mgrState == PlayerMgrState.STATE_RUNNING
                        && (ivbAdState != VideoAdState.AD_STATE_CGIING)
                        && (ivbAdState != VideoAdState.AD_STATE_PLAYING))
                && ((player == null) || (!player.isPausing()))
                && (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                && ((playerVideoInfo == null ||
                (1 != playerVideoInfo.getPlayType()) || (liveAdInfo != null))
        )
        ) {
            // For VOD, an empty or missing realtime list means there is nothing to request.
            if ((playerVideoInfo == null || (1 != playerVideoInfo.getPlayType())) && (ivbAdList == null || (ivbAdList.isEmpty()))) {
                //VOD场景；中插列表为空不请求实时广告
                return isNeedRequestMidAd;
            }
            if (playerVideoInfo == null ||
                    (1 == playerVideoInfo.getPlayType())) {

                if (liveAdInfo != null && (liveAdInfo.startBreakTime > 0) && (liveAdInfo.adInterval > 0)) {
                    // For live play the position is wall-clock time minus bufferDuration, so
                    // startBreakTime is compared as an absolute timestamp in milliseconds.
                    long realCurPosition = System.currentTimeMillis() - bufferDuration;
                    if (realCurPosition >= liveAdInfo.startBreakTime) {
                        Logger.log("MediaPlayerManager.java", 0, 40, logTag, "isNeedRequestIvbAd , live, mUserStartTime = " + bufferDuration + ", startBreakTime: " + liveAdInfo.startBreakTime +
                                ", playTime: " + realCurPosition + ", adInterval: " + liveAdInfo.adInterval);
                        // This schedules the next live break one adInterval after the current one.
                        // Because of that, the check fires once per interval rather than on every
                        // tick.
                        liveAdInfo.startBreakTime = (int) realCurPosition + liveAdInfo.adInterval;
                        return true;
                    }

                }
            } else {
                MediaPlayerConfig.AdConfig adConfig = MediaPlayerConfig.getAdConfig(playerVideoInfo.getVid());
                for (Iterator<AdBreakItem> iterator = ivbAdList.iterator(); iterator.hasNext(); ) {
                    AdBreakItem midItem = iterator.next();
                    long midPlayPosition = midItem.position;
                    // Items with position 0 or less are ignored. Unlike mid breaks, the list is
                    // not consumed, so the window test alone would match on every tick inside it.
                    if (midPlayPosition > 0 && (curPosition + adConfig.get_ivb_ad_active_time * 1000 >= midPlayPosition) && (curPosition - adConfig.get_ivb_ad_active_time * 1000 <= midPlayPosition)) {
                        // The id of the last matched item blocks repeat requests for the same
                        // break while the position stays in its window.
                        if ((adLoader != null) && (midItem.id == adLoader.id)) { //同个广告播放信号位
                            return isNeedRequestMidAd;
                        }
                        adLoader = midItem;
                        Logger.log("MediaPlayerManager.java", 0, 40, logTag, "isNeedRequestMidAd ,mCurPosition = " + curPosition + ", midPlayPosition: " + midPlayPosition + ", type: " + midItem.type);
                        isNeedRequestMidAd = true;
                        break;
                    }
                }
            }
        }
        return isNeedRequestMidAd;
    }


    public boolean setPaused(boolean flag) {
        this.adEnabled = flag;
        try {
            // Only one ad controller gets the pause flag, in the order preroll, postroll, mid,
            // whichever is active first. The content player is paused afterwards in every case.
            if (adState != VideoAdState.AD_STATE_DONE
                    && adState != VideoAdState.AD_STATE_NONE
                    && adController != null) {
                adController.setPaused(flag);
            } else if (postAdState != VideoAdState.AD_STATE_DONE
                    && postAdState != VideoAdState.AD_STATE_NONE
                    && adLoader2 != null) {
                adLoader2.setPaused(flag);
            } else if (midAdState != VideoAdState.AD_STATE_DONE
                    && midAdState != VideoAdState.AD_STATE_NONE
                    && midAd != null) {
                midAd.setPaused(flag);
            }
            if (player != null) {
                return player.setPaused(flag);
            }
        } catch (Exception e) {
        }
        return false;
    }


    /****************************广告相关--end*********************************************************/

    @Override
    public void setLoopback(boolean flag) {
        Logger.log("MediaPlayerManager.java", 0, 40, logTag, "setLoopback, isLoopback: " + flag);

        this.hasSkipStart = flag;
        if (player != null) {
            // The loop range is the saved start position and endPos. setLoopbackRange takes an
            // explicit range instead.
            player.setLoopback(hasSkipStart, savedPosition, endPos);
        }
    }

    public void setLoopbackRange(boolean flag, long startPos, long endTime) {
        Logger.log("MediaPlayerManager.java", 0, 40, logTag, "setLoopback, isLoopback: " + flag + ", start:" + startPos + " - endTime :" + endTime);

        this.hasSkipStart = flag;
        if (player != null) {
            player.setLoopback(hasSkipStart, startPos, endTime);
        }
    }

    @Override
    public void setEventCallback(EventCallback callback) {
        this.eventCallback = callback;
        // Event 5103 hands the callback to the plugins. attachView sends it again so plugins added
        // there also receive it.
        dispatchEvent(5103, 0, 0, "", callback);
    }

    /**
     * switch definition (i.e. 480p or 320p), will use current position to resume playback.
     *
     * @param newUserInfo       user info
     * @param newPlayerVideoInfo params for define life of player
     * @param newDefinition     str the new definition, like 480p.
     */
    public void switchDefinition(TVK_UserInfo newUserInfo,
                                 TVK_PlayerVideoInfo newPlayerVideoInfo, String newDefinition) {

        switchDefinitionInternal(newUserInfo, newPlayerVideoInfo, newDefinition, true);
    }

    private void switchDefinitionInternal(TVK_UserInfo newUserInfo,
                                          TVK_PlayerVideoInfo newPlayerVideoInfo, String newDefinition, boolean forceRefreshCGI) {
        // A definition switch needs a running session. VOD also needs the loaded VideoInfo to pick
        // from.
        if (mgrState == PlayerMgrState.STATE_IDLE) {
            throw new IllegalStateException("state error, player not running");
        }
        if (playerVideoInfo == null || (videoInfo == null && (1 != newPlayerVideoInfo.getPlayType() ))) {
            throw new IllegalStateException("state error, none definition to choose");
        }
        Logger.log("MediaPlayerManager.java", 0, 40, logTag, "switchDefinition, switch to: " + newDefinition + ", isForce: " + forceRefreshCGI + ", use_new: " + MediaPlayerConfig.PlayerConfig.is_use_new_def_switch);
        if (listener != null && (1 != newPlayerVideoInfo.getPlayType())) {
            HashMap dataMap = new HashMap();
            dataMap.put("pstime", getCurrentPosition2() / 1000);
            dataMap.put("auto", 1);
            dispatchEvent(800, 0, 0, "", dataMap);
        }
        currentVid = newDefinition;
        boolean needleessToSwith;
        if ((player != null) && (player.getPlayerType() == 3) && (!TextUtils.isEmpty(currentVid)) && (currentVid.equals("fhd"))) {
            needleessToSwith = false;
        } else {
            needleessToSwith = true;
        }
        // This is the seamless path: the proxy gets a new task while the current player keeps
        // running. Live play, a forced CGI refresh, dlType values other than 3 or 8, other player
        // types, and "fhd" on player type 3 all take the full stop and reopen path below.
        if (MediaPlayerConfig.PlayerConfig.is_use_new_def_switch && (1 != newPlayerVideoInfo.getPlayType()) &&
                (videoInfo.getDlType() == 3
                        || videoInfo.getDlType() == 8)
                && !forceRefreshCGI && needleessToSwith
                && (player != null) && (player.getPlayerType() == 3 || player.getPlayerType() == 2)) {
            int playerType = PlayerUtils.getPlayerType(context, playerVideoInfo, currentVid);
            int unicomFlag = 0;
            if (null != playerVideoInfo.getConfigMap() && null != playerVideoInfo.getConfigMap().get("usecacheflag")) {
                try {
                    // A missing or non-numeric "usecacheflag" leaves unicomFlag at 0. The parse
                    // error is only logged.
                    unicomFlag = Integer.valueOf((String) playerVideoInfo.getConfigMap().get("usecacheflag"));
                } catch (Exception e) {
                    Logger.logException(logTag, e);
                }
            }

            // The old proxy task is stopped only when it differs from playId2 and was actually
            // started. Otherwise the seamless switch would stop a task that is still in use.
            if (playId != playId2 && playId != -1) {
                Logger.log("MediaPlayerManager.java", 0, 40, logTag, "switchDefinition, stop old proxy, vodPlayerID: " + playId);
                playManager.stopPlay(playId);
            }
            //播放开始时间
            playerVideoInfo.addConfigMap("play_start_time", String.valueOf(getCurrentPosition2() / 1000));
            if (listener != null) {
                listener.notifyCareEvent(this, 46, 1);
                int dltype = 0;
                if (videoInfo.getDlType() == 8) {
                    dltype = 1;
                }
                listener.notifyCareEvent(this, 48, dltype);
            }
            playerFlags = configHevc(playerVideoInfo, currentVid, forceH264);
            forceH264 = false;

            if ((player != null) && ((player.getPlayerType() == 2
                    && (NetworkUtil.getDefinitionLevel(currentVid) > CodecCapability.getMaxDefinitionLevel()))
                    || (player.getPlayerType() == 3 && NetworkUtil.getDefinitionLevel(currentVid) > NetworkUtil.getMaxSelfPlayerDefinitionLevel()))) {
                // -1 replaces the HEVC flags when the requested definition is above what the
                // decoder (type 2) or the self player (type 3) supports. "hevclv" is removed to
                // match.
                playerFlags = -1;
                if (playerVideoInfo.getExtraParams() != null && playerVideoInfo.getExtraParams().containsKey("hevclv")) {
                    playerVideoInfo.getExtraParams().remove("hevclv");
                }
            }
            if (qualityReport != null) {
                qualityReport.setDefinitionSwitched(true);
            }
            try {
                playId = playManager.startOnlineOrOfflinePlay(context, playerType, playerVideoInfo.getVid(),
                        playerVideoInfo.getCid(), currentVid, playerVideoInfo.getPlayFlag(), playerVideoInfo.getPlayKey(), unicomFlag, playerCore, playerVideoInfo.getProxyParams(), playerVideoInfo.getExtraParams());
                Logger.log("MediaPlayerManager.java", 0, 40, logTag, "switchDefinition seamless, new vodPlayerID: " + playId + ", dltype: " + videoInfo.getDlType());
            } catch (Throwable throwable) {
                Logger.logException(logTag, throwable);
            }
        } else {
            long position = getCurrentPosition2();
            // Play types 8 and 1 always reopen from 0 instead of the current position.
            if (newPlayerVideoInfo != null && ((8 == newPlayerVideoInfo.getPlayType())
                    || (1 == newPlayerVideoInfo.getPlayType()))) {
                position = 0;
            }
            if (listener != null) {
                listener.notifyCareEvent(this, 46, 0);
            }
            // These fields are copied before pause/stopWithSwitch and written back afterwards, so
            // the reopened player keeps the speed, codec choice, plugins, ad lists and states of
            // the session being replaced.
            long endPos = this.endPos;
            float playbackSpeed = this.playbackSpeed;
            Context context = this.context;
            boolean forceH264 = this.forceH264;
            IPlayerBase.PlayerState playerState2 = this.playerState2;
            PlayerMgrState playerMgrState = this.playerState;

            PlayerEventListener logoPlugin = this.logoPlugin;
            PlayerEventListener adPlugin2 = this.adPlugin2;

            List<AdBreakItem> midAdList = this.midAdBreakList;
            List<AdBreakItem> ivbAdList = this.ivbAdList;

            pause();
            stopWithSwitch(true);

            this.midAdBreakList = midAdList;
            this.ivbAdList = ivbAdList;
            // The reopen is flagged to auto play, and the first frame counts as already reported.
            autoPlayFlag = true;
            hasReportedFirstFrame = true;
            this.playbackSpeed = playbackSpeed;

            this.forceH264 = forceH264;

            this.logoPlugin = logoPlugin;
            this.adPlugin2 = adPlugin2;
            if (pluginManager != null && this.logoPlugin != null) {
                pluginManager.addPlugin(this.logoPlugin);
            }
            if (pluginManager != null && this.adPlugin2 != null) {
                pluginManager.addPlugin(this.adPlugin2);
            }


            this.playerState2 = playerState2;
            this.playerState = playerMgrState;
            openMediaPlayer(context, newUserInfo, newPlayerVideoInfo, newDefinition, position, endPos);
        }
    }

    private void switchDefinitionInner(String definition, long position) {
        Logger.log("MediaPlayerManager.java", 0, 40, logTag, "switchDefinitionInner, switch to: " + definition + " ,position = " + position);

        Context context = this.context;
        TVK_UserInfo userInfo = this.userInfo;
        TVK_PlayerVideoInfo playerVideoInfo = this.playerVideoInfo;
        // "defnsrc" is set to 10 only when the definition really changes. The old value is removed
        // first, so only one entry remains.
        if (playerVideoInfo != null && !TextUtils.isEmpty(definition) && !definition.equals(currentVid)) {
            if (playerVideoInfo.getExtraParams() != null && playerVideoInfo.getExtraParams().containsKey("defnsrc")) {
                playerVideoInfo.getExtraParams().remove("defnsrc");
            }
            playerVideoInfo.addExtraParam("defnsrc", String.valueOf(10));
        }
        // User info is refreshed from the provider when one is set. A null result keeps the
        // previous user info.
        if (userInfoProvider != null) {
            this.userInfo = userInfoProvider.getUserInfo(this);
            if (this.userInfo != null)
                userInfo = this.userInfo;
        }
        if (listener != null) {
            listener.notifyCareEvent(this, 40, currentVid);
            listener.notifyCareEvent(this, 21, null);
            HashMap dataMap = new HashMap();
            dataMap.put("pstime", getCurrentPosition2() / 1000);
            dataMap.put("auto", 0);
            dataMap.put("isforceh264", String.valueOf(forceH264));
            dispatchEvent(800, 0, 0, "", dataMap);
        }
        // A negative position means "resume from the current position". Play types 8 and 1 still
        // start at 0.
        long position1 = position < 0 ? getCurrentPosition2() : position;
        if (playerVideoInfo != null && ((8 == playerVideoInfo.getPlayType())
                || (1 == playerVideoInfo.getPlayType()))) {
            position1 = 0;
        }
        qualityReport.setCdnServerIp(String.valueOf("#"));
        qualityReport.setCdnClientIp(String.valueOf("#"));
        long endPos = this.endPos;
        ArrayList<Integer> bufferedList = this.bufferedPositions;
        boolean forceH264 = this.forceH264;
        IPlayerBase.PlayerState playerState2 = this.playerState2;
        PlayerMgrState playerMgrState = this.playerState;
        pause();
        stopWithSwitch(true);
        this.bufferedPositions = bufferedList;
        // isCanceled is set and isOpening cleared before reopening, so openMediaPlayer is not
        // blocked by the open that is being replaced.
        isCanceled = true;
        isOpening = false;
        this.forceH264 = forceH264;
        this.playerState2 = playerState2;
        this.playerState = playerMgrState;
        openMediaPlayer(context, userInfo, playerVideoInfo, definition, position1, endPos);
    }

    private void switchToAac(long curPos) {

        Logger.log("MediaPlayerManager.java", 0, 40, logTag, "switchToAac, position: " + curPos);

        Context context = this.context;
        TVK_UserInfo userInfo = this.userInfo;
        TVK_PlayerVideoInfo playerVideoInfo = this.playerVideoInfo;
        long endPos = this.endPos;
        String currentVid = this.currentVid;
        IPlayerBase.PlayerState playerState2 = this.playerState2;
        PlayerMgrState playerMgrState = this.playerState;
        pause();
        stopWithSwitch(true);
        this.playerState2 = playerState2;
        this.playerState = playerMgrState;
        // Marks the reopen as an audio switch. It keeps the current definition and position and
        // restores the state saved before the stop.
        isAacSwitch = true;
        isOpening = false;
        openMediaPlayer(context, userInfo, playerVideoInfo, currentVid, curPos, endPos);
    }

    @Override
    public void attachView() throws IllegalAccessException {
        if (!UIconfig.hasUI()) {
            throw new IllegalStateException("can not attach view! please contact SDK provider for a new jar with UI.");
        }
        // Views can be attached only before a play is opened. The ad plugin is created at most
        // once per manager.
        if (mgrState != PlayerMgrState.STATE_IDLE) {
            throw new IllegalAccessException("state error! please check before openMediaPlayer or openMediaPlayerByUrl.");
        }

        if (pluginManager != null && adPlugin == null) {
            adPlugin = AdViewPluginFactory.create(this.context, (ViewGroup) playerView);
            if (adPlugin != null) {
                pluginManager.addPlugin(adPlugin);
            }
        }
        dispatchEvent(5107, 0, 0, "", this);
        if (this.eventCallback != null) {
            dispatchEvent(5103, 0, 0, "", this.eventCallback);
        }

    }


    public void setFrameListener(FrameListener listener) {
        this.frameListener = listener;
    }

    public void onVideoFrameOut(byte[] rgb, int w, int h) {
        try {
            if ((videoWidth != w) || videoHeight != h) {
                Logger.log("MediaPlayerManager.java", 0, 40, logTag, "onVideoFrameOut, width or height invalid, width: " + w + ", height: " + h + ", lastWidth: " + videoWidth + ", lastHeight: " + videoHeight + ", len: " + rgb.length);
            }
            // The post-increment makes this log only for the first frame after frameCount was 0.
            if (frameCount++ == 0) {
                Logger.log("MediaPlayerManager.java", 0, 40, logTag, "onVideoFrameOut, the first frame, width: " + w + ", height: " + h + ", lastWidth: " + videoWidth + ", lastHeight: " + videoHeight + ", len: " + rgb.length);
            }
        } catch (Exception e) {
            Logger.logException(logTag, e);
        }
    }

    public void setSpeed(float speed) {
        playbackSpeed = speed;
        if (player != null) {
            player.setPlaySpeedRatio(speed);
        }
        qualityReport.setSpeedRatio(speed);
        Map<String, Object> map = new HashMap();
        map.put("scene_type", 2);
        map.put("speed_ratio", String.valueOf(speed));
        dispatchEvent(4000, 0, 0, "", map);

        if (FactoryManager.getPlayManager() != null) {
            FactoryManager.getPlayManager().setPlayInfo(playerType, "play_speed", String.valueOf(speed));
        }
    }

    private void collectPlayInfo(IPlayManager iPlayManager, int playId, HashMap<String, Object> dataMap) {
        String str;
        int numValue;
        if (iPlayManager != null) {
            dataMap.put("speed", iPlayManager.getAppCurrentSpeed());
            // 生产cdn ip
            str = iPlayManager.getPlayInfo(playId, "play_cdn_clientIp");
            if (!TextUtils.isEmpty(str)) {
                dataMap.put("cdnuip", str);
            }
            str = iPlayManager.getPlayInfo(playId, "play_cdn_serverIp");
            if (!TextUtils.isEmpty(str)) {
                dataMap.put("cdnip", str);
            }
            //p2p值 1代表是P2P，0代表不是P2P。没有设置这个信息，默认返回-1
            str = iPlayManager.getPlayInfo(playId, "play_switch_p2p");
            numValue = NumberParser.parseInt(str, -1);
            // Only 0 and 1 are reported as they are. -1 (unset or unparsable) and any other value
            // are reported as 0.
            if (numValue != 1 && numValue != 0) {
                dataMap.put("p2p", 0);
            } else {
                dataMap.put("p2p", numValue);
            }
        }
    }

    private void reportPlayInfo(ListenerManager listenerManager, IPlayManager iPlayManager, int playId, int event, HashMap<String, Object> dataMap) {
        collectPlayInfo(iPlayManager, playId, dataMap);
        dispatchEvent(event, 0, 0, "", dataMap);
    }


    /**
     * Plugin exceptions are logged and not rethrown, so one failing plugin cannot abort the
     * playback call that raised the event.
     */
    private void dispatchEvent(int what, int arg1, int arg2, String msg, Object obj) {
        try {
            if (pluginManager != null) {
                pluginManager.onEvent(what, arg1, arg2, msg, obj);
            }
        } catch (Exception e) {
            Logger.logException(logTag, e);
        }
    }



    static class NetworkChangeReceiver extends BroadcastReceiver {
        /**
         * The weak reference keeps the registered receiver from holding the manager in memory.
         * Once the manager is collected, only the network refresh runs.
         */
        private WeakReference<MediaPlayerManager> managerRef;

        public NetworkChangeReceiver(MediaPlayerManager manager) {
            managerRef = new WeakReference<MediaPlayerManager>(manager);
        }

        @Override
        public void onReceive(final Context context, Intent intent) {
            // do update in background thread
            ExecutorHolder.executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        NetworkUtil.refreshNetworkType(context);
                    } catch (Exception e) {
                    }

                    Logger.log("MediaPlayerManager.java", 0, 40, "mediaplayermgr", "Network type change.");
                    NetworkUtil.updateNetworkInfo(context);
                }
            });

            // This runs on the receiver thread right away, so it is not ordered after the
            // background network refresh.
            MediaPlayerManager manager = managerRef.get();
            if (manager != null) {
                manager.onNetworkSwitch(context);
            }
        }
    }

    /**
     * An inner class: an instance can only be created through an enclosing manager.
     */
    public class InternException extends RuntimeException {
        private int errorCode = 0;
        private String errorMessage;

        public InternException(int errorCode, String errorMessage) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getErrorMessage() {
            return errorMessage;
        }
    }

    class PositionInfo {
        int first;
        int second;
        int third;
    }

    public enum PlayerMgrState {
        STATE_IDLE,
        STATE_CGIING,
        STATE_CGIED,
        STATE_PREPARING,
        STATE_PREPARED,
        STATE_RUNNING,
        STATE_COMPLETE,
        STATE_ERROR,
        STATE_STOPPED_CAN_CONTINUE,
    }

    public enum VideoAdState {
        AD_STATE_NONE,
        AD_STATE_CGIING,
        AD_STATE_PREPARING,
        AD_STATE_PREPARED,
        AD_STATE_PLAYING,
        AD_STATE_DONE
    }



}
