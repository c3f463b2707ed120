package com.tencent.moka.mediaplayer.logic;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.moka.mediaplayer.api.MediaPlayerApi;
import com.tencent.moka.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.moka.mediaplayer.api.TVK_UserInfo;
import com.tencent.moka.mediaplayer.config.MediaPlayerConfig;
import com.tencent.moka.mediaplayer.config.TencentVideo;
import com.tencent.moka.mediaplayer.core.PlayerInit;
import com.tencent.moka.mediaplayer.frame.FrameSource;
import com.tencent.moka.mediaplayer.proxy.CacheManager;
import com.tencent.moka.mediaplayer.util.ExecutorHolder;
import com.tencent.moka.mediaplayer.util.Logger;
import com.tencent.moka.mediaplayer.util.NetworkUtil;
import com.tencent.moka.mediaplayer.util.NumberParser;
import com.tencent.moka.mediaplayer.util.UrlUtil;
import com.tencent.moka.mediaplayer.videoad.AdLoader;
import com.tencent.moka.mediaplayer.videoad.PreAdPlayer;
import com.tencent.moka.mediaplayer.view.VideoRenderer;
import com.tencent.moka.mediaplayer.wrapper.AuthChecker;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Opens are synchronized and accepted only in STATE_IDLE. Info requests and ad timeouts run on the
 * handler's own thread.
 */
@SuppressLint("HandlerLeak")
public class MediaPlayerManager implements MediaPlayerApi {
    private String logTag = "MediaPlayerMgr";

    private PreAdPlayer adController;
    private AdLoader adLoader2;
    private VideoRenderer playerView;
    private PlayerHandler handler;
    private HandlerThread handlerThread = null;
    private int retryCount = 0;
    private FrameSource statsReporter;

    private IPlayManager playManager = null;

    private Context context = null;
    private TVK_PlayerVideoInfo playerVideoInfo = null;
    private TVK_UserInfo userInfo = null;
    private long savedPosition = 0;
    private long endPos = 0;
    private String currentVid = "";
    private boolean autoPlayFlag = false;
    private boolean isCanceled = false;

    private ListenerManager listener;
    private PlayerMgrState mgrState = PlayerMgrState.STATE_IDLE;
    private VideoAdState adState = VideoAdState.AD_STATE_NONE;
    private VideoAdState postAdState = VideoAdState.AD_STATE_NONE;
    private VideoAdState midAdState = VideoAdState.AD_STATE_NONE;
    private boolean isAdDownloadDone = false;
    private boolean isPreparedDownload = false;
    private PlayerMgrState previousState;
    private String playUrl = null;
    private String[] backupUrls = null;
    private String captureImageUrl = null;
    private boolean hasConfig = false;
    private Map<String, String> extraParams = null;
    private int definition = -1;
    private long lastPlayStartTime = 0;
    PositionInfo positionInfo;


    class PositionInfo {
        int start;
        int end;
        int duration;
    }

    /**
     * A vid open moves IDLE to CGIING. A URL open moves IDLE through PREPARING to CGIED. Only IDLE
     * accepts a new open.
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
        STATE_STOPPED_CAN_CONTINUE,
    }

    /**
     * Pre, mid and post ads each track their own state. Every open resets all three to
     * AD_STATE_NONE.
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
     * open a media player by vid
     *
     * @param context      activity
     * @param userinfo     user param package
     * @param playInfo     player param package
     * @param vid          vid
     * @param startPostion play start position
     * @param endPostion   play end position
     */
    @Override
    public synchronized void openMediaPlayer(Context context, final TVK_UserInfo userinfo, final TVK_PlayerVideoInfo playInfo, final String vid, long startPostion, long endPostion) {
        // The authorization check comes before the state check, so an unauthorized caller always
        // gets 105, even while a playback is active.
        if (!AuthChecker.isAuthorized()) {
            Logger.log("MediaPlayerManager.java", 0, 10, logTag, "OpenMediaPlayer fail, because unAuthorized or authorized failed!");
            notifyError(123, 105, 0, 0, "", null);
            return;
        }
        // Only an idle manager accepts a new open. A second open without a reset reports error 102
        // and changes nothing.
        if (mgrState != PlayerMgrState.STATE_IDLE) {
            Logger.log("MediaPlayerManager.java", 0, 10, logTag, "OpenMediaPlayer, state error: " + mgrState);
            notifyError(123, 102, 0, 0, "", null);
            return;
        }

        final String lastDef;
        // The application context is kept so the manager does not hold an activity. A null
        // argument keeps the previous context, and isValidInput below checks that stored value.
        if (context != null) {
            this.context = context.getApplicationContext();
        }

        lastPlayStartTime = System.currentTimeMillis();
        if (playInfo != null) {
            // Stream types 10 and 11 are rewritten to 2 and 1 before the request, and definition
            // keeps the caller's value. For example, 10 gives definition 10 and stream type 2. Any
            // other type, or a null playInfo, resets definition to -1.
            if (playInfo.getStreamType() == 10) {
                definition = 10;
                playInfo.setStreamType(2);
            } else if (playInfo.getStreamType() == 11) {
                definition = 11;
                playInfo.setStreamType(1);
            } else {
                definition = -1;
            }
        } else {
            definition = -1;
        }
        // Only stream type 1 moves "playbacktime" from the config map to the param map. Because of
        // the remap above, this includes a caller's type 11. Any old param entry is removed first,
        // so the config value wins. Values longer than 10 characters are taken as milliseconds and
        // turned into seconds, e.g. "12345678901234" becomes "12345678901". A non-numeric value of
        // that length makes Long.parseLong throw out of this method.
        if (playInfo != null && playInfo.getStreamType() == 1
                && playInfo.getConfigMap() != null && playInfo.getConfigMap().containsKey("playbacktime")) {
            if (playInfo.getParamMap() != null && playInfo.getParamMap().containsKey("playbacktime")) {
                playInfo.getParamMap().remove("playbacktime");
            }
            String pTimeStr = playInfo.getConfigMap().get("playbacktime");
            if (pTimeStr.length() > 10) {
                pTimeStr = String.valueOf(Long.parseLong(pTimeStr) / 1000);
            }
            Logger.log("MediaPlayerManager.java", 0, 20, logTag, "configmap playbacktime ==" + pTimeStr);
            playInfo.putParam("playbacktime", pTimeStr);
            playInfo.getConfigMap().remove("playbacktime");
        }
        // The handler must exist before the request is posted at the end of this method.
        initHandlerThread();

        if (userinfo != null) {
            extraParams = userinfo.getExtraParams();
        }

        // Validation runs on this.context, not the argument, so a null context passes only if an
        // earlier open stored one.
        if (!isValidInput(this.context, playInfo, vid, startPostion)) {
            Logger.log("MediaPlayerManager.java", 0, 10, logTag, "OpenMediaPlayer fail, because param is invalid!");
            notifyError(123, 101, 0, 0, "", null);
            return;
        }

        final TVK_UserInfo info;
        if (userinfo == null) {
            info = new TVK_UserInfo();
        } else {
            info = userinfo;
        }

        // Negative start and end positions are clamped to 0.
        this.savedPosition = (startPostion > 0) ? startPostion : 0;
        this.endPos = (endPostion > 0) ? endPostion : 0;
        this.playerVideoInfo = playInfo;
        this.userInfo = info;
        // The session is built before the vid is resolved. When autoPlayFlag or isCanceled is set,
        // the session id event carries null, but the id is still returned for checkPlayReady.
        final String sessionId = buildSession(autoPlayFlag || isCanceled, startPostion, userInfo, playerVideoInfo);
        lastDef = currentVid = PlayerUtils.resolveVid(this.context, playInfo, vid);
        this.isAdDownloadDone = false;
        this.isPreparedDownload = false;
        this.previousState = PlayerMgrState.STATE_IDLE;

        // Config parsing runs on the shared executor so it does not delay the open. The runnable
        // reads the field again, since playerVideoInfo may be replaced by a later open before it
        // runs.
        if (playerVideoInfo != null && playerVideoInfo.getConfigMap() != null
                && playerVideoInfo.getConfigMap().containsKey("playerconfig")) {
            ExecutorHolder.executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (playerVideoInfo != null && playerVideoInfo.getConfigMap() != null
                            && playerVideoInfo.getConfigMap().containsKey("playerconfig")) {
                        try {
                            JSONObject configJson = new JSONObject(playerVideoInfo.getConfigMap().get("playerconfig"));
                            MediaPlayerConfig.parseConfig(configJson);
                        } catch (Throwable e) {
                            Logger.log("MediaPlayerManager.java", 0, 10, logTag, "OpenMediaPlayer, configJson Exception = " + e.toString());
                        }
                    }
                }
            });

        }
        extraParams = null;
        if (!autoPlayFlag && isCanceled && hasConfig) {
            autoPlayFlag = true;
        }

        if (playerView != null) {
            playerView.setPlayerEventListener(surfaceCallback);
            //keep last frame
            if (playerVideoInfo.getConfigMap() != null
                    && !TextUtils.isEmpty(playerVideoInfo.getConfigMap().get("keep_last_frame"))
                    && playerVideoInfo.getConfigMap().get("keep_last_frame").equalsIgnoreCase("true")) {
                // setRenderEnabled is applied on the main thread. It is posted there when the
                // caller is elsewhere, and playerView is checked again because it may be cleared
                // before the post runs.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    ExecutorHolder.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (playerView != null) {
                                playerView.setRenderEnabled(true);
                            }
                        }
                    });
                } else {
                    if (playerView != null) {
                        playerView.setRenderEnabled(true);
                    }
                }
            }
        }

        // The cache key falls back to the vid, so lookups keyed by getCacheKey, such as the
        // offline ad timeout, always have a key.
        if (TextUtils.isEmpty(playerVideoInfo.getCacheKey())) {
            playerVideoInfo.setCacheKey(playerVideoInfo.getVid());
        }

        if (playerVideoInfo.getConfigMap() != null) {
            ExecutorHolder.executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (playerVideoInfo != null && playerVideoInfo.getConfigMap() != null) {
                        if (playerVideoInfo.getConfigMap().containsKey("playerconfig")) {
                            try {
                                JSONObject configJson = new JSONObject(playerVideoInfo.getConfigMap().get("playerconfig"));
                                MediaPlayerConfig.parseConfig(configJson);

                            } catch (Throwable e) {
                                Logger.log("MediaPlayerManager.java", 0, 10, logTag, "OpenMediaPlayer, configJson Exception = " + e.toString());
                            }
                        }
                        if (playerVideoInfo.getConfigMap().containsKey("adconfig")) {
                            try {
                                MediaPlayerConfig.parseConfig(playerVideoInfo.getConfigMap().get("adconfig"));
                            } catch (Throwable e) {
                                Logger.log("MediaPlayerManager.java", 0, 10, logTag, "OpenMediaPlayer, configJson Exception = " + e.toString());
                            }
                        }
                    }
                }
            });
        }
        PlayerInit.init(this.context);

        reportPlayStart(userInfo, playerVideoInfo, currentVid, savedPosition, savedPosition);

        this.adState = VideoAdState.AD_STATE_NONE;
        this.midAdState = VideoAdState.AD_STATE_NONE;
        this.postAdState = VideoAdState.AD_STATE_NONE;

        // Set before the request is posted. The posted runnable relies on this value to decide
        // whether to proceed.
        mgrState = PlayerMgrState.STATE_CGIING;

        dispatchEvent(5, 0, 0, currentVid, null);
        Logger.log("MediaPlayerManager.java", 0, 40, logTag, "OpenMediaPlayer, vid: " + playerVideoInfo.getVid()
                + " lastDef: " + lastDef + " startpos: " + startPostion + " endpos: " + endPostion + " vip: " + info.isVip()
                + ", drm: " + playerVideoInfo.getDrmType() + ", upc: " + TencentVideo.upc
                + ", uin: " + userInfo.getUin());

        //getplayinfo
        handler.post(new Runnable() {
            @Override
            public void run() {
                // State was set to STATE_CGIING just before this was posted. If anything changed
                // it in between, the request is dropped instead of starting playback on a reset
                // manager.
                if (mgrState != PlayerMgrState.STATE_CGIING) {
                    Logger.log("MediaPlayerManager.java", 0, 40, logTag, "OpenMediaPlayer Error, state: " + mgrState);
                    return;
                }

                // The state drops back to STATE_IDLE before the cached-file path is opened,
                // because openUrlWithInfo rejects any open that does not start from STATE_IDLE.
                if (MediaPlayerConfig.PlayerConfig.is_shouq) {
                    String cachePath = CacheManager.getLocalCachePath(MediaPlayerManager.this.context, playerVideoInfo, currentVid);
                    if (!TextUtils.isEmpty(cachePath)) {
                        mgrState = PlayerMgrState.STATE_IDLE;
                        openUrlWithInfo(MediaPlayerManager.this.context, cachePath, savedPosition, endPos, userInfo, playerVideoInfo);
                        return;
                    }
                }

                // Playback starts only when checkPlayReady accepts this session.
                boolean nextFlag = checkPlayReady(sessionId);
                if (nextFlag) {
                    startPlayback();
                }

            }
        });


    }

    /**
     * open network url
     *
     * @param context  activity
     * @param url      url
     * @param startPos start play postion
     * @param endPos   end play postion
     */
    @Override
    public void openUrl(Context context, String url, long startPos, long endPos) {
        openUrlWithInfo(context, url, startPos, endPos, null, null);
    }

    public void openUrlWithInfo(Context context, String url, long startPos, long endPos, final TVK_UserInfo userinfo, final TVK_PlayerVideoInfo playInfo) {
        openMediaPlayerByUrl(context, url, startPos, endPos, null, userinfo, playInfo);
    }

    public synchronized void openMediaPlayerByUrl(final Context context, final String url, long startPos, long endPos,
                                                  Map<String, String> params, final TVK_UserInfo userinfo, final TVK_PlayerVideoInfo playInfo) {
        if (!AuthChecker.isAuthorized()) {
            Logger.log("MediaPlayerManager.java", 0, 10, logTag, "OpenMediaPlayerByUrl fail, because unAuthorized or authorized failed!");
            notifyError(123, 105, 0, 0, "", null);
            return;
        }
        if (mgrState != PlayerMgrState.STATE_IDLE) {
            Logger.log("MediaPlayerManager.java", 0, 10, logTag, "OpenMediaPlayerByUrl, state error: " + mgrState);
            notifyError(123, 102, 0, 0, "", null);
            return;
        }
        if (TextUtils.isEmpty(url)) {
            Logger.log("MediaPlayerManager.java", 0, 10, logTag, "OpenMediaPlayerByUrl fail, because param is invalid!");
            notifyError(123, 101, 0, 0, "", null);
            return;
        }
        initHandlerThread();
        this.context = context.getApplicationContext();
        this.extraParams = params;

        if (playerView != null) {
            playerView.setPlayerEventListener(surfaceCallback);
        }
        this.userInfo = userinfo;
        if (this.userInfo == null) {
            this.userInfo = new TVK_UserInfo();
        }
        this.playerVideoInfo = playInfo;
        if (this.playerVideoInfo == null) {
            this.playerVideoInfo = new TVK_PlayerVideoInfo();
        }

        // Stream type 1 is kept as given. Otherwise the URL picks the type: 5 for a local URL, 4
        // for a remote one.
        if (this.playerVideoInfo.getStreamType() != 1) {
            if (UrlUtil.isLocalUrl(url)) {
                this.playerVideoInfo.setStreamType(5);
            } else {
                this.playerVideoInfo.setStreamType(4);
            }
        }
        PlayerInit.init(this.context);

        reportChannelPlay(userInfo, playerVideoInfo, url, startPos, endPos);

        dispatchEvent(5, 0, 0, "", null);

        reportChannelPlay(userInfo, playerVideoInfo, url, startPos, endPos);
        this.adState = VideoAdState.AD_STATE_NONE;
        this.midAdState = VideoAdState.AD_STATE_NONE;
        this.postAdState = VideoAdState.AD_STATE_NONE;
        this.mgrState = PlayerMgrState.STATE_PREPARING;

        this.playUrl = url;
        this.backupUrls = null;
        this.captureImageUrl = url;
        this.savedPosition = startPos;
        this.endPos = endPos;

        Logger.log("MediaPlayerManager.java", 0, 40, logTag, "OpenMediaPlayerByUrl, url: " + url + " startpos: " + startPos);
        // The URL path makes no info request, so the state moves straight on to STATE_CGIED. The
        // delayed ad check below tests for that state.
        mgrState = PlayerMgrState.STATE_CGIED;
        // With no ad pending, or the ad finished, the video starts at once. Otherwise it waits up
        // to the offline ad timeout.
        if (adState == VideoAdState.AD_STATE_NONE || adState == VideoAdState.AD_STATE_DONE) {
            if (listener != null) {
                listener.dispatchError(MediaPlayerManager.this);
            }

            playVideoWithUrl();
        } else {
            // The config value is in seconds, so 5 gives 5000 ms. When it expires, the video plays
            // only if the state is still STATE_CGIED and the ad has not reached preparing or
            // playing.
            int timeout = MediaPlayerConfig.getOfflineConfig(playerVideoInfo.getCacheKey()).offline_get_ad_timeout * 1000;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (mgrState == PlayerMgrState.STATE_CGIED
                            && (VideoAdState.AD_STATE_CGIING == adState
                            || VideoAdState.AD_STATE_DONE == adState
                            || VideoAdState.AD_STATE_NONE == adState)) {
                        Logger.log("MediaPlayerManager.java", 0, 40, logTag, "OpenMediaPlayerByUrl, ad timeout, need play video");
                        if (listener != null) {
                            listener.dispatchError(MediaPlayerManager.this);
                        }

                        playVideoWithUrl();

                    } else if (adState == VideoAdState.AD_STATE_PLAYING) {

                    } else if (adState == VideoAdState.AD_STATE_PREPARING) {

                    } else if (adState == VideoAdState.AD_STATE_PREPARED) {

                    }

                    return;
                }
            }, timeout);
        }

        startStatTimer();
    }

    /**
     * init send thread
     */
    private void initHandlerThread() {
        // The thread is created once and reused by every later open.
        if (handlerThread == null) {
            try {
                handlerThread = new HandlerThread("TVK_MediaPlayerMgr");
                handlerThread.start();
                handler = new PlayerHandler(handlerThread.getLooper());
            } catch (Throwable e) {
                Logger.log(logTag, e);
                try {
                    Looper looper = Looper.myLooper();
                    Looper.prepare();
                    handler = new PlayerHandler(looper);
                    Looper.loop();
                } catch (Throwable err) {
                    Logger.log(logTag, err);
                    // As a last resort, handler work runs on the main looper, which shares the UI
                    // thread.
                    handler = new PlayerHandler(Looper.getMainLooper());
                }
            }
        }
    }

    @Override
    public void setXYAxis(int xyAxis) {
        if (playerView != null) {
            playerView.setXYaxis(xyAxis);
        }
        dispatchEvent(3001, xyAxis, 0, "", null);
    }

    /**
     * With reset set, this only removes "hevclv" and returns 0. Otherwise any positive
     * "sysplayer_hevc_cap" becomes a default level of 28, which is passed to getHevcLevel. A
     * positive global hevclv overrides the level that is sent, but the return value is always
     * getHevcLevel's result. A result of 0 or less removes "hevclv".
     */
    private int configHevc(TVK_PlayerVideoInfo playInfo, String vid, boolean reset) {
        int getvinfoHevclv = 0;
        if (reset) {
            //重置hevc
            if (playInfo.getParamMap() != null && playInfo.getParamMap().containsKey("hevclv")) {
                playInfo.getParamMap().remove("hevclv");
            }
        } else {
            int defaultHevclv = 0;
            if (playInfo.getConfigMap() != null && playInfo.getConfigMap().containsKey("sysplayer_hevc_cap")
                    && !TextUtils.isEmpty(playInfo.getConfigMap().get("sysplayer_hevc_cap"))) {
                defaultHevclv = NumberParser.parse(playInfo.getConfigMap().get("sysplayer_hevc_cap"), 0);
            }
            if (defaultHevclv > 0) {
                defaultHevclv = 28;
            }
            getvinfoHevclv = NetworkUtil.getHevcLevel(vid, defaultHevclv);
            if (getvinfoHevclv > 0) {
                if (MediaPlayerConfig.PlayerConfig.hevclv > 0) {
                    playInfo.putParam("hevclv", String.valueOf(MediaPlayerConfig.PlayerConfig.hevclv));
                } else {
                    playInfo.putParam("hevclv", String.valueOf(getvinfoHevclv));
                }
                Logger.log("", 0, 40, logTag, "[## hevc request], getvinfoHevclv: " + getvinfoHevclv);
            } else {
                if (playInfo.getParamMap() != null && playInfo.getParamMap().containsKey("hevclv")) {
                    playInfo.getParamMap().remove("hevclv");
                }
                Logger.log("", 0, 40, logTag, "[## hevc request], getvinfoHevclv: no take");
            }
        }
        return getvinfoHevclv;
    }

    /**
     * The "incver" param is the last dot-separated part of the OS version, e.g. "9.1.2" gives "2",
     * and a version with no dot is sent whole. Failures are logged, so params added before the
     * failure stay.
     */
    private void addPlayerParams(TVK_PlayerVideoInfo playInfo) {
        if (MediaPlayerConfig.PlayerConfig.is_only_audio_support) {
            playInfo.putParam("spaudio", String.valueOf(1));
        }
        if (playInfo.getStreamType() != 1) {
            playInfo.putParam("spwm", String.valueOf(2));
            try {
                String osVersion = PlayerUtils.getOsVersion();
                if (!TextUtils.isEmpty(osVersion)) {
                    String[] vs = osVersion.split("[.]");
                    if (vs != null && vs.length > 0) {
                        playInfo.putParam("incver", vs[vs.length - 1]);
                    }
                }
            } catch (Exception e) {
                Logger.log("MediaPlayerManager.java", 0, 10, logTag, e.toString());
            }
        }
    }

    /**
     * Events go out in a fixed order: session id (15), video info (12), user info (11), then the
     * skip action (4001). The detail-page timestamp is forwarded only when not offline and only
     * when it parses to a positive long.
     */
    private final String buildSession(boolean offline, long startPos, TVK_UserInfo info, TVK_PlayerVideoInfo player) {
        String sessionId = UUID.randomUUID().toString() + "_" + PlayerUtils.getSessionSuffix();
        dispatchEvent(15, 0, 0, "", offline ? null : sessionId);    // set session id
        dispatchEvent(12, 0, 0, "", player);
        dispatchEvent(11, 0, 0, "", info);
        HashMap<String, Object> action = new HashMap<>();
        action.put("skip_start_pos", startPos);
        action.put("action_type", 1);
        dispatchEvent(4001, 0, 0, "", action);
        if (!offline && player.getConfigMap() != null) {
            String timestamp = player.getConfigMap().get("enter_detail_page_timestamp");
            if (!TextUtils.isEmpty(timestamp)) {
                if (NumberParser.parse(timestamp, 0L) > 0L) {
                    dispatchEvent(10, 0, 0, "", Long.valueOf(timestamp));
                }
            }
        }
        return sessionId;
    }

    /**
     * network receiver
     */
    static class NetworkChangeReceiver extends BroadcastReceiver {
        private WeakReference<MediaPlayerManager> managerRef;

        public NetworkChangeReceiver(MediaPlayerManager mgr) {
            managerRef = new WeakReference<MediaPlayerManager>(mgr);
        }

        @Override
        public void onReceive(final Context context, Intent intent) {
            // The network refresh runs off the broadcast thread. A refresh failure is ignored so
            // the change is still announced.
            ExecutorHolder.executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        NetworkUtil.refreshNetwork(context);
                    } catch (Exception e) {
                    }

                    Logger.log("MediaPlayerManager.java", 0, 40, "mediaplayermgr", "Network type change.");
                    NetworkUtil.notifyNetworkChanged(context);
                }
            });

            // This runs right away on the broadcast thread, possibly before the refresh above
            // completes. It does nothing if the manager has been collected.
            MediaPlayerManager mgr = managerRef.get();
            if (null != mgr) {
                mgr.onNetworkSwitch(context);
            }
        }
    }
}
