package com.tencent.moka.mediaplayer.logic;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.ViewGroup;

import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.moka.mediaplayer.api.MediaPlayerApi;
import com.tencent.moka.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.moka.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.moka.mediaplayer.config.MediaPlayerConfig;
import com.tencent.moka.mediaplayer.frame.FrameSource;
import com.tencent.moka.mediaplayer.player.IPlayerBase;
import com.tencent.moka.mediaplayer.report.LivePlayerQualityReport;
import com.tencent.moka.mediaplayer.util.ExecutorHolder;
import com.tencent.moka.mediaplayer.util.Logger;
import com.tencent.moka.mediaplayer.util.NetworkUtil;
import com.tencent.moka.mediaplayer.videoad.AdBreakItem;
import com.tencent.moka.mediaplayer.videoad.AdCallback;
import com.tencent.moka.mediaplayer.videoad.AdHelper;
import com.tencent.moka.mediaplayer.videoad.AdLoader;
import com.tencent.moka.mediaplayer.videoad.AdPlaybackListener;
import com.tencent.moka.mediaplayer.videoad.MidAdController;
import com.tencent.moka.mediaplayer.videoad.PreAdPlayer;
import com.tencent.moka.mediaplayer.view.VideoRenderer;

import java.lang.ref.WeakReference;
import java.util.HashMap;

@SuppressLint({"HandlerLeak"})
public class MediaPlayerManager implements MediaPlayerApi {

    class PositionInfo {
        int duration;
        int end;
        int start;
    }

    // This is the lifecycle of the main video. The CGI states cover the request for video info,
    // which comes before the player prepares.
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

    // One instance of this enum is kept for each ad slot: pre-roll, mid-roll, post-roll and the
    // others. AD_STATE_DONE and AD_STATE_NONE both mean the slot is inactive.
    public enum VideoAdState {
        AD_STATE_NONE,
        AD_STATE_CGIING,
        AD_STATE_PREPARING,
        AD_STATE_PREPARED,
        AD_STATE_PLAYING,
        AD_STATE_DONE
    }

    static class NetworkChangeReceiver extends BroadcastReceiver {
        private WeakReference<MediaPlayerManager> mgr;

        public NetworkChangeReceiver(MediaPlayerManager manager) {
            this.mgr = new WeakReference<>(manager);
        }

        @Override
        public void onReceive(final Context context, Intent intent) {
            // The network type is refreshed on the shared executor, off the receiving thread. A
            // failure to refresh still lets onNetworkChanged run.
            ExecutorHolder.executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        NetworkUtil.updateNetworkType(context);
                    } catch (Exception e) {
                    }
                    Logger.log("MediaPlayerManager.java", 0, 40, "mediaplayermgr", "Network type change.");
                    NetworkUtil.onNetworkChanged(context);
                }
            });
            // The manager is notified without waiting for the background refresh, so it may still
            // see the previous network type. The weak reference keeps a registered receiver from
            // holding the manager alive.
            MediaPlayerManager manager = this.mgr.get();
            if (manager != null) {
                manager.onNetworkSwitch(context);
            }
        }
    }

    private Context context;
    private AdHelper adController2;
    private MidAdController midAd;
    private VideoRenderer playerView;

    private String logTag = "MediaPlayerMgr";
    private int playId2 = -1;
    private int downloadPlayId = -1;
    private int lastSwitchId = -1;
    private IPlayManager playManager = null;
    private TVK_PlayerVideoInfo playerVideoInfo = null;

    private int errorCode = 0;

    private long savedPosition = 0;
    private String currentVid = "";

    private boolean autoPlayFlag = false;
    private boolean isInitialized = false;
    private boolean isCanceled = false;

    private volatile PlayerMgrState playerState = PlayerMgrState.STATE_IDLE;
    private IPlayerBase player;
    private IPlayerBase.PlayerState playerState2 = IPlayerBase.PlayerState.IDLE;

    private long lastPosition = 0;
    private long currentPosition = 0;
    private long bufferStartTime = 0;

    private ListenerManager listener;

    private PlayerMgrState mgrState = PlayerMgrState.STATE_IDLE;
    private PreAdPlayer adController;
    private AdPlaybackListener adCoreBase;
    private AdLoader adLoader2;
    private VideoAdState adState = VideoAdState.AD_STATE_NONE;
    private VideoAdState postAdState = VideoAdState.AD_STATE_NONE;
    private VideoAdState midAdState = VideoAdState.AD_STATE_NONE;
    private VideoAdState ivbAdState = VideoAdState.AD_STATE_NONE;
    private VideoAdState adCgiState = VideoAdState.AD_STATE_NONE;
    private boolean hasMidAd = false;
    private AdBreakItem adLoader;
    private AdCallback adCallback;
    private boolean isAdCompleted = false;
    private int cachedSeekTarget = -1;

    private FrameSource statsReporter;

    private PlayerQualityReport qualityReport;

    private LivePlayerQualityReport reporter;
    private int livePlayId = 0;
    private TVK_NetVideoInfo netVideoInfo = null;
    private boolean isStarted = false;
    private boolean isEnabled = true;
    PositionInfo counters;

    public void resume() {
        try {
            // An active ad takes precedence over the main video. A pre-roll ad in any state from
            // CGIING to PLAYING gets the resume, and the main player is left paused.
            if (this.adState == VideoAdState.AD_STATE_PLAYING || this.adState == VideoAdState.AD_STATE_CGIING || this.adState == VideoAdState.AD_STATE_PREPARING || this.adState == VideoAdState.AD_STATE_PREPARED) {
                if (this.adController == null) {
                    Logger.log("MediaPlayerManager.java", 0, 10, this.logTag, "ResumeVideo, mVideoPreAdBase is null");
                    return;
                }
                Logger.log("MediaPlayerManager.java", 0, 40, this.logTag, "ResumeVideo pre ad");
                this.adController.resume();
                return;
            } else if (this.midAdState == VideoAdState.AD_STATE_PLAYING) {
                if (this.midAd == null) {
                    Logger.log("MediaPlayerManager.java", 0, 10, this.logTag, "ResumeVideo, mMidAdBase is null");
                    return;
                }
                Logger.log("MediaPlayerManager.java", 0, 40, this.logTag, "ResumeVideo mid ad");
                // Before a mid-roll ad resumes, the helper held in adController2 is closed and
                // adCgiState is cleared.
                if (this.adController2 != null) {
                    this.adCgiState = VideoAdState.AD_STATE_NONE;
                    this.adController2.close();
                }
                this.midAd.resume();
                return;
            } else {
                // A prepared mid-roll ad is started here. Control then falls through, so the main
                // player below is also resumed.
                if (this.midAdState == VideoAdState.AD_STATE_PREPARED && this.midAd != null) {
                    this.midAd.start();
                }
                if (this.postAdState == VideoAdState.AD_STATE_PLAYING) {
                    if (this.adLoader2 == null) {
                        Logger.log("MediaPlayerManager.java", 0, 10, this.logTag, "ResumeVideo,  PostrollAd state is error");
                        return;
                    }
                    Logger.log("MediaPlayerManager.java", 0, 40, this.logTag, "ResumeVideo PostrollAd ad");
                    this.adLoader2.resume();
                    return;
                }
            }
        } catch (Exception e) {
            Logger.logException(this.logTag, e);
        }
        try {
            // The main player is resumed only in STATE_RUNNING. In any other state, resume does
            // nothing.
            if (this.player == null || PlayerMgrState.STATE_RUNNING != this.mgrState) {
                Logger.log("MediaPlayerManager.java", 0, 20, this.logTag, "ResumeVideo, mMediaPlayer is null or state error: " + this.mgrState);
                return;
            }
            Logger.log("MediaPlayerManager.java", 0, 40, this.logTag, "ResumeVideo");
            if (this.adController2 != null) {
                this.adCgiState = VideoAdState.AD_STATE_NONE;
                this.adController2.setListener(null);
                this.adController2.close();
            }
            this.player.start();
            if (this.playerView != null && this.player != null) {
                // Event 3000 carries the video width and height together with the render view.
                dispatchEvent(3000, this.player.getVideoWidth(), this.player.getVideoHeight(), "", (ViewGroup) this.playerView);
            }
            // playerState and playerState2 are updated only when isCanceled or isInitialized is
            // set.
            if (this.isCanceled || this.isInitialized) {
                this.playerState = PlayerMgrState.STATE_RUNNING;
                this.playerState2 = IPlayerBase.PlayerState.STARTED;
            }
            if (this.qualityReport != null) {
                this.qualityReport.onResume();
            }
            dispatchEvent(105, 0, 0, "", null);
        } catch (Exception e2) {
            Logger.logException(this.logTag, e2);
        }
    }

    @Override // com.tencent.moka.mediaplayer.api.MediaPlayerApi
    public void stop() {
        stopWithSwitch(false);
    }

    // This is synchronized so that two stops cannot release the player or stop the same play id
    // twice. When the state is STATE_IDLE, nothing is torn down.
    private synchronized void stopWithSwitch(boolean ifSwitchDefinition) {
        Logger.log("MediaPlayerManager.java", 0, 40, this.logTag, "Stop, ifSwitchDefinition: " + ifSwitchDefinition + ", curpos: " + this.currentPosition);
        // isEnabled is set back to true only when the manager was not started at the time of the
        // stop.
        if (!this.isStarted) {
            this.isEnabled = true;
        }
        this.isStarted = false;
        if (this.mgrState == PlayerMgrState.STATE_IDLE) {
            Logger.log("MediaPlayerManager.java", 0, 10, this.logTag, "Stop, state error: " + this.mgrState);
        } else {
            try {
                // All ad and report teardown sits in its own try, so a failure there still lets
                // the player below be released.
                try {
                    if (this.listener != null) {
                        HashMap<String, Object> pInfo = new HashMap<>();
                        // getAdCurrentPosition returns -1 when no ad is playing, and then no
                        // duration is reported. The duration is sent in seconds: 12500 ms becomes
                        // 12.5.
                        long position = getAdCurrentPosition();
                        if (position >= 0) {
                            pInfo.put("playduration", position / 1000.0f);
                        }
                        pInfo.put("switchDefn", String.valueOf(ifSwitchDefinition));
                        reportPlayInfo(this.listener, this.playManager, this.playId2, 107, pInfo);
                    }
                    if (this.reporter != null) {
                        this.reporter.onStop();
                    }
                    if (this.adController != null) {
                        Logger.log("MediaPlayerManager.java", 0, 40, this.logTag, "Stop, stop ad");
                        Logger.log("MediaPlayerManager.java", 0, 40, this.logTag, "mPreAdState:" + this.adState + ", PreAd.getAdCurrentPosition():" + this.adController.getAdCurrentPosition());
                        if (this.adState == VideoAdState.AD_STATE_PLAYING && this.adController.getAdCurrentPosition() > 0) {
                            this.qualityReport.setPreAdPlayDuration((int) this.adController.getAdCurrentPosition());
                        }
                        this.adController.reportClose();
                        this.adController.close();
                    }
                    // A definition switch keeps the quality report and play state for the next
                    // stream. Only a plain stop finishes the report and resets state.
                    if (!ifSwitchDefinition) {
                        if (this.player != null) {
                            this.qualityReport.setVideoDecoderType(this.player.getVideoDecoderType());
                            this.qualityReport.setAudioDecoderType(this.player.getAudioDecoderType());
                            this.qualityReport.setVideoFrameRate(this.player.getVideoFrameRate());
                            this.qualityReport.setDroppedFrames(this.player.getDroppedFrames());
                        }
                        if (this.qualityReport.getPlayEndTime() <= 0) {
                            this.qualityReport.markPlayEnd();
                        }
                        finishReport();
                    }
                    if (!ifSwitchDefinition) {
                        resetPlayState();
                    }
                    if (this.adController2 != null) {
                        this.adCgiState = VideoAdState.AD_STATE_NONE;
                        this.adController2.close();
                    }
                    if (this.adCallback != null) {
                        this.adCallback.close();
                    }
                    if (this.adCoreBase != null) {
                        this.adCoreBase.release();
                    }
                    if (this.adLoader2 != null) {
                        this.adLoader2.reportClose();
                        this.adLoader2.close();
                    }
                    if (this.midAd != null) {
                        this.midAd.stop();
                        this.midAd.release();
                        this.midAd = null;
                    }
                } catch (Exception e) {
                    Logger.logException(this.logTag, e);
                }
                if (this.player == null) {
                    Logger.log("MediaPlayerManager.java", 0, 20, this.logTag, "Stop, Pointer 'mMediaPlayer' is NullPointer!!");
                    if (this.playId2 > 0 && this.playManager != null) {
                        Logger.log("MediaPlayerManager.java", 0, 40, this.logTag, "FacadeFactory.getFacade().stopPlay(mPlayID=%d)", Integer.valueOf(this.playId2));
                        this.playManager.stopPlay(this.playId2);
                        this.playId2 = -1;
                    }
                    resetPlayer();
                    if (!ifSwitchDefinition) {
                        return;
                    }
                    // After a definition switch, autoPlayFlag is set so the new stream starts on
                    // its own. This happens on every exit path of the switch.
                    this.autoPlayFlag = true;
                    return;
                }
                long positionMs = this.player.getCurrentPosition();
                Logger.log("MediaPlayerManager.java", 0, 40, this.logTag, "Stop, position: " + positionMs);
                // The stats source is released before the player it reads from.
                if (this.statsReporter != null) {
                    this.statsReporter.release();
                }
                this.player.release();
                this.player = null;
                if (MediaPlayerConfig.PlayerConfig.use_proxy && FactoryManager.getPlayManager() != null && this.livePlayId > 0) {
                    FactoryManager.getPlayManager().stopLivePlay(this.livePlayId);
                    this.livePlayId = 0;
                }
                // playId2 is set back to -1 after stopPlay, so a repeated stop does not stop the
                // same play id again.
                if (this.playId2 > 0 && this.playManager != null) {
                    Logger.log("MediaPlayerManager.java", 0, 40, this.logTag, "FacadeFactory.getFacade().stopPlay(mPlayID=%d)", Integer.valueOf(this.playId2));
                    this.playManager.stopPlay(this.playId2);
                    this.playId2 = -1;
                }
                resetPlayer();
                if (!ifSwitchDefinition) {
                    return;
                }
                this.autoPlayFlag = true;
            } catch (Exception e2) {
                Logger.log("MediaPlayerManager.java", 0, 20, this.logTag, "Stop, Exception happened: " + e2.toString());
                Logger.logException(this.logTag, e2);
                resetPlayer();
                if (ifSwitchDefinition) {
                    this.autoPlayFlag = true;
                }
            }
        }
    }

    public void seekTo(int positionMs) {
        doSeek(false, false, positionMs);
    }

    public void seekToAccurate(int positionMs) {
        doSeek(true, false, positionMs);
    }

    public void seekToFast(int positionMs) {
        doSeek(true, true, positionMs);
    }

    private void doSeek(boolean isAccurate, boolean isFast, int positionMs) {
        Logger.log("MediaPlayerManager.java", 0, 40, this.logTag, "SeekTo, state: " + this.mgrState + ", postion = " + positionMs + ", isAccurate: " + isAccurate + " , isFast :" + isFast);
        // Until the player is prepared, a seek is remembered. With no player yet, it is kept in
        // savedPosition, which getCurrentPosition2 reports. With a player, an accurate seek is
        // issued and the target is kept in cachedSeekTarget.
        if (PlayerMgrState.STATE_IDLE == this.mgrState || PlayerMgrState.STATE_CGIING == this.mgrState || PlayerMgrState.STATE_CGIED == this.mgrState || PlayerMgrState.STATE_PREPARING == this.mgrState) {
            if (this.player == null) {
                this.savedPosition = positionMs;
                return;
            }
            try {
                this.player.seekTo(positionMs, 18);
            } catch (Exception e) {
                Logger.log("MediaPlayerManager.java", 0, 20, this.logTag, "SeekTo, Exception happened: " + e.toString());
                Logger.logException(this.logTag, e);
            }
            this.cachedSeekTarget = positionMs;
        } else if (this.mgrState == PlayerMgrState.STATE_RUNNING || PlayerMgrState.STATE_PREPARED == this.mgrState) {
            try {
                if (this.listener != null) {
                    HashMap<String, Object> pInfo = new HashMap<>();
                    pInfo.put("pstime", getCurrentPosition2() / 1000);
                    dispatchEvent(109, 0, 0, "", pInfo);
                }
                if (!(this.adCallback == null || this.ivbAdState == VideoAdState.AD_STATE_NONE || this.ivbAdState == VideoAdState.AD_STATE_DONE)) {
                    this.ivbAdState = VideoAdState.AD_STATE_DONE;
                    this.adCallback.close();
                    this.adCallback = null;
                }
                this.adLoader = null;
                // Seeking beyond the preview time of a restricted video ends playback instead
                if (this.netVideoInfo == null || 2 == this.netVideoInfo.getState() || positionMs < this.netVideoInfo.getPrePlayTime() * 1000L) {
                    this.qualityReport.recordSeek(getCurrentPosition2(), positionMs);
                    this.qualityReport.setSeekTarget((long) positionMs);
                    this.isAdCompleted = true;
                    // The seek mode is 2 by default, 18 for an accurate seek, and 50 for one that
                    // is both accurate and fast.
                    int seekMode = 2;
                    if (isAccurate && isFast) {
                        seekMode = 50;
                    } else if (isAccurate) {
                        seekMode = 18;
                    }
                    this.player.seekTo(positionMs, seekMode);
                    if (this.playManager != null) {
                        this.playManager.setPlayingState(this.playId2, 1);
                    }
                    this.qualityReport.markSeek();
                } else {
                    Logger.log("MediaPlayerManager.java", 0, 40, this.logTag, "seekto(), vod handlePermissionTimeout, preplayTime: " + this.netVideoInfo.getPrePlayTime());
                    if (this.player != null) {
                        try {
                            this.player.stop();
                        } catch (Exception e2) {
                        }
                        this.player.release();
                        this.player = null;
                    }
                    onComplete((Message) null);
                }
            } catch (Exception e3) {
                // A failed seek clears isAdCompleted, which was set just before the seek call.
                this.isAdCompleted = false;
                Logger.log("MediaPlayerManager.java", 0, 20, this.logTag, "SeekTo, Exception happened: " + e3.toString());
            }
        } else {
            Logger.log("MediaPlayerManager.java", 0, 10, this.logTag, "SeekTo, state error: " + this.mgrState);
        }
    }

    public int getDownloadSpeed(int speed) {
        int speed2 = 0;
        int offlineid = -1;
        if (this.playerVideoInfo != null && this.playManager != null) {
            // Play type 1 asks for the speed of downloadPlayId, and every other type uses playId2.
            // When the chosen id is unset, -1 is passed through.
            if (1 == this.playerVideoInfo.getPlayType()) {
                if (this.downloadPlayId != -1) {
                    offlineid = this.downloadPlayId;
                }
            } else if (this.playId2 != -1) {
                offlineid = this.playId2;
            }
            speed2 = this.playManager.GetDownloadSpeed(offlineid, speed);
        }
        return speed2;
    }

    @Override // com.tencent.moka.mediaplayer.api.MediaPlayerApi
    public long getDuration() {
        long total = 0;
        try {
            if (this.bufferStartTime > 0) {
                return this.bufferStartTime;
            }
            if (this.player != null) {
                total = this.player.getDuration();
            } else {
                total = 0;
            }
            if (total <= 0 && this.netVideoInfo != null && (this.mgrState == PlayerMgrState.STATE_PREPARED || this.mgrState == PlayerMgrState.STATE_RUNNING)) {
                if (this.playerVideoInfo != null && (2 == this.playerVideoInfo.getPlayType() || 3 == this.playerVideoInfo.getPlayType())) {
                    total = this.netVideoInfo.getDuration() * 1000L;
                }
            }
            // A restricted video with a preview length reports a duration in milliseconds. In
            // preview mode that is the preview length: a prePlayTime of 360 gives 360000.
            // Otherwise it is the full duration from the video info.
            if (this.netVideoInfo != null && this.netVideoInfo.getPrePlayTime() > 0 && 8 == this.netVideoInfo.getState()) {
                if (PlayerUtils.isPreviewMode) {
                    total = this.netVideoInfo.getPrePlayTime() * 1000L;
                } else {
                    total = this.netVideoInfo.getDuration() * 1000L;
                }
            }
        } catch (Exception e) {
        }
        // The result is cached in bufferStartTime, and any positive value is returned as-is on
        // later calls. Zero or a negative value means it is computed again next time.
        this.bufferStartTime = total;
        return this.bufferStartTime;
    }

    @Override // com.tencent.moka.mediaplayer.api.MediaPlayerApi
    public long getCurrentPosition2() {
        long position = 0;
        // While a mid-roll ad plays, or after a stop that can continue, the stored currentPosition
        // is reported instead of the player's. A negative stored value gives 0.
        if (this.hasMidAd || this.mgrState == PlayerMgrState.STATE_STOPPED_CAN_CONTINUE) {
            if (this.currentPosition >= 0) {
                position = this.currentPosition;
            }
        } else if (this.mgrState == PlayerMgrState.STATE_IDLE || this.mgrState == PlayerMgrState.STATE_CGIING || this.mgrState == PlayerMgrState.STATE_CGIED || this.mgrState == PlayerMgrState.STATE_PREPARING) {
            // Before preparation finishes, the position saved by an early seek is reported.
            position = this.savedPosition;
        } else if (this.player == null) {
            Logger.log("MediaPlayerManager.java", 0, 10, this.logTag, "getCurrentPostion, mMediaPlayer == null");
            position = 0;
        } else {
            try {
                position = this.player.getCurrentPosition();
            } catch (Exception e) {
            }
            // A negative position from the player falls back to lastPosition.
            if (position < 0) {
                position = this.lastPosition;
            }
        }
        return position;
    }

    public long getAdCurrentPosition() {
        long adCurrentPosition = -1;
        if (this.adState == VideoAdState.AD_STATE_PLAYING && this.adController != null) {
            adCurrentPosition = this.adController.getAdCurrentPosition();
        }
        // A playing mid-roll ad overrides the pre-roll position, and a playing post-roll ad is
        // checked next. The result is -1 when no ad is playing.
        if (this.midAdState == VideoAdState.AD_STATE_PLAYING) {
            if (this.midAd != null) {
                adCurrentPosition = this.midAd.getAdCurrentPosition();
            }
        } else if (this.postAdState != VideoAdState.AD_STATE_PLAYING || this.adLoader2 == null) {
            return adCurrentPosition;
        } else {
            adCurrentPosition = this.adLoader2.getAdCurrentPosition();
        }
        return adCurrentPosition;
    }

    public boolean isAdPlaying() {
        // A pre-roll ad counts as playing in every state from CGIING to PLAYING. In preview mode,
        // a PLAYING adCgiState also counts.
        return (this.adState != VideoAdState.AD_STATE_NONE && this.adState != VideoAdState.AD_STATE_DONE) || this.postAdState == VideoAdState.AD_STATE_PLAYING || this.midAdState == VideoAdState.AD_STATE_PLAYING || (PlayerUtils.isPreviewMode && this.adCgiState == VideoAdState.AD_STATE_PLAYING);
    }

    public boolean isPaused() {
        boolean isPaused = false;
        try {
            // Ad states are checked before the main player, so the answer comes from whichever ad
            // is active.
            if (this.adState != VideoAdState.AD_STATE_NONE && this.adState != VideoAdState.AD_STATE_DONE) {
                if (this.adController != null) {
                    return this.adController.isPaused();
                }
                return false;
            } else if (this.midAdState == VideoAdState.AD_STATE_PLAYING) {
                if (this.midAd != null) {
                    return this.midAd.isPaused();
                }
                return false;
            } else if (this.postAdState == VideoAdState.AD_STATE_PLAYING) {
                if (this.postAdState != VideoAdState.AD_STATE_PLAYING || this.adLoader2 == null) {
                    return false;
                }
                return this.adLoader2.isPaused();
            }
        } catch (Throwable th) {
            Logger.logException(this.logTag, th);
        }
        // The main player is asked only in STATE_RUNNING. If the call fails, the result is false.
        if (this.mgrState != PlayerMgrState.STATE_RUNNING) {
            return isPaused;
        }
        try {
            return this.player.isPausing();
        } catch (Exception e) {
            return isPaused;
        }
    }

    public boolean isPlaying() {
        boolean isPlaying = false;
        if (this.adState == VideoAdState.AD_STATE_PLAYING) {
            if (this.adController != null) {
                isPlaying = this.adController.isPlaying();
            }
        } else if (this.adState == VideoAdState.AD_STATE_PREPARED) {
            isPlaying = true;
        } else if (this.midAdState == VideoAdState.AD_STATE_PLAYING) {
            if (this.midAd != null) {
                isPlaying = this.midAd.isPlaying();
            }
        } else if (this.postAdState == VideoAdState.AD_STATE_PLAYING) {
            if (this.adLoader2 != null) {
                isPlaying = this.adLoader2.isPlaying();
            }
        } else if (this.postAdState == VideoAdState.AD_STATE_PREPARED) {
            isPlaying = true;
        } else if (this.mgrState == PlayerMgrState.STATE_RUNNING && this.player != null) {
            isPlaying = this.player.isPlaying();
        }
        return isPlaying;
    }

    // This uses the same isPausing check as isPaused, and is limited to STATE_RUNNING.
    private boolean isBuffering() {
        if (this.mgrState != PlayerMgrState.STATE_RUNNING) {
            return false;
        }
        try {
            return this.player.isPausing();
        } catch (Exception e) {
            return false;
        }
    }

    // Each add method forwards to the ListenerManager under the method it calls, which may differ
    // from this method's name. listener must be set before any of them is called.
    @Override // com.tencent.moka.mediaplayer.api.MediaPlayerApi
    public void addStateCallback(StateListener listener) {
        this.listener.addStateListener(listener);
    }

    @Override // com.tencent.moka.mediaplayer.api.MediaPlayerApi
    public void addPlayCallback(ProgressListener listener) {
        this.listener.addProgressListener(listener);
    }

    @Override // com.tencent.moka.mediaplayer.api.MediaPlayerApi
    public void addVideoCallback(ErrorListener listener) {
        this.listener.addErrorListener(listener);
    }

    @Override // com.tencent.moka.mediaplayer.api.MediaPlayerApi
    public void addInfoCallback(InfoListener listener) {
        this.listener.addInfoListener(listener);
    }

    @Override // com.tencent.moka.mediaplayer.api.MediaPlayerApi
    public void addDataCallback(AdListener2 listener) {
        this.listener.addAdListener(listener);
    }

    public void addNetCallback(CompletionListener listener) {
        this.listener.addCompletionListener(listener);
    }

    public void addUserCallback(OnSeekListener listener) {
        this.listener.addSeekListener(listener);
    }

    @Override // com.tencent.moka.mediaplayer.api.MediaPlayerApi
    public void addGestureCallback(OnStateChangeListener listener) {
        this.listener.addSubtitleListener(listener);
    }

    @Override // com.tencent.moka.mediaplayer.api.MediaPlayerApi
    public void addLoadCallback(OnErrorListener listener) {
        this.listener.addVrListener(listener);
    }

    @Override // com.tencent.moka.mediaplayer.api.MediaPlayerApi
    public void addProgressCallback(OnCompletionListener listener) {
        this.listener.addVideoInfoListener(listener);
    }

    @Override // com.tencent.moka.mediaplayer.api.MediaPlayerApi
    public void addAdCallback(ViewListener listener) {
        this.listener.addViewListener(listener);
    }

}
