package com.tencent.moka.mediaplayer.logic;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.view.ViewGroup;
import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.moka.mediaplayer.api.MediaPlayerApi;
import com.tencent.moka.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.moka.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.moka.mediaplayer.api.TVK_UserInfo;
import com.tencent.moka.mediaplayer.config.MediaPlayerConfig;
import com.tencent.moka.mediaplayer.frame.FrameSource;
import com.tencent.moka.mediaplayer.live.LivePlayer;
import com.tencent.moka.mediaplayer.live.LiveProgInfo;
import com.tencent.moka.mediaplayer.player.IPlayerBase;
import com.tencent.moka.mediaplayer.plugin.PlayerEventListener;
import com.tencent.moka.mediaplayer.report.LivePlayerQualityReport;
import com.tencent.moka.mediaplayer.util.ExecutorHolder;
import com.tencent.moka.mediaplayer.util.Logger;
import com.tencent.moka.mediaplayer.util.NetworkUtil;
import com.tencent.moka.mediaplayer.videoad.AdBreakItem;
import com.tencent.moka.mediaplayer.videoad.AdCallback;
import com.tencent.moka.mediaplayer.videoad.AdHelper;
import com.tencent.moka.mediaplayer.videoad.AdItem;
import com.tencent.moka.mediaplayer.videoad.AdLoader;
import com.tencent.moka.mediaplayer.videoad.AdPlaybackListener;
import com.tencent.moka.mediaplayer.videoad.AdPresenter;
import com.tencent.moka.mediaplayer.videoad.MidAdController;
import com.tencent.moka.mediaplayer.videoad.PreAdPlayer;
import com.tencent.moka.mediaplayer.view.VideoRenderer;
import com.tencent.moka.mediaplayer.vodcgi.VideoInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

@SuppressLint("HandlerLeak")
public class MediaPlayerManager implements MediaPlayerApi {
    private Context context;
    private VideoRenderer playerView;
    private ListenerManager listener;
    private LivePlayerQualityReport reporter;
    MediaPlayerManager.PositionInfo positionInfo;

  /**
   * Holds the manager only weakly, so a registered receiver does not keep a released manager
   * alive; once it has been collected, broadcasts do nothing beyond refreshing the shared network
   * state.
   */
  static class NetworkChangeReceiver extends BroadcastReceiver {
    private WeakReference<MediaPlayerManager> managerRef;

    public NetworkChangeReceiver(MediaPlayerManager manager) {
      this.managerRef = new WeakReference<MediaPlayerManager>(manager);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
      // The network refresh goes to the shared executor, off the broadcast thread, so onReceive
      // returns without waiting on it.
      ExecutorHolder.executor.execute(new Runnable() {
        @Override
        public void run() {
          // A failure here is swallowed on purpose, so refreshNetworkState below still runs.
          try {
            NetworkUtil.updateNetworkType(context);
          } catch (Exception e) {
          }

          Logger.log("MediaPlayerManager.java", 0, 40, "mediaplayermgr", "Network type change.");
          NetworkUtil.refreshNetworkState(context);
        }
      });
      // onNetworkSwitch is called right away and does not wait for the queued refresh, so it may
      // see the network state from before this change.
      MediaPlayerManager manager = this.managerRef.get();
      // Null once the manager has been garbage collected.
      if (manager != null) {
        manager.onNetworkSwitch(context);
      }

    }
  }

    class PositionInfo {
        int start;
        int end;
        int duration;
    }

    /**
     * Resizing in onSurfaceChanged treats AD_STATE_NONE and AD_STATE_DONE alike, as no ad in
     * progress.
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
     * The surface callbacks treat STATE_STOPPED_CAN_CONTINUE like STATE_IDLE and skip surface work
     * in both.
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

    private static int sInstanceCount = 0;
    private static boolean sInitialized = false;
    private List<AdItem> adItems;
    private AdItem currentAdItem;
    private List<AdItem> secondaryAdItems;
    private AdItem secondaryAdItem;
    private AdCallback adCallback;
    private ArrayList<Integer> idList;
    private VideoInfo videoInfo;
    private VideoInfo lastVideoInfo;
    private LiveProgInfo liveProgInfo;
    private long cgiStartTime;
    private String[] definitionNames;
    private CodecSupportChecker codecSupportChecker;
    private Object adExtra;
    private MediaPlayerApi.UserInfoProvider userInfoProvider;
    private MediaPlayerApi.UrlProcessor urlProcessor;
    private MediaPlayerApi.PlayerDataListener eventListener;
    private MediaPlayerApi.FrameListener frameListener;
    private MediaPlayerApi.OnCompleteListener onCompleteListener;
    private HashMap<String, VideoInfo> videoInfoCache;
    private IPlayerBase player;
    private PreAdPlayer adController;
    private AdPresenter adPresenter;
    private AdLoader adLoader;
    private MidAdController midAd;
    private AdHelper adHelper;
    private AdPlaybackListener adPlaybackListener;
    private Timer timer;
    private MediaPlayerManager.PlayerHandler handler;
    private FrameSource frameSource;
    private String logTag = "MediaPlayerMgr";
    private LivePlayer liveController = null;
    private HandlerThread handlerThread = null;
    private int playSequence = 0;
    /**
     * -1 is the starting value for this and the other ids below, before any value is stored.
     */
    private int playId = -1;
    private int downloadPlayId = -1;
    private int lastSwitchId = -1;
    private int proxyPlayId = -1;
    private IPlayManager playManager = null;
    private CgiRequester cgiRequester = null;
    private TVK_PlayerVideoInfo playerVideoInfo = null;
    private TVK_PlayerVideoInfo lastPlayerVideoInfo = null;
    private TVK_UserInfo userInfo = null;
    private int openType = 0;
    private long savedPosition = 0L;
    private long endPos = 0L;
    private float pendingSpeed = -1.0F;
    private String currentVid = "";
    private boolean isInitialized = false;
    private boolean isOpening = false;
    private boolean isMuted = false;
    private boolean isPaused = false;
    /**
     * Separate from mgrState below, which is the field the surface callbacks read. The two are not
     * kept in sync anywhere in this class.
     */
    private volatile PlayerMgrState state = PlayerMgrState.STATE_IDLE;
    private IPlayerBase.PlayerState playerState = IPlayerBase.PlayerState.IDLE;
    private volatile boolean isStopping = false;
    private long lastSeekPosition = 0L;
    private long seekStartTime = 0L;
    private long bufferStartTime = 0L;
    private boolean hasSkipStart = false;
    private PlayerMgrState mgrState = PlayerMgrState.STATE_IDLE;
    /**
     * One ad state per slot. Only adState, midAdState and postAdState gate the resize in
     * onSurfaceChanged.
     */
    private VideoAdState adState = VideoAdState.AD_STATE_NONE;
    private VideoAdState postAdState = VideoAdState.AD_STATE_NONE;
    private VideoAdState midAdState = VideoAdState.AD_STATE_NONE;
    private VideoAdState ivbAdState = VideoAdState.AD_STATE_NONE;
    private VideoAdState superAdState = VideoAdState.AD_STATE_NONE;
    private VideoAdState cornerAdState = VideoAdState.AD_STATE_NONE;
    private VideoAdState loopAdState = VideoAdState.AD_STATE_NONE;
    private List<AdBreakItem> ivbAdList = null;
    private boolean continueFlag = false;
    private boolean isAdCompleted = false;
    private boolean isAdDownloadDone = false;
    private boolean isLocalOpen = false;
    private int adDuration = 0;
    private int adPosition = 0;
    private int adErrorCount = 0;
    private int bufferRetryCount = 0;
    private int switchRetryCount = 0;
    private int cgiRetryCount = 0;
    private int playMode = 1;
    private boolean isPreparedDownload = false;
    private boolean isCacheEnabled = false;
    private boolean hasReportedFirstFrame = false;
    private boolean hasConfig = false;
    private boolean hasMidAd = false;
    private int cgiErrorCount = 0;
    private int seekCount = 0;
    private boolean isError = false;
    private boolean isAutoPlay = false;
    private boolean isRunning = false;
    private float volume = 1.0F;
    private boolean forceH264 = false;
    private int playerType = 1;
    private String playUrl = null;
    private String[] backupUrls = null;
    private String curDefinition = null;
    private int bitrate = 0;
    private int height = 0;
    private int skipCount = 0;
    private long startPosition = 0L;
    private long skipEndPosition = 0L;
    private int cachedSeekTarget = -1;
    private boolean hasPlayBackup = false;
    private boolean isHevc = false;
    private int firstSeekPosition = -1;
    private int audioCode = -1;
    private int bufferTarget = -1;
    private int bitrateLevel = -1;
    private int videoHeight = -1;
    private int videoWidth = -1;
    private String errorInfo = "";
    private long advStartTime = 0L;
    private int adType = 0;
    private IPlayManager proxyPlayManager = null;
    private int bufferCount = 0;
    private long firstFrameTime = 0L;
    private boolean hasReportedPlay = false;
    private boolean isAutoPlay2 = false;
    private boolean isLiveBackPlay = false;
    private int playErrorCount = 0;
    private int adErrorCode = 0;
    private int adErrorType = 0;
    private TVK_NetVideoInfo netVideoInfo = null;
    private boolean isSwitching = false;
    private VideoRenderer delayedView = null;
    private Map<String, String> extraParams = null;
    private int targetDefinitionIndex = -1;
    private long lastPlayStartTime = 0L;
    private PlaybackTimeStats playbackTimeStats = null;
    private String pendingDataSource = "";
    private boolean isDataSourceSet = false;
    private String lastErrorCode = "";
    private PlayerEventListener logoPlugin = null;
    private PlayerEventListener reportPlugin = null;
    private PlayerEventListener qualityPlugin = null;
    private PlayerEventListener adPlugin = null;
    private PlayerEventListener secondAdPlugin = null;
    private int playerFlags = 0;
    /**
     * Keeps the player, the ad controllers and the event listener in step with the render
     * surface's lifecycle.
     */
    private VideoRenderer.SurfaceListener surfaceCallback = new VideoRenderer.SurfaceListener() {
        @Override
        public void onSurfaceCreated(Object surface) {
            Logger.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag, "onSurfaceCreated, mMgrState:" + MediaPlayerManager.this.mgrState + ", mAdState:" + MediaPlayerManager.this.adState + ", MidAdState: " + MediaPlayerManager.this.midAdState + ", mPostrollAdState:" + MediaPlayerManager.this.postAdState);
            if (MediaPlayerManager.this.listener != null) {
                HashMap map = new HashMap<>();
                // Integer division truncates, so a position of 12345 gives a ptime of 12.
                map.put("ptime", MediaPlayerManager.this.getCurrentPosition() / 1000L);
                MediaPlayerManager.this.dispatchEvent(901, 0, 0, "", map);
            }

            if (MediaPlayerManager.this.reporter != null) {
                MediaPlayerManager.this.reporter.stopLive();
            }

            // Each component gets the new surface in this order: adController, player, midAd,
            // adLoader. One Throwable skips the calls after it, and the rest of the callback still
            // runs.
            if (MediaPlayerConfig.PlayerConfig.set_display_mul_times_surfaceCreate) {
                try {
                    if (MediaPlayerManager.this.adController != null) {
                        MediaPlayerManager.this.adController.setDisplay(surface);
                    }

                    if (MediaPlayerManager.this.player != null) {
                        MediaPlayerManager.this.player.setDisplay(surface);
                    }

                    if (MediaPlayerManager.this.midAd != null) {
                        MediaPlayerManager.this.midAd.setDisplay(surface);
                    }

                    if (MediaPlayerManager.this.adLoader != null) {
                        MediaPlayerManager.this.adLoader.setDisplay(surface);
                    }
                } catch (Throwable e) {
                    Logger.log("MediaPlayerManager.java", 0, 20, MediaPlayerManager.this.logTag, "onSurfaceCreated : " + e.toString());
                }
            }

            // The rest of the surface setup runs later on the handler's thread, after setDisplay
            // above has already been called. With no handler it is skipped.
            if (MediaPlayerManager.this.handler != null) {
                MediaPlayerManager.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MediaPlayerManager.this.handleSurfaceCreated();
                    }
                });
            }

        }

        @Override
        public void onSurfaceDestroyed(Object surface) {
            if (MediaPlayerManager.this.listener != null) {
                HashMap map = new HashMap<>();
                map.put("ptime", MediaPlayerManager.this.getCurrentPosition() / 1000L);
                MediaPlayerManager.this.dispatchEvent(900, 0, 0, "", map);
            }

            if (MediaPlayerManager.this.reporter != null) {
                MediaPlayerManager.this.reporter.startLive();
            }

            // A destroyed surface is ignored in STATE_IDLE and STATE_STOPPED_CAN_CONTINUE, the
            // same two states onSurfaceChanged skips.
            if (MediaPlayerManager.this.mgrState != MediaPlayerManager.PlayerMgrState.STATE_IDLE && MediaPlayerManager.this.mgrState != MediaPlayerManager.PlayerMgrState.STATE_STOPPED_CAN_CONTINUE) {
                Logger.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag, "OnSurfaceDestory, State: " + MediaPlayerManager.this.mgrState + ", mAdState: " + MediaPlayerManager.this.adState + ", midAdState: " + MediaPlayerManager.this.midAdState + ", postrollAdState: " + MediaPlayerManager.this.postAdState);
                if (MediaPlayerManager.this.handler != null) {
                    // Deferred to the handler's thread like handleSurfaceCreated; with no handler
                    // it is not run at all.
                    MediaPlayerManager.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            MediaPlayerManager.this.handleSurfaceDestroyed();
                        }
                    });
                }
            } else {
                Logger.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag, "OnSurfaceDestory, return,state error: " + MediaPlayerManager.this.mgrState);
            }

        }

        @Override
        public void onSurfaceChanged(Object surface) {
            // Returns before setDisplay, so in these states the components keep their previous
            // surface.
            if (MediaPlayerManager.this.mgrState == MediaPlayerManager.PlayerMgrState.STATE_IDLE || MediaPlayerManager.this.mgrState == MediaPlayerManager.PlayerMgrState.STATE_STOPPED_CAN_CONTINUE) {
                Logger.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag, "onSurfaceChanged, return,state error: " + MediaPlayerManager.this.mgrState);
                return;
            }

            // Same order and the same Throwable handling as onSurfaceCreated, but behind a
            // separate config flag.
            if (MediaPlayerConfig.PlayerConfig.set_display_mul_times_surfacechange) {
                try {
                    if (MediaPlayerManager.this.adController != null) {
                        MediaPlayerManager.this.adController.setDisplay(surface);
                    }

                    if (MediaPlayerManager.this.player != null) {
                        MediaPlayerManager.this.player.setDisplay(surface);
                    }

                    if (MediaPlayerManager.this.midAd != null) {
                        MediaPlayerManager.this.midAd.setDisplay(surface);
                    }

                    if (MediaPlayerManager.this.adLoader != null) {
                        MediaPlayerManager.this.adLoader.setDisplay(surface);
                    }
                } catch (Throwable e) {
                    Logger.log("MediaPlayerManager.java", 0, 20, MediaPlayerManager.this.logTag, "onSurfaceChanged : " + e.toString());
                }
            }

            try {
                // Resize the video view only when no pre, mid or postroll ad is in progress.
                if (MediaPlayerManager.this.playerView != null && MediaPlayerManager.this.player != null && (MediaPlayerManager.this.adState == MediaPlayerManager.VideoAdState.AD_STATE_DONE || MediaPlayerManager.this.adState == MediaPlayerManager.VideoAdState.AD_STATE_NONE) && (MediaPlayerManager.this.midAdState == MediaPlayerManager.VideoAdState.AD_STATE_DONE || MediaPlayerManager.this.midAdState == MediaPlayerManager.VideoAdState.AD_STATE_NONE) && (MediaPlayerManager.this.postAdState == MediaPlayerManager.VideoAdState.AD_STATE_DONE || MediaPlayerManager.this.postAdState == MediaPlayerManager.VideoAdState.AD_STATE_NONE)) {
                    // videoWidth and videoHeight start at -1, so this event can carry -1 if no
                    // size has been stored yet.
                    MediaPlayerManager.this.dispatchEvent(3000, MediaPlayerManager.this.videoWidth, MediaPlayerManager.this.videoHeight, "", (ViewGroup) MediaPlayerManager.this.playerView);
                }
            } catch (Exception e) {
                Logger.printException(MediaPlayerManager.this.logTag, e);
            }
        }

        @Override
        public void onLayoutChanged(int left, int top, int right, int bottom) {
        }
    };
    private boolean isStarted = false;
    private boolean isEnabled = true;
}
