package com.tencent.moka.mediaplayer.logic;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.moka.mediaplayer.api.MediaPlayerApi;
import com.tencent.moka.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.moka.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.moka.mediaplayer.config.MediaPlayerConfig;
import com.tencent.moka.mediaplayer.config.UIconfig;
import com.tencent.moka.mediaplayer.live.LiveProgInfo;
import com.tencent.moka.mediaplayer.live.LivePlayer;
import com.tencent.moka.mediaplayer.player.IPlayerBase;
import com.tencent.moka.mediaplayer.plugin.PlayerEventListener;
import com.tencent.moka.mediaplayer.plugin.PluginManager;
import com.tencent.moka.mediaplayer.proxy.CacheManager;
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
import com.tencent.moka.mediaplayer.vodcgi.VideoInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

@SuppressLint("HandlerLeak")
public class MediaPlayerManager implements MediaPlayerApi {
    private Context context;
    private String logTag = "MediaPlayerMgr";
    private IPlayerBase player;
    private LivePlayer liveController = null;
    private HandlerThread handlerThread = null;
    private PlayerHandler handler;
    private int playId = -1;
    private int playId2 = -1;
    private int downloadPlayId = -1;
    private IPlayManager playManager = null;
    private CgiRequester playerCore = null;
    private TVK_PlayerVideoInfo playerVideoInfo = null;
    private TVK_PlayerVideoInfo lastPlayerVideoInfo = null;
    private int errorCode = 0;
    private long savedPosition = 0;
    private float playbackSpeed = -1;
    private String currentVid = "";
    private boolean autoPlayFlag = false;
    private boolean isInitialized = false;
    private boolean isCanceled = false;
    private boolean hasReportedFirstFrame = false;
    private volatile PlayerMgrState playerState = PlayerMgrState.STATE_IDLE;
    private IPlayerBase.PlayerState playerState2 = IPlayerBase.PlayerState.IDLE;
    private volatile boolean isOpening = false;
    private long lastPosition = 0;
    private long bufferStartTime = 0;
    private boolean isBuffering = false;
    private HashMap<String, VideoInfo> videoInfoCache;
    private PreAdPlayer adController;
    private MidAdController midAd;
    private AdHelper adController2;
    private AdCallback adCallback;
    private AdPlaybackListener adCoreBase;
    private AdLoader adLoader2;

    private PlayerMgrState mgrState = PlayerMgrState.STATE_IDLE;
    private PlayerMgrState previousState;

    private VideoAdState adState = VideoAdState.AD_STATE_NONE;
    private VideoAdState postAdState = VideoAdState.AD_STATE_NONE;
    private VideoAdState midAdState = VideoAdState.AD_STATE_NONE;
    private VideoAdState midAdPlayState = VideoAdState.AD_STATE_NONE;
    private VideoAdState ivbAdState = VideoAdState.AD_STATE_NONE;
    private VideoAdState bufferAdState = VideoAdState.AD_STATE_NONE;


    private boolean isAdShowing;


    private boolean hasMidAd;
    private boolean continueFlag;
    private boolean isAdCompleted;
    private int adIndex;
    private int adDuration;
    private int adPosition;
    private int adRetryCount;
    private int adErrorCount;
    private int adCgiCount;
    private int playRate = 1;
    private boolean isAutoPlay;
    private boolean isAdDownloadDone;
    private boolean isPreparedDownload;
    private boolean isMuted;
    private boolean isLocalOpen;
    private boolean isCgiRunning;
    private boolean hasSkipStart;
    private boolean adEnabled;
    private boolean isAacSwitch;
    private ArrayList<Integer> indexList;
    private int retryOffset;
    private int height;
    private int bitrate;
    private long bufferDuration;
    private int cachedSeekTarget = -1;

    private String playerInfo = "";
    private int bufferRetryCount;
    private LiveProgInfo liveProgInfo;
    private TVK_NetVideoInfo netVideoInfo;


    private boolean isAutoPlay2;
    private VideoRenderer delayedView;
    private PlaybackTimeStats bufferMonitor;
    PositionInfo positionInfo;


    private List<AdBreakItem> midAdBreakList;
    private List<AdBreakItem> ivbAdList;

    private String pendingDataSource = "";
    private boolean forceH264;
    private String lastErrorCode = "";
    private PluginManager pluginManager;
    private PlayerEventListener logoPlugin;
    private PlayerEventListener plugin2;
    private PlayerEventListener plugin3;
    private PlayerEventListener adPlugin;
    private PlayerEventListener adPlugin2;
    private int frameCount;

    private VideoRenderer playerView;

    class PositionInfo {
        int start;
        int end;
        int duration;
    }

    static class NetworkChangeReceiver extends BroadcastReceiver {
        /**
         * Held weakly, so a registered receiver does not keep the manager alive.
         */
        private WeakReference<MediaPlayerManager> managerRef;

        public NetworkChangeReceiver(MediaPlayerManager manager) {
            this.managerRef = new WeakReference<MediaPlayerManager>(manager);
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The network refresh runs on the executor. onNetworkSwitch is called right away on
            // the receiving thread and may run before that refresh finishes.
            ExecutorHolder.executor.execute(new Runnable() {
                public void run() {
                    // A failed refresh is swallowed so that onNetworkChanged still runs.
                    try {
                        NetworkUtil.refreshNetworkInfo(context);
                    } catch (Exception e) {
                    }
                    Logger.log("MediaPlayerManager.java", 0, 40, "mediaplayermgr",
                            "Network type change.");
                    NetworkUtil.onNetworkChanged(context);
                }
            });
            MediaPlayerManager mgr = this.managerRef.get();
            if (mgr != null) {
                mgr.onNetworkSwitch(context);
            }
        }
    }

    /**
     * One value of this type is kept per ad kind (pre, post, mid, mid playback, ivb, buffer).
     * resetPlayer returns them all to AD_STATE_NONE.
     */
    public static enum VideoAdState {
        AD_STATE_NONE,
        AD_STATE_CGIING,
        AD_STATE_PREPARING,
        AD_STATE_PREPARED,
        AD_STATE_PLAYING,
        AD_STATE_DONE;
    }

    /**
     * Tears down the whole playback session and returns every state to IDLE. A second call in IDLE
     * returns at the first check, so repeated resets are harmless. If a listener or ad controller
     * throws on release, its field stays set, so a later reset tries again.
     */
    private void resetPlayer() {
        Logger.log("MediaPlayerManager.java", 0, 40, this.logTag, "reset, game over");
        // The early return runs before anything else, so in IDLE nothing is released, cleared or
        // unregistered.
        if (this.mgrState == PlayerMgrState.STATE_IDLE) {
            Logger.log("MediaPlayerManager.java", 0, 10, this.logTag, "reset, state error");
            return;
        }
        if (MediaPlayerConfig.PlayerConfig.is_shouq) {
            CacheManager.stopCurrentTask(this.playerVideoInfo);
        }
        if (this.player != null) {
            try {
                this.player.release();
            } catch (Throwable tr) {
                Logger.log("MediaPlayerManager.java", 0, 20, this.logTag, "reset," + tr.toString());
            }
            this.player = null;
        }
        // The proxy play is stopped only for a positive id; -1 marks "no play".
        if (this.playId2 > 0 && this.playManager != null) {
            Logger.log("MediaPlayerManager.java", 0, 40, this.logTag, "FacadeFactory.getFacade().stopPlay(mPlayID=%d)", Integer.valueOf(this.playId2));
            this.playManager.stopPlay(this.playId2);
            this.playId2 = -1;
        }
        this.lastErrorCode = "";
        this.mgrState = PlayerMgrState.STATE_IDLE;
        this.adState = VideoAdState.AD_STATE_NONE;
        this.midAdState = VideoAdState.AD_STATE_NONE;
        this.postAdState = VideoAdState.AD_STATE_NONE;
        this.ivbAdState = VideoAdState.AD_STATE_NONE;
        this.bufferAdState = VideoAdState.AD_STATE_NONE;
        this.midAdPlayState = VideoAdState.AD_STATE_NONE;
        this.forceH264 = false;
        this.previousState = PlayerMgrState.STATE_IDLE;
        this.isAutoPlay = false;
        // Stops the polling timers before the counters they read are cleared below.
        stopStatTimer();


        this.pendingDataSource = "";
        this.errorCode = 0;

        this.isInitialized = false;
        this.isLocalOpen = false;
        this.height = 0;
        this.retryOffset = 0;
        this.savedPosition = 0;
        this.bufferStartTime = 0;
        this.currentVid = "";
        this.autoPlayFlag = false;
        this.hasMidAd = false;
        this.continueFlag = false;
        this.playId2 = -1;
        this.playId = -1;

        this.adIndex = 0;
        this.adDuration = 0;
        this.adPosition = 0;
        this.adRetryCount = 0;
        this.adErrorCount = 0;
        this.adCgiCount = 0;
        this.playRate = 1;
        this.isAdDownloadDone = false;
        this.isMuted = false;
        this.isLocalOpen = false;
        this.isPreparedDownload = false;
        this.isAdCompleted = false;
        this.isCgiRunning = false;
        this.isAdShowing = false;
        this.hasSkipStart = false;
        this.adEnabled = false;
        this.cachedSeekTarget = -1;
        this.isAacSwitch = false;
        this.netVideoInfo = null;
        this.indexList = null;
        this.isCanceled = false;
        this.hasReportedFirstFrame = false;

        this.playerInfo = "";

        this.midAdBreakList = null;
        this.ivbAdList = null;

        this.playerInfo = "";
        this.lastPlayerVideoInfo = null;

        this.isAutoPlay2 = false;

        this.frameCount = 0;
        this.bufferDuration = 0;
        this.playbackSpeed = -1;

        // The listener is detached before the reference is dropped, so a late CGI result cannot
        // call back into a manager that is already reset.
        if (this.playerCore != null) {
            this.playerCore.setListener(null);
            this.playerCore = null;
        }
        dispatchEvent(2001, 0, 0, "", (ViewGroup) this.playerView);
        // Off the main thread, view work is posted to the main looper. The view is saved in
        // delayedView so the posted task acts on this view even if playerView changes.
        // playerVideoInfo, however, is read when the task runs, not now.
        if (this.playerView != null && Looper.myLooper() != Looper.getMainLooper()) {
            this.delayedView = this.playerView;
            ExecutorHolder.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (MediaPlayerManager.this.delayedView != null) {
                        // The last frame is kept only when "keep_last_frame" is present and equals
                        // "true", ignoring case. A null info, a null map, an empty value or any
                        // other text resets the view and sends 5104.
                        if (MediaPlayerManager.this.playerVideoInfo == null || MediaPlayerManager.this.playerVideoInfo.getConfigMap() == null || TextUtils.isEmpty((CharSequence) MediaPlayerManager.this.playerVideoInfo.getConfigMap().get("keep_last_frame")) || !((String) MediaPlayerManager.this.playerVideoInfo.getConfigMap().get("keep_last_frame")).equalsIgnoreCase("true")) {
                            MediaPlayerManager.this.delayedView.resetView(true);
                            MediaPlayerManager.this.dispatchEvent(5104, 0, 0, "", null);
                        }
                        // The surface callback is removed whether or not the frame is kept.
                        MediaPlayerManager.this.delayedView.removeSurfaceCallback(MediaPlayerManager.this.surfaceCallback);
                    }
                    MediaPlayerManager.this.delayedView = null;
                }
            });
        } else if (this.playerView != null) {
            if (this.playerVideoInfo == null || this.playerVideoInfo.getConfigMap() == null || TextUtils.isEmpty((CharSequence) this.playerVideoInfo.getConfigMap().get("keep_last_frame")) || !((String) this.playerVideoInfo.getConfigMap().get("keep_last_frame")).equalsIgnoreCase("true")) {
                this.playerView.resetView(true);
                dispatchEvent(5104, 0, 0, "", null);
            }
            this.playerView.removeSurfaceCallback(this.surfaceCallback);
        }

        // Each ad component has its listener cleared before release, so nothing it sends while
        // shutting down reaches this manager. Each sits in its own try, so one failure does not
        // stop the others.
        if (this.adController != null) {
            try {
                this.adController.setListener((PreAdPlayer.AdListener2) null);
                this.adController.release();
                this.adController = null;
            } catch (Exception e) {
                Logger.logException(this.logTag, e);
            }
        }


        if (this.midAd != null) {
            try {
                this.midAd.setListener((MidAdController.MidAdCallback) null);
                this.midAd.release();
                this.midAd = null;
            } catch (Exception e2) {
                Logger.logException(this.logTag, e2);
            }
        }

        if (this.adController2 != null) {
            try {
                this.adController2.setListener(null);
                this.adController2.release();
                this.adController2 = null;
            } catch (Exception e) {
                Logger.logException(this.logTag, e);
            }
        }

        if (this.adCallback != null) {
            try {
                this.adCallback.setListener(null);
                this.adCallback.release();
                this.adCallback = null;
            } catch (Exception e) {
                Logger.logException(this.logTag, e);
            }
        }
        if (this.adCoreBase != null) {
            try {
                // adCoreBase is unregistered from the plugin manager only when it is also a
                // PlayerEventListener.
                if (this.pluginManager != null && (this.adCoreBase instanceof PlayerEventListener)) {
                    this.pluginManager.removePlugin((PlayerEventListener) this.adCoreBase);
                }
                this.adCoreBase.setListener(null);
                this.adCoreBase.release();
                this.adCoreBase = null;
            } catch (Exception e) {
                Logger.logException(this.logTag, e);
            }
        }
        if (this.adLoader2 != null) {
            try {
                this.adLoader2.setListener((AdLoader.PostrollAdCallback) null);
                this.adLoader2.release();
                this.adLoader2 = null;
            } catch (Exception e) {
                Logger.logException(this.logTag, e);
            }
        }
        if (this.liveController != null) {
            this.liveController.setListener(null);
        }
        // Pending messages are dropped before the handler thread quits, so no queued task runs
        // against the reset state.
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
        // The listener was cleared just above, so stopping the live play sends no callbacks here.
        // A non-positive id means no live play is running.
        if (this.downloadPlayId > 0 && this.liveController != null) {
            Logger.log("MediaPlayerManager.java", 0, 40, this.logTag, "reset, stop livePlay, mLivePlayID: " + this.downloadPlayId);
            this.liveController.stopPlay(this.downloadPlayId);
            this.downloadPlayId = -1;
            this.liveProgInfo = null;
        }

        if (this.videoInfoCache != null) {
            this.videoInfoCache.clear();
            this.videoInfoCache = null;
        }

        if (this.handlerThread != null) {
            this.handlerThread.quit();
            this.handlerThread = null;
        }

        if (this.bufferMonitor != null) {
            this.bufferMonitor.release();
        }


        try {
            if (this.logoPlugin != null && this.pluginManager != null) {
                this.pluginManager.removePlugin(this.logoPlugin);
                this.logoPlugin = null;
            }
        } catch (Exception e3) {
        }

        try {
            if (this.adPlugin2 != null && this.pluginManager != null) {
                this.pluginManager.removePlugin(this.adPlugin2);
                this.adPlugin2 = null;
            }
        } catch (Exception e4) {
        }

        if (!(this.plugin2 == null || this.pluginManager == null)) {
            this.pluginManager.removePlugin(this.plugin2);
            this.plugin2 = null;
        }
        if (!(this.plugin3 == null || this.pluginManager == null)) {
            this.pluginManager.removePlugin(this.plugin3);
            this.plugin3 = null;
        }
        if (!(this.adPlugin == null || this.pluginManager == null)) {
            this.pluginManager.removePlugin(this.adPlugin);
            this.adPlugin = null;
        }

        // Runs last, after all plugins are removed.
        unregisterNetworkReceiver();
    }


    /**
     * Clears only the per-playback counters and flags used by the polling checks. Players and
     * listeners are left untouched.
     */
    private void resetPlayState() {
        this.lastTimeStamp = 0;
        this.hasReportedPlay = false;
        this.hasConfig = false;
        this.isHevc = false;
        this.subtitleIndex = 0;
        this.audioTrackIndex = 0;
        this.bitrateIndex = 0;
        this.isBuffering = false;
        this.lastPosition = 0;
        this.bufferRetryCount = 0;
        this.playerState = PlayerMgrState.STATE_IDLE;
        this.playerState2 = IPlayerBase.PlayerState.IDLE;
        this.isOpening = false;
        this.bitrate = 0;
        this.cgiRetryTimes = 0;
    }

    private void startStatTimer() {
        // The poll task and its Timer are each created once. A second call reuses them, and the
        // Timer runs with no delay every check_buffing_time ms.
        if (this.playInfoHolder == null) {
            this.playInfoHolder = new ManagerPollTask(this);
            this.playInfoHolder.setEnabled(true);
        }
        if (this.timer == null) {
            try {
                this.timer = new Timer("TVK_MediaPlayerManager.startStatTimer");
                this.timer.schedule(this.playInfoHolder, 0, MediaPlayerConfig.PlayerConfig.check_buffing_time);
            } catch (Throwable tr) {
                Logger.logException(this.logTag, tr);
            }
        }
        // The scheduled-task thread is always replaced, so only one checkWaitMediaData loop is
        // ever running.
        if (this.playerConfig != null) {
            this.playerConfig.quit();
            this.playerConfig = null;
        }
        this.playerConfig = new ScheduledTaskThread();

        // A negative result means the thread did not start. The field is nulled and no buffering
        // check is scheduled.
        if (this.playerConfig.start("TVK_vodSecondBuffer") < 0) {
            this.playerConfig = null;
            return;
        }

        this.retryCounter = this.playerConfig.schedule(0, MediaPlayerConfig.PlayerConfig.check_buffing_time, new Runnable() {
            public void run() {
                MediaPlayerManager.this.checkWaitMediaData();
            }
        });

    }

    /**
     * The task is disabled and cancelled before its Timer. The scheduled-task thread is quit
     * outside the try, so it stops even if the Timer teardown throws.
     */
    private void stopStatTimer() {
        try {
            if (this.playInfoHolder != null) {
                this.playInfoHolder.setEnabled(false);
                this.playInfoHolder.cancel();
                this.playInfoHolder = null;
            }
            if (this.timer != null) {
                this.timer.purge();
                this.timer.cancel();
                this.timer = null;
            }
        } catch (Exception e) {
            Logger.logException(this.logTag, e);
        }
        if (this.playerConfig != null) {
            this.playerConfig.quit();
            this.playerConfig = null;
        }
    }

    protected void checkTrailerTimeout() {
        // Fires within the last 3000 ms: with a duration of 600000 ms, any position above 597000
        // sends 5105. Each call in that window sends it again. A zero or negative duration never
        // fires.
        if (UIconfig.Options.notifyNearEnd && getDuration() > 0 && getCurrentPosition2() > getDuration() - 3000) {
            dispatchEvent(5105, 0, 0, "", null);
        }
    }

    protected void updateBufferSpeed() {
        // While not playing, the byte baseline is reset. The first window after resuming is then
        // measured from 0, and only the range check in isSpeedValid screens that sample.
        if (!isPlaying()) {
            this.lastTimeStamp = 0;
            return;
        }

        // A speed is sampled only once every maxRetryCount ticks. failCount counts the ticks in
        // between.
        this.failCount++;
        if (this.failCount >= this.maxRetryCount) {
            if (this.player != null && this.isAutoPlay2) {
                if (1 == this.playerType) {
                    int secondaryProgress = this.player.getBufferPercent();
                    // Remaining buffer in seconds, derived from the buffered percentage. For
                    // example, 40% of 600000 ms is 240000, minus a position of 180000 gives 60000
                    // ms, which is 60 s.
                    this.playManager.setRemainTime(this.playId2, (int) ((((secondaryProgress * getDuration()) / 100) - getCurrentPosition2()) / 1000));
                } else {
                    this.playManager.setRemainTime(this.playId2, (int) (this.player.getBufferedDuration() / 1000));
                }
            }
            long totalBytes = NetworkUtil.getTotalRxBytes(this.context);
            // Bytes per second over the whole window. For example, with check_buffing_time 1000
            // and maxRetryCount 5 the window is 5000 ms, so a delta of 2500000 bytes gives 500000
            // B/s.
            long downSpeed = (long) ((1000.0d * ((double) (totalBytes - this.lastTimeStamp))) / ((double) (MediaPlayerConfig.PlayerConfig.check_buffing_time * this.maxRetryCount)));
            this.lastTimeStamp = totalBytes;

            if (isSpeedValid(downSpeed)) {
                this.qualityReport.setDownloadSpeed(downSpeed);
                if (this.reporter != null) {
                    this.reporter.updateMaxSpeed((int) (downSpeed / 1024));
                }

                // positionInfo serves as a running mean here. start counts the samples, end sums
                // their speeds in B/s, and duration is the mean in KiB/s. For example, 3 samples
                // summing to 3072000 give 1024000 / 1024 = 1000.
                this.positionInfo.start++;
                this.positionInfo.end = (int) (((long) this.positionInfo.end) + downSpeed);
                if (this.positionInfo.start > 0) {
                    this.positionInfo.duration = this.positionInfo.end / this.positionInfo.start / 1024;
                    // The mean goes to the quality report on samples 10, 20, 30 and so on, and to
                    // the reporter on samples 1, 11, 21 and so on.
                    if (this.positionInfo.start % 10 == 0) {
                        this.qualityReport.setAvgDownloadSpeed((long) this.positionInfo.duration);
                    }
                    if (!(this.positionInfo.start % 10 != 1 || this.reporter == null)) {
                        this.reporter.setDownSpeed(this.positionInfo.duration);
                    }
                }
            }
            // The window restarts even when the sample was rejected as out of range.
            this.failCount = 0;
        }
    }

    /**
     * Keeps only the 20 most recent speeds, dropping the oldest first. Negative speeds are not
     * stored. Access is synchronized on the list, which is also read by getAvgDownloadSpeed.
     */
    private void recordDownloadSpeed(LinkedList<Integer> speedList) {
        int speed = getDownloadSpeed(2);
        if (speed >= 0) {
            synchronized (speedList) {
                if (speedList.size() >= 20) {
                    speedList.remove(0);
                }
                speedList.add(Integer.valueOf(speed));
            }
        }
    }


    /**
     * An empty list gives 0. Integer division truncates: samples 100 and 101 average to 100.
     */
    private int getAvgDownloadSpeed(LinkedList<Integer> speedList) {
        int sum = 0;
        int size;
        synchronized (speedList) {
            if (speedList.size() <= 0) {
                Logger.log("MediaPlayerManager.java", 0, 40, this.logTag, "getAvgDownloadSpeed, avg download speed list is null");
                return 0;
            }
            size = speedList.size();
            for (Integer speed : speedList) {
                sum += speed.intValue();
            }
        }
        return sum / size;
    }

    protected void timingTask2() {
        int curPos = (int) getCurrentPosition2();
        // Preview limit check. It applies only when the state is 8 or the charge type is positive,
        // and only for play types 2 and 3. It triggers once the position reaches prePlayTime
        // seconds, so 360 gives 360000 ms. Stopping happens on the handler thread, and nothing
        // happens if the handler is null.
        if (this.netVideoInfo != null && (8 == this.netVideoInfo.getState() || this.netVideoInfo.getChargeType() > 0) && this.playerVideoInfo != null && (2 == this.playerVideoInfo.getPlayType() || 3 == this.playerVideoInfo.getPlayType()) && curPos >= this.netVideoInfo.getPrePlayTime() * 1000L) {
            Logger.log("MediaPlayerManager.java", 0, 40, this.logTag, "timingTask(), vod handlePermissionTimeout!, prePlayTime: " + this.netVideoInfo.getPrePlayTime());
            if (this.handler != null) {
                this.handler.post(new Runnable() {
                    public void run() {
                        Logger.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag, "timingTask(), vod handlePermissionTimeout execute on UI Thread");
                        MediaPlayerManager.this.stop();
                        // The listener is told of the timeout only if it has not already handled
                        // it.
                        if (MediaPlayerManager.this.listener != null && !MediaPlayerManager.this.listener.isPermissionTimeoutHandled(MediaPlayerManager.this)) {
                            MediaPlayerManager.this.listener.onPermissionTimeout(MediaPlayerManager.this);
                        }
                    }
                });
            }
        } else {
            if (this.playerVideoInfo != null && this.playerVideoInfo.getPlayType() == 2 && this.startTimeMillis / 2 == 0) {
                recordDownloadSpeed(this.errorCodes);
            }
            // For play type 1, the pre-roll check runs whether or not playback is active.
            if (this.playerVideoInfo != null && 1 == this.playerVideoInfo.getPlayType()) {
                startPreAd((long) curPos);
            }
            // A null playerVideoInfo counts as eligible, the same as types 2, 4 and 5. The ad
            // checks run only while playing.
            if ((this.playerVideoInfo == null || 2 == this.playerVideoInfo.getPlayType() || 5 == this.playerVideoInfo.getPlayType() || 4 == this.playerVideoInfo.getPlayType()) && isPlaying()) {
                startMidAd((long) curPos);
                startPreAd((long) curPos);
                preloadNextAd((long) curPos);
                requestPostrollAd((long) curPos);
            }
        }
    }

    private void checkWaitMediaData() {
        int cacheSize = 0;
        // Uses the same gate as the ad checks in timingTask2, so it runs only while playing.
        if ((this.playerVideoInfo == null || 2 == this.playerVideoInfo.getPlayType() || 5 == this.playerVideoInfo.getPlayType() || 4 == this.playerVideoInfo.getPlayType()) && isPlaying()) {
            if (this.playerVideoInfo != null && this.mgrState == PlayerMgrState.STATE_RUNNING) {
                // Play time is added one tick at a time, and only in STATE_RUNNING.
                this.qualityReport.addPlayDuration((long) MediaPlayerConfig.PlayerConfig.check_buffing_time);
            }
            int curPosition = (int) getCurrentPosition2();
            if (curPosition > 0) {
                this.qualityReport.setPlayPosition((long) curPosition);
            }
            // isHevc is used here as a "playback really started" flag. It is set once the position
            // moves by a small step. Both positions must be non-zero and the step must be under
            // 1500 ms. For example, 4000 to 5000 sets it, but 4000 to 9000 does not.
            if (!(curPosition == this.lastPosition || curPosition == 0 || this.lastPosition == 0 || ((long) (curPosition - this.lastPosition)) >= 1500 || isHevc)) {
                Logger.log("MediaPlayerManager.java", 0, 40, this.logTag, "CheckWaitMediaData:RealStartPlay:mLastPosition = " + this.lastPosition + ",mCurPosition = " + curPosition);
                this.isHevc = true;
            }
            if (true == isHevc) {
                // Consecutive ticks with no movement are counted in subtitleIndex. Buffering opens
                // only after equal_max_times such ticks. It also requires that no buffering is
                // already open, and that either none has ended yet or the position is more than
                // buffer_report_interval past where the last one ended.
                if (curPosition == this.lastPosition) {
                    this.subtitleIndex++;
                    if (this.subtitleIndex >= MediaPlayerConfig.PlayerConfig.equal_max_times && !this.isBuffering && (this.cgiRetryTimes == 0 || curPosition - this.cgiRetryTimes > MediaPlayerConfig.PlayerConfig.buffer_report_interval)) {
                        // Stalls after a drag, or after autoplay with the first frame already
                        // reported, are recorded as drag buffering rather than normal buffering.
                        if (this.qualityReport.isAfterDrag() || (this.autoPlayFlag && this.hasReportedFirstFrame)) {
                            this.qualityReport.startBufferingAfterDrag(curPosition);
                            Logger.log("MediaPlayerManager.java", 0, 40, this.logTag, "startBufferingAfterDrag");
                        } else {
                            int curDownSpeed = getDownloadSpeed(1);
                            int avgDownSpeed = getDownloadSpeed(2);
                            Logger.log("MediaPlayerManager.java", 0, 40, this.logTag, "startBuffering currentPosition:" + curPosition + " curDownloadSpeed:" + curDownSpeed + "Kb/s avgDownloadSpeed:" + avgDownSpeed + "Kb/s");
                            this.qualityReport.setAvgSpeed(avgDownSpeed);
                            this.qualityReport.setCurrentSpeed(curDownSpeed);
                            this.qualityReport.startBuffering(curPosition);
                            new HashMap<>();
                            // The cache size is queried only for a valid proxy play id; otherwise
                            // 0 is recorded.
                            if (this.playManager != null && this.playId2 > 0) {
                                cacheSize = this.playManager.getPlayPropertyInfo(this.playId2, 1);
                            }
                            this.qualityReport.setBufferProperty(cacheSize);
                        }
                        this.isBuffering = true;
                    }
                } else {
                    // Movement closes any open buffering interval of the matching kind and records
                    // its end position in cgiRetryTimes. That position is the baseline for the
                    // interval check above.
                    if (true == this.isBuffering) {
                        if (this.qualityReport.isAfterDrag() || (this.autoPlayFlag && this.hasReportedFirstFrame)) {
                            this.qualityReport.finishBufferingAfterDrag(curPosition, 0, this.audioTrackIndex, this.bitrateIndex, NetworkUtil.getNetworkState(this.context));
                            Logger.log("MediaPlayerManager.java", 0, 50, this.logTag, "finishBufferingAfterDrag");
                        } else {
                            this.qualityReport.finishBuffering(curPosition, 0, this.audioTrackIndex, this.bitrateIndex, NetworkUtil.getNetworkState(this.context));
                            Logger.log("MediaPlayerManager.java", 0, 50, this.logTag, "finishBuffering");
                        }
                        this.cgiRetryTimes = curPosition;
                        this.isBuffering = false;
                    }
                    this.qualityReport.addPlayingTime((long) MediaPlayerConfig.PlayerConfig.check_buffing_time);
                    this.subtitleIndex = 0;
                }
            }
            // Updated on every gated tick, including when the position is 0.
            this.lastPosition = (long) curPosition;
        }
    }

    // Only speeds from 0 up to below 8 MiB per second count as valid samples.
    private boolean isSpeedValid(long downSpeed) {
        return downSpeed >= 0 && downSpeed < 8388608;
    }

    private void finishReport() {
        Logger.log("MediaPlayerManager.java", 0, 40, this.logTag, "finishReport");
        if (this.qualityReport != null) {
            this.qualityReport.setNetworkType(NetworkUtil.getNetworkType(this.context));
            String currentCdnUrl = null;
            if (this.playManager != null) {
                currentCdnUrl = this.playManager.getCurrentPlayCDNURL(this.playId2);
            }
            // A null or empty CDN URL leaves the report's URL unchanged.
            if (!(currentCdnUrl == null || TextUtils.isEmpty(currentCdnUrl))) {
                this.qualityReport.setCdnUrl(currentCdnUrl);
            }
            // Open buffering intervals and pending events are flushed first, so the final report
            // includes them.
            if (this.qualityReport.hasPendingBuffering()) {
                this.qualityReport.flushBuffering();
            }
            if (this.qualityReport.hasPendingEvent()) {
                this.qualityReport.flushPendingEvent();
            }
            if (this.qualityReport.getPlayType() == 2 || this.qualityReport.getPlayType() == 7) {
                // For report types 2 and 7, the flag is 1 when no play was ever reported and 0
                // otherwise.
                this.qualityReport.setPlayStartFlag(this.hasReportedPlay ? 0 : 1);
            }
            if (this.playManager != null) {
                this.qualityReport.setTotalOffset((int) this.playManager.getTotalOffset(this.playId2));
                this.qualityReport.setCurrentOffset((int) this.playManager.getCurrentOffset(this.playId2));
            }
            this.qualityReport.setAvgSpeed(getDownloadSpeed(2));
            this.qualityReport.setHardwareDecoding(this.decoderInfo != null ? this.decoderInfo.isHardwareDecoding() : false);
            // Sent last, after every field above has been filled in.
            this.qualityReport.report(this.context, NetworkUtil.getNetworkName(this.context));
        }
    }
}
