package com.tencent.moka.mediaplayer.logic;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.moka.mediaplayer.api.MediaPlayerApi;
import com.tencent.moka.mediaplayer.api.ShouqApi;
import com.tencent.moka.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.moka.mediaplayer.api.TVK_NetVideoInfo.DefnInfo;
import com.tencent.moka.mediaplayer.api.callback.PlayerCallback;
import com.tencent.moka.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.moka.mediaplayer.api.TVK_UserInfo;
import com.tencent.moka.mediaplayer.capture.ImageCapture;
import com.tencent.moka.mediaplayer.config.MediaPlayerConfig.AdConfig;
import com.tencent.moka.mediaplayer.config.MediaPlayerConfig.PlayerConfig;
import com.tencent.moka.mediaplayer.config.MediaPlayerConfig;
import com.tencent.moka.mediaplayer.config.TencentVideo;
import com.tencent.moka.mediaplayer.config.UIconfig;
import com.tencent.moka.mediaplayer.core.PlayerInit;
import com.tencent.moka.mediaplayer.frame.FrameSource;
import com.tencent.moka.mediaplayer.live.LivePlayer;
import com.tencent.moka.mediaplayer.live.LivePlayerFactory;
import com.tencent.moka.mediaplayer.live.LiveProgInfo;
import com.tencent.moka.mediaplayer.player.CodecCapability;
import com.tencent.moka.mediaplayer.player.IPlayerBase;
import com.tencent.moka.mediaplayer.player.PlayerFactory;
import com.tencent.moka.mediaplayer.player.PlayerLoader;
import com.tencent.moka.mediaplayer.plugin.AdPlugin;
import com.tencent.moka.mediaplayer.plugin.IPlugin;
import com.tencent.moka.mediaplayer.plugin.LogoPlugin;
import com.tencent.moka.mediaplayer.plugin.PlayerEventListener;
import com.tencent.moka.mediaplayer.plugin.PluginManager;
import com.tencent.moka.mediaplayer.proxy.CacheManager;
import com.tencent.moka.mediaplayer.report.LivePlayerQualityReport;
import com.tencent.moka.mediaplayer.report.ReportConfig;
import com.tencent.moka.mediaplayer.report2.ReportFactory;
import com.tencent.moka.mediaplayer.report2.ReportSink;
import com.tencent.moka.mediaplayer.thirdparty.shouq.ShouqHelper;
import com.tencent.moka.mediaplayer.ui.ad.AdViewPluginFactory;
import com.tencent.moka.mediaplayer.util.CommonUtils;
import com.tencent.moka.mediaplayer.util.ErrorCodes;
import com.tencent.moka.mediaplayer.util.ExecutorHolder;
import com.tencent.moka.mediaplayer.util.Logger;
import com.tencent.moka.mediaplayer.util.NetworkUtil;
import com.tencent.moka.mediaplayer.util.NumberParser;
import com.tencent.moka.mediaplayer.util.ThreadExecutor;
import com.tencent.moka.mediaplayer.util.UrlUtil;
import com.tencent.moka.mediaplayer.report.CodecSupportChecker;
import com.tencent.moka.mediaplayer.util.DefinitionComparator;
import com.tencent.moka.mediaplayer.util.LogUtil;
import com.tencent.moka.mediaplayer.util.TextUtil;
import com.tencent.moka.mediaplayer.util.ThreadPool;
import com.tencent.moka.mediaplayer.videoad.AdBreakItem;
import com.tencent.moka.mediaplayer.videoad.AdCallback;
import com.tencent.moka.mediaplayer.videoad.AdExtraInfo;
import com.tencent.moka.mediaplayer.videoad.AdFactory;
import com.tencent.moka.mediaplayer.videoad.AdHelper;
import com.tencent.moka.mediaplayer.videoad.AdItem;
import com.tencent.moka.mediaplayer.videoad.AdLoader;
import com.tencent.moka.mediaplayer.videoad.AdPlaybackListener;
import com.tencent.moka.mediaplayer.videoad.AdPlayerFactory;
import com.tencent.moka.mediaplayer.videoad.AdPresenter;
import com.tencent.moka.mediaplayer.videoad.IvbAd;
import com.tencent.moka.mediaplayer.videoad.LoopAd;
import com.tencent.moka.mediaplayer.videoad.LoopAdController;
import com.tencent.moka.mediaplayer.videoad.MidAd;
import com.tencent.moka.mediaplayer.videoad.MidAdController;
import com.tencent.moka.mediaplayer.videoad.PauseAd;
import com.tencent.moka.mediaplayer.videoad.PostrollAd;
import com.tencent.moka.mediaplayer.videoad.PreAd;
import com.tencent.moka.mediaplayer.videoad.PreAdPlayer;
import com.tencent.moka.mediaplayer.videoad.SuperIvbAd;
import com.tencent.moka.mediaplayer.view.VideoRenderer;
import com.tencent.moka.mediaplayer.vodcgi.VideoInfo;
import com.tencent.moka.mediaplayer.vodcgi.VodCgiClient;
import com.tencent.moka.mediaplayer.wrapper.AuthChecker;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.UUID;
import org.json.JSONObject;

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

                    if (MediaPlayerManager.this.adLoader2 != null) {
                        MediaPlayerManager.this.adLoader2.setDisplay(surface);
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
                        MediaPlayerManager.this.onSurfaceCreated();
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
                            MediaPlayerManager.this.onSurfaceDestroyed();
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

                    if (MediaPlayerManager.this.adLoader2 != null) {
                        MediaPlayerManager.this.adLoader2.setDisplay(surface);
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

	private int playId2 = -1;
	private CgiRequester playerCore = null;
	private FrameSource statsReporter;

	private volatile PlayerMgrState playerState = PlayerMgrState.STATE_IDLE;
	private IPlayerBase.PlayerState playerState2 = IPlayerBase.PlayerState.IDLE;
	private VideoAdState bufferAdState = VideoAdState.AD_STATE_NONE;
	private List<AdItem> adItemList = null;
	private int adCgiCount = 0;
	private int playRate = 1;
	MediaPlayerManager.PositionInfo counters;
	private int retryCount = 0;
	private AdLoader adLoader2;
	private PlayerQualityReport qualityReport;

	private ArrayList<Integer> bufferedPositions;

	PlayInfoListener playerEventCallback = new PlayInfoListener() {

		@Override
		public void onCurrentPlayClipDownLoadFinish(int clipNo, int playid){

		}

		@Override
		public void onCurrentPlayClipConnectFailed(int clipNo) {

		}

		@Override
		public void onCurrentPlayClipConnectSuccess(int clipNo) {

		}

		@Override
		public void onPlayInfoSuccess(int playId, VideoInfo vi){
			if (MediaPlayerManager.this.listener != null)
				MediaPlayerManager.this.listener.dispatchVr(
						MediaPlayerManager.this,
						34,
						Long.valueOf(System.currentTimeMillis()));
			// The result is handed to the handler as message 900004 with the play id; 900005 below
			// carries the error code and text.
			NumberParser.sendMessage(handler,
					900004, playId,
					0, vi);
		}

		@Override
		public void onPlayInfoError(int playId, int errorGlobalCode,
				String errorInfo) {

			if (null != MediaPlayerManager.this.listener) {
				MediaPlayerManager.this.listener.dispatchVr(
						MediaPlayerManager.this,
						34,
						Long.valueOf(System.currentTimeMillis()));
			}

			NumberParser.sendMessage(handler,
					900005,
					playId, errorGlobalCode, errorInfo);
		}

		@Override
		public long getCurrentPosition() {
			return MediaPlayerManager.this.getCurrentPosition2();
		}
		@Override
		public long getPlayerBufferLength() {
			return player != null ? player.getBufferLength() : 0;
		}

		@Override
		public int getCurrentPlayClipNo() {
			return player != null ? player.getCurrentClipNo() : 0;
		}

		@Override
		public void onCurrentVideoAllDownloadFinish(int returnID) {
			Logger.log("MediaPlayerManager.java", 0, 40, logTag,
					"onCurrentVideoAllDownloadFinish, playId = " + returnID);
			// While ads are buffering, each finished download starts the next ad URL; once the
			// list is empty the real video download begins.
			if (bufferAdState == VideoAdState.AD_STATE_PLAYING) {
				Logger.log("MediaPlayerManager.java", 0, 40, logTag,
						"onCurrentVideoAllDownloadFinish, current ad download finished ");
				if (adItemList == null || adItemList.isEmpty()) {
					try {
						Logger.log("MediaPlayerManager.java", 0, 40, logTag,
								"onCurrentVideoAllDownloadFinish, no ad to download, start download video");
						bufferAdState = VideoAdState.AD_STATE_NONE;
						int playidx = 0;
						// A non-numeric usecacheflag makes Integer.valueOf throw, which ends in
						// error 123 below, as does a null lastPlayerVideoInfo.
						if (lastPlayerVideoInfo.getExtraRequestParams() != null && lastPlayerVideoInfo.getExtraRequestParams().get("usecacheflag") != null) {
							playidx = Integer.valueOf(lastPlayerVideoInfo.getExtraRequestParams().get("usecacheflag"));
						}

						playId2 = playManager.startOnlineOrOfflinePlay(context, 3, lastPlayerVideoInfo.getVid(), lastPlayerVideoInfo.getCid(),
								currentVid, lastPlayerVideoInfo.getProxyParams(), lastPlayerVideoInfo.getDownloadParams(), playidx, playerCore, playerVideoInfo.getExtraInfo(), lastPlayerVideoInfo.getReportParams());

					} catch (Throwable e) {
						Logger.log("MediaPlayerManager.java", 0, 10, logTag,
								"dealVideoRequest, download start failed, " + e.toString());
						notifyError(123, 100, 0, (int) savedPosition, "", null);
					}
				} else {
					Logger.log("MediaPlayerManager.java", 0, 40, logTag,
							"onCurrentVideoAllDownloadFinish, continue to download ad");
					// Without a play manager the ad item is not removed and stays first in the
					// list.
					if (FactoryManager.getPlayManager() != null) {
						playId2 = FactoryManager.getPlayManager().StartPlayByUrl(0, 3, 3, "", "", 0, false, TencentVideo.getStaGuid(), 0, 0,
								adItemList.get(0).getUrl());
						adItemList.remove(0);
					}
				}
			} else {
				Logger.log("MediaPlayerManager.java", 0, 40, logTag,
						"onCurrentVideoAllDownloadFinish, fetch next video");
				if (listener != null)
					listener.dispatchVr(MediaPlayerManager.this, 36, null);
			}
		}

		@Override
		public void onLoopVideoStartPlay(String title) {
			Logger.log("MediaPlayerManager.java", 0, 40, logTag, "onLoopVideoStartPlay");
			if (null != qualityReport) {
				// adDuration doubles as a marker: onLoopAdvStartPlay sets it to 1, the previous
				// report is finished here only when it is not 1, and it is reset to 0 once passed
				// to startReport.
				if(1 != adDuration){
					finishReport(); // 结束上一个广告或节目的上报
				}
				Logger.log("MediaPlayerManager.java", 0, 10, "播放量上报", "轮播视频开始上报");
				qualityReport.setTitle(title);
				if (null != videoInfoCache) {
					VideoInfo info = videoInfoCache.get(title);
					qualityReport.setVideoInfo(info);
				}
				qualityReport.startReport(context, playUrl, playRate,
						14, adDuration,
						adCgiCount, sInstanceCount, playerVideoInfo.getReportParams());
				adDuration = 0;
				qualityReport.updatePlayTime(0L, context);
			}

			if (null != listener) {
				listener.dispatchVr(MediaPlayerManager.this,
						38, title);
			}
		}

		@Override
		public void onLoopAdvStartPlay(String title) {
			Logger.log("MediaPlayerManager.java", 0, 40, logTag, "onLoopAdvStartPlay");
			if (null != qualityReport) {
				finishReport(); // 结束上一个广告或节目的上报
				Logger.log("MediaPlayerManager.java", 0, 10, "播放量上报", "轮播广告开始上报");
				qualityReport.setTitle(title);
				qualityReport.startReport(context, playUrl, playRate,
						13, adDuration,
						adCgiCount, sInstanceCount, playerVideoInfo.getReportParams());
				adDuration = 1;
			}

			if (null != listener) {
				listener.dispatchVr(MediaPlayerManager.this,
						37, Long.valueOf(advStartTime));
			}
		}

		@Override
		public void onPlayRequestError(String videoId, int errcode){

		}

		@Override
		public void onPlayError(int returnID, int errorGlobalCode,
				String errorInfo) {
			Logger.log("MediaPlayerManager.java", 0, 40, logTag,
					"onPlayError, playId = " + returnID
					+ ", errorGlobalCode=" + errorGlobalCode
					+ ", errorCode" + errorInfo + "Current mMgrState: " + mgrState);

			// errorInfo 格式: 模块错误码;全局错误码
			int mproxyModelErrorCode = 0;
			if (!TextUtils.isEmpty(errorInfo)) {
				final String[] infos = errorInfo.split(";");
				if (infos != null && infos.length > 0) {

					// The first field gives the module code (fallback 0); a second field replaces
					// errorGlobalCode only through parseInt with the incoming value as fallback,
					// e.g. "2;101" gives 2 and 101.
					mproxyModelErrorCode = NumberParser
							.parseInt(infos[0], 0);
					if (infos.length > 1)
						errorGlobalCode = NumberParser.parseInt(infos[1],
								errorGlobalCode);
				}
			}

			// Errors are only acted on while a player is preparing, prepared or running; in any
			// other state they are logged and ignored.
			if (mgrState != PlayerMgrState.STATE_PREPARING
					&& mgrState != PlayerMgrState.STATE_PREPARED
					&& mgrState != PlayerMgrState.STATE_RUNNING) {
				Logger.log("MediaPlayerManager.java", 0, 10, logTag,
						"onPlayError, MgrState = " + mgrState + ", ignore it");
				return;
			}

			if (isOpening == true) {
				Logger.log("MediaPlayerManager.java", 0, 10, logTag,
						"onPlayError, mIsProcessPlayError = " + isOpening + ", ignore it");
				return;
			}

			// The counter is bumped before the play type and returnID are checked, so a stale id
			// or an unhandled play type still uses up one retry.
			if (bufferRetryCount < MediaPlayerConfig.PlayerConfig.proxy_check_exception_player_retry_times) {
				bufferRetryCount++;
				if (2 == playerVideoInfo
						.getPlayType() && MediaPlayerConfig.PlayerConfig.is_allow_proxy_check_exception) {
					// Only errors for the current download id may trigger a retry; errors from an
					// earlier request are ignored.
					if (returnID != playId2) {
						Logger.log("MediaPlayerManager.java", 0, 10, logTag,
								"onPlayError, id not equal error, returnID: " + returnID);
						return;
					}
					Logger.log("MediaPlayerManager.java", 0, 10, logTag,
							"onPlayError, mProxyCheckExceptionPlayerRetryTimes: "
							+ bufferRetryCount);
					Logger.log("MediaPlayerManager.java", 0, 10, logTag,
							"onPlayError, mMgrStateBeforeSwitchPlayer: "
							+ playerState);
					// Set before switching so that further errors are dropped at the isOpening
					// check until the flag is cleared.
					isOpening = true;
					// Keep the more advanced of the saved state and the current one; a second
					// switch must not lower the state remembered from the first.
					if (playerState.ordinal() < mgrState.ordinal())
						playerState = mgrState;
					if (null != player && player.isPaused()) {
						playerState2 = IPlayerBase.PlayerState.PAUSED;
					} else {
						playerState2 = IPlayerBase.PlayerState.IDLE;
					}

					qualityReport.setSwitchErrorCode(String
							.valueOf(errorGlobalCode));
					qualityReport.setLastErrorCode(String
							.valueOf(errorGlobalCode));

					if (null != bufferedPositions)
						bufferedPositions.add(0, playerType);
					// Retry at the current definition when one is known, otherwise fall back to
					// currentVid.
					if (null != netVideoInfo && null != netVideoInfo.getCurDefinition()
							&& !TextUtils.isEmpty(netVideoInfo.getCurDefinition().getDefinition())) {
						qualityReport.setSwitchDefinition(netVideoInfo.getCurDefinition().getDefinition());
						switchDefinitionInner(
								netVideoInfo.getCurDefinition().getDefinition(),
								getCurrentPosition2());
					} 
					else {
						qualityReport.setSwitchDefinition(currentVid);
						switchDefinitionInner(currentVid, getCurrentPosition2());
					}

				} else if (8 == playerVideoInfo
						.getPlayType()) {
					// A loop VOD is only reopened from the running state.
					if (mgrState != PlayerMgrState.STATE_RUNNING) {
						Logger.log("MediaPlayerManager.java", 0, 10, logTag,
								"onPlayError, state error: "
								+ mgrState);
						return;
					}

					// Stop failures are ignored so that release and reopen still happen.
					try {
						player.stop();
					} catch (Exception e) {
					}

					try {
						Logger.log("MediaPlayerManager.java", 0, 40, logTag,
								"onPlayError, PLAYER_TYPE_LOOP_VOD");
						isOpening = true;
						qualityReport.setSwitchPlayerType(String.valueOf(playerType));
						qualityReport.setSwitchErrorCode(String.valueOf(errorGlobalCode));
						isInitialized = true;
						if (playerState.ordinal() < mgrState.ordinal())
							playerState = mgrState;
						player.release(); // 释放当前播放器
						player = null;
						openPlayer(playerType, 0);
					} catch (Exception e) {
						Logger.log("MediaPlayerManager.java", 0, 10, logTag,
								"onPlayError, exception:"
								+ e.toString());
					}
				} else {
					Logger.log("MediaPlayerManager.java", 0, 10, logTag,
							"onPlayError, ignore propcess the play type:"
							+ playerVideoInfo.getPlayType());
				}

			} else { // 重试达到最大次数
				// With proxy checking off, an error after the retry limit is neither switched nor
				// reported here.
				if (MediaPlayerConfig.PlayerConfig.is_allow_proxy_check_exception) {
					if (returnID != playId2) {
						Logger.log("MediaPlayerManager.java", 0, 10, logTag,
								"onPlayError, id not equal error, returnID: "
								+ returnID);
						return;
					}
					isOpening = true;
					TVK_NetVideoInfo.DefnInfo defnInfo = null;
					if (null != playerVideoInfo && null != netVideoInfo) {
						defnInfo = PlayerSwitchHelper
								.switchNextDefinition(netVideoInfo.getCurDefinition(), netVideoInfo.getDefinitionList(),
										playerVideoInfo.getPlayType(),
										netVideoInfo.getSwitchFlag());
					}
					
					if (null == defnInfo) {
						int detailModel =0;
						int errorCode = 0;
						String result = null;
						if (null != playManager) {
							result = playManager.getPlayErrorCodeStr(returnID);
							Logger.log("MediaPlayerManager.java", 0, 40, logTag,
									"MODEL DOWNLOAD ERR, :: = "
									+ result);
						}
						if (!TextUtils.isEmpty(result)) {
							String info[] = result.split(";");
							if (info != null && info.length >= 2) {
								detailModel = NumberParser.parseInt(info[0], 0);
								// lastErrorCode keeps the raw field; only the parsed code drops
								// the decimal part, e.g. "3;1401.2" gives detailModel 3, errorCode
								// 1401, lastErrorCode "1401.2".
								lastErrorCode = info[1];

								if (!TextUtils.isEmpty(info[1])
										&& info[1].contains(".")) {
									String[] tmp = info[1].split("[.]");
									info[1] = tmp[0];
								}

								errorCode = NumberParser.parseInt(info[1], 0);

							}

						}

						Logger.log("MediaPlayerManager.java", 0, 40, logTag,
								"MODEL_DOWNLOAD_ERR, detailModel="
								+ detailModel + ", errorCode" + errorCode);
						// A nonzero model code from the play manager wins; otherwise the codes
						// parsed from errorInfo are reported.
						if (detailModel != 0) {
							notifyError(
									230,
									detailModel, errorCode,
									(int) getCurrentPosition2(), null, null);
						} else {
							notifyError(230, mproxyModelErrorCode,
									errorGlobalCode,
									(int) getCurrentPosition2(), null, null);
						}
					} else {
						Logger.log("MediaPlayerManager.java", 0, 10, logTag,
								"onPlayError, mMgrStateBeforeSwitchPlayer: "
								+ playerState);
						// Switching to a new definition starts a fresh retry budget and drops the
						// recorded player history.
						bufferRetryCount = 0;
						if (playerState.ordinal() < mgrState.ordinal())
							playerState = mgrState;
						bufferedPositions = null;

						qualityReport.setSwitchErrorCode(String
								.valueOf(errorGlobalCode));
						qualityReport.setLastErrorCode(String
								.valueOf(errorGlobalCode));
						qualityReport.setSwitchDefinition(defnInfo.getDefinition());
						switchDefinitionInner(defnInfo.getDefinition(),
								getCurrentPosition2());
					}
				}
			}
		}

		@Override
		public void onPlayError(int returnID) {
			Logger.log("MediaPlayerManager.java", 0, 10, logTag, "onPlayError id:" + returnID);

		}

		@Override
		public long getAdvRemainTime() {
			long advRemainTime = 0;
			// Remaining time is nonzero only while a pre-roll ad is playing.
			if (null != adController
					&& VideoAdState.AD_STATE_PLAYING == adState) {
				advRemainTime = adController.getRemainTime();
			}
			Logger.log("MediaPlayerManager.java", 0, 40, logTag,
					"getAdvRemainTime, remainTime: "
					+ advRemainTime + ", mPreAdState: " + adState);
			return advRemainTime;
		}

		@Override
		public Object onPlayCallback(int nMsgCode, Object param1, Object param2, Object param3) {
			Logger.log("MediaPlayerManager.java", 0, 40, logTag, "onPlayCallback, message:" + nMsgCode);
			switch (nMsgCode) {
			case 1:
				listener.dispatchVr(MediaPlayerManager.this, 39, null);
				break;
			}
			return null;
		}

		@Override
		public void onPlayByUrlError(String urlString, String title) {

		}
	};
    private AdBreakItem adLoader;

    LivePlayer.LivePlayerListener liveProgListener = new LivePlayer.LivePlayerListener() {
        @Override
        public void onLiveProgInfoSuccess(int contentType, LiveProgInfo progInfo) {
            // Success and failure both stamp event 34 with the current time. With no listener, the
            // stamp is skipped but the result is still posted.
            if (listener != null) {
                listener.dispatchVr(MediaPlayerManager.this, 34, Long.valueOf(System.currentTimeMillis()));
            }
            // The result is posted to the handler instead of being handled inline. Success and
            // failure are told apart only by the message code (900006 and 900007).
            NumberParser.sendMessage(handler, 900006, 0, 0, progInfo);
        }

        @Override
        public void onLiveProgInfoFailure(int contentType, LiveProgInfo progInfo) {
            if (listener != null) {
                listener.dispatchVr(MediaPlayerManager.this, 34, Long.valueOf(System.currentTimeMillis()));
            }
            NumberParser.sendMessage(handler, 900007, 0, 0, progInfo);
        }
    };

    private ManagerPollTask playInfoHolder = null;
    private int retryCounter = 0;
    private int definitionType = -1;
    private long lastTimeStamp = 0;
    private int subtitleIndex = 0;
    private int audioTrackIndex = 0;
    private int bitrateIndex = 0;
    private ScheduledTaskThread playerConfig;
    private int maxRetryCount = 5;
    private int failCount = 0;
    private LinkedList<Integer> errorCodes = new LinkedList<Integer>();
    private long startTimeMillis = 0;
    private int defaultTimeout;
    private int preloadAdTimeMs;
    private int cgiRetryTimes;
    private AdCallback.IvbAdCallback ivbAdCallback;
    private AdHelper.MidAdCountdownCallback midAdCountdownCallback;
    private PreAdPlayer.PostrollAdCallback insertAdController;
    private AdPlaybackListener.AdPlaybackCallback bannerAdController;
    private MidAdController.MidAdCallback midAdCallback;
    private PreAdPlayer.AdListener2 preAdCallback;
    private LoopAdController.LoopAdCallback loopAdCallback;
    FrameSource.FrameListener captureCallback;
    private CgiRequester defaultPlayConfig;
    private NetworkChangeReceiver networkReceiver;
    private MediaPlayerApi.EventCallback eventCallback;
    private IPlayerBase.PlayerListener decryptIoCallback;
    private int frameCount;
    private PlayerCallback playerOptions;
    private BufferCheck.Callback bufferCheckCallback;
    private PlayerCodeTable formatResolver;
    private PluginManager pluginManager;
    private BufferCheck bufferCheck;

	private List<AdBreakItem>				midAdBreakList;
	private AdBreakItem						currentMidAdBreak;
	private AdBreakItem						adConfig;
	private AdExtraInfo						adExtraInfo;
	private MediaPlayerApi.PlayTimeListener	playTimeListener;
	private PreAd							preAd;
	private PauseAd							pauseAd;
	private PostrollAd						postrollAd;
	private IvbAd							ivbAd;
	private SuperIvbAd						superIvbAd;
	private int								renderType = 0;
	private long							startPlayTime = 0L;
	private String							definition = "";
	private boolean							isCanceled = false;
	private boolean							isLoopPlay = false;
	private VideoAdState					preAdState = VideoAdState.AD_STATE_NONE;
	private VideoAdState					midAdPlayState = VideoAdState.AD_STATE_NONE;
	private VideoAdState					pauseAdState = VideoAdState.AD_STATE_NONE;
	private List<AdItem>					adPlayUrlList = null;
	private boolean							keepPausedAfterMidAd = false;
	private boolean							isPausedForMidAd = false;
	private int								adBufferReadyReportFlag = 0;
	private int								adInfoReportFlag = 0;
	private int								playCountReportFlag = 0;
	private boolean							isVip = false;
	private long							loopAdDuration = 0L;
	private boolean							hasStarted = false;
	/**
	 * Final. The constructor sets it to 20.
	 */
	private final int						retryLimit;
	private PreAd.Listener					preAdListener;
	private PauseAd.Listener				pauseAdListener;
	private PostrollAd.Listener				postrollAdListener;
	private MidAd.Listener					midAdListener;
	private IvbAd.Listener					ivbAdListener;
	private SuperIvbAd.Listener				superIvbAdListener;
	private LoopAd.Listener					loopAdListener;
	ImageCapture.Listener					captureListener;
	private CgiRequester					preloadPlayerCore;
	private PendingPlayInfo					pendingPlayInfo;
	private IPlayerBase.PlayerCallback		playerCallback;
	private ShouqApi.Callback				shouqCallback;
	private PlayerMgrState					previousState;

	/**
	 * All listeners are built first, so they exist before any ad, player or plugin can call back
	 * into this manager. The remaining setup follows.
	 */
	public MediaPlayerManager(Context context, VideoRenderer playerView)
	{
		retryLimit = 20;
		playErrorCount = 0;
		cgiErrorCount = 0;
		// Every pre-roll callback that touches reports or player state catches Exception and logs
		// it, so no exception reaches the ad code that invoked it.
		preAdListener = new PreAd.Listener() {
			@Override
			public void onReceivedAd(long allDuration) {
				try {
					if (MediaPlayerManager.this.listener != null) {
						LogUtil.log("MediaPlayerManager.java", 0, 40,
								MediaPlayerManager.this.logTag, "ad receive time = " + System.currentTimeMillis());
						MediaPlayerManager.this.listener.dispatchVr(MediaPlayerManager.this, 49, Integer.valueOf(0));
					}
					// The current render type is saved before the ad plays. The end, error, skip
					// and return paths restore it through setPostProcessingModel.
					if (MediaPlayerManager.this.playerView != null) {
						MediaPlayerManager.this.renderType = MediaPlayerManager.this.playerView.getCurrentRenderType();
					}
					LogUtil.log("MediaPlayerManager.java", 0, 10,
							"\u64ad\u653e\u91cf\u4e0a\u62a5",
							"\u83b7\u53d6\u5e7f\u544a\u4fe1\u606f\u7ed3\u675f\u4e0a\u62a5\u64ad\u653e\u91cf");
					// The flag is passed before it is set to 1. The first play-count report of a
					// play sees 0 and later ones see 1. playerVideoInfo must be non-null by the
					// time this callback arrives.
					MediaPlayerManager.this.qualityReport.reportPlayCount(MediaPlayerManager.this.context, null, 0, 7,
							MediaPlayerManager.this.adInfoReportFlag, MediaPlayerManager.this.playCountReportFlag,
							MediaPlayerManager.sInstanceCount, MediaPlayerManager.this.playerVideoInfo.getConfigMap());
					MediaPlayerManager.this.adInfoReportFlag = 1;
					MediaPlayerManager.this.qualityReport.setAdDuration((int) allDuration);
					MediaPlayerManager.this.reporter.onAdReceived();
					LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
							"OnReceivedAd, allduration: " + allDuration);
					if (MediaPlayerManager.this.listener != null) {
						HashMap map = new HashMap<>();
						MediaPlayerManager.this.dispatchEvent(301, 0, 0, "", map);
						MediaPlayerManager.this.dispatchEvent(500, 0, 0, "", null);
					}
					MediaPlayerManager.this.preAdState = VideoAdState.AD_STATE_PREPARING;
					// A cached ad can start at once. The host either receives onPreAdPrepared,
					// when a pre-ad prepared listener is registered, or the ad is started
					// automatically. The start is posted to the handler rather than run on the
					// calling thread.
					if (MediaPlayerManager.this.preAd != null && MediaPlayerManager.this.preAd.isCached()) {
						MediaPlayerManager.this.handler.post(new Runnable() {
							@Override
							public void run() {
								if (MediaPlayerManager.this.listener.hasProgressListeners()) {
									if (MediaPlayerManager.this.listener != null) {
										MediaPlayerManager.this.listener.dispatchProgressStart(MediaPlayerManager.this,
												MediaPlayerManager.this.preAd.getAdDuration());
									}
								} else {
									MediaPlayerManager.this.preAdState = VideoAdState.AD_STATE_PLAYING;
									MediaPlayerManager.this.preAd.start();
								}
							}
						});
					}
				} catch (Exception e) {
					LogUtil.logException(MediaPlayerManager.this.logTag, e);
				}
			}

			@Override
			public void onAdCompletion(int playDuration) {
				try {
					MediaPlayerManager.this.qualityReport.setAdPlayedTime(playDuration);
					MediaPlayerManager.this.qualityReport.setAdEndReason(60);
					LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
							"OnAdCompletion ");
					// The ad is marked DONE and released and its field nulled before
					// startVideo(), so the main video start sees no live pre-roll. The
					// super IVB ad is loaded only once the pre-roll has finished.
					MediaPlayerManager.this.preAdState = VideoAdState.AD_STATE_DONE;
					MediaPlayerManager.this.reporter.onAdPlayed(playDuration);
					if (MediaPlayerManager.this.preAd != null) {
						MediaPlayerManager.this.preAd.release();
						MediaPlayerManager.this.preAd = null;
					}
					if (MediaPlayerManager.this.playerView != null) {
						MediaPlayerManager.this.playerView.setPostProcessingModel(MediaPlayerManager.this.renderType);
					}
					if (MediaPlayerManager.this.superIvbAd != null) {
						MediaPlayerManager.this.superIvbAd.loadAd(MediaPlayerManager.this.playerVideoInfo,
								MediaPlayerManager.this.definition, MediaPlayerManager.this.userInfo);
					}
					if (MediaPlayerManager.this.listener != null) {
						HashMap map = new HashMap<>();
						// The duration is converted from milliseconds to seconds for the event
						// map. For example, 15500 gives 15.5.
						map.put("playduration", playDuration / 1000.0F);
						MediaPlayerManager.this.dispatchEvent(503, 0, 0, "", map);
					}
					MediaPlayerManager.this.startVideo();
				} catch (Exception e) {
					LogUtil.logException(MediaPlayerManager.this.logTag, e);
				}
			}

			@Override
			public void onGetAdError(int errorCode, boolean isVip, boolean hideErrorCode) {
				LogUtil.log("MediaPlayerManager.java", 0, 10, MediaPlayerManager.this.logTag,
						"OnGetAdError pre ad: , error: " + errorCode + ", isvip: " + isVip);
				try {
					if (MediaPlayerManager.this.listener != null) {
						LogUtil.log("MediaPlayerManager.java", 0, 40,
								MediaPlayerManager.this.logTag, "ad receive errcode  = " + errorCode);
						MediaPlayerManager.this.listener.dispatchVr(MediaPlayerManager.this, 49, Integer.valueOf(errorCode));
					}
					MediaPlayerManager.this.isVip = isVip;
					LogUtil.log("MediaPlayerManager.java", 0, 10,
							"\u64ad\u653e\u91cf\u4e0a\u62a5",
							"\u83b7\u53d6\u5e7f\u544a\u4fe1\u606f\u7ed3\u675f\u4e0a\u62a5\u64ad\u653e\u91cf");
					MediaPlayerManager.this.qualityReport.reportPlayCount(MediaPlayerManager.this.context, null, errorCode, 7,
							MediaPlayerManager.this.adInfoReportFlag, MediaPlayerManager.this.playCountReportFlag,
							MediaPlayerManager.sInstanceCount, MediaPlayerManager.this.playerVideoInfo.getConfigMap());
					MediaPlayerManager.this.adInfoReportFlag = 1;
					MediaPlayerManager.this.preAdState = VideoAdState.AD_STATE_DONE;
					if (MediaPlayerManager.this.superIvbAd != null) {
						MediaPlayerManager.this.superIvbAd.loadAd(MediaPlayerManager.this.playerVideoInfo,
								MediaPlayerManager.this.definition, MediaPlayerManager.this.userInfo);
					}
					if (MediaPlayerManager.this.listener != null) {
						HashMap map = new HashMap<>();
						// hideErrorCode leaves "code" out of the 301 map. The event is still
						// dispatched, with an empty map.
						if (!hideErrorCode) {
							map.put("code", String.valueOf(errorCode));
						}
						MediaPlayerManager.this.dispatchEvent(301, 0, 0, "", map);
					}
					MediaPlayerManager.this.startVideo();
				} catch (Exception e) {
					LogUtil.logException(MediaPlayerManager.this.logTag, e);
				}
			}

			@Override
			public void onPlayAdError(int errorCode, int playDuration) {
				try {
					MediaPlayerManager.this.qualityReport.setAdPlayedTime(playDuration);
					LogUtil.log("MediaPlayerManager.java", 0, 10, MediaPlayerManager.this.logTag,
							"OnPlayAdError error: " + errorCode);
					MediaPlayerManager.this.preAdState = VideoAdState.AD_STATE_DONE;
					if (MediaPlayerManager.this.preAd != null) {
						MediaPlayerManager.this.preAd.release();
						MediaPlayerManager.this.preAd = null;
					}
					if (MediaPlayerManager.this.playerView != null) {
						MediaPlayerManager.this.playerView.setPostProcessingModel(MediaPlayerManager.this.renderType);
					}
					if (MediaPlayerManager.this.superIvbAd != null) {
						MediaPlayerManager.this.superIvbAd.loadAd(MediaPlayerManager.this.playerVideoInfo,
								MediaPlayerManager.this.definition, MediaPlayerManager.this.userInfo);
					}
					if (MediaPlayerManager.this.listener != null) {
						HashMap map = new HashMap<>();
						map.put("code", String.valueOf(errorCode));
						MediaPlayerManager.this.dispatchEvent(503, 0, 0, "", map);
					}
					MediaPlayerManager.this.startVideo();
				} catch (Exception e) {
					LogUtil.logException(MediaPlayerManager.this.logTag, e);
				}
			}

			// Any state other than RUNNING, including IDLE, ERROR and COMPLETE, asks for the ad to
			// play.
			@Override
			public boolean isNeedPlayAd() {
				LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
						"IsNeedPlayAd, state: " + String.valueOf(MediaPlayerManager.this.mgrState));
				return MediaPlayerManager.this.mgrState != PlayerMgrState.STATE_RUNNING;
			}

			// A late-prepared pre-roll is handled in one of two ways. If the main video is already
			// RUNNING, the ad is stopped, released and marked DONE. Otherwise it becomes PREPARED
			// and is started or handed to the host. The buffer-ready play count is reported at
			// most once per ad in both branches, guarded by hasReported().
			@Override
			public void onAdPrepared(long duration) {
				if (MediaPlayerManager.this.preAd == null) {
					LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
							"OnAdPrepared, mVideoPreAdBase is null , state: "
							+ String.valueOf(MediaPlayerManager.this.mgrState));
				} else {
					LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
							"OnAdPrepared, mgrState: " + String.valueOf(MediaPlayerManager.this.mgrState));
					try {
						if (MediaPlayerManager.this.mgrState == PlayerMgrState.STATE_RUNNING) {
							if (!MediaPlayerManager.this.preAd.hasReported()) {
								LogUtil.log("MediaPlayerManager.java", 0, 10,
										"\u64ad\u653e\u91cf\u4e0a\u62a5",
										"\u5e7f\u544a\u7f13\u51b2\u5c31\u7eea\u4e0a\u62a5\u64ad\u653e\u91cf");
								MediaPlayerManager.this.qualityReport.reportPlayCount(MediaPlayerManager.this.context, null, 0, 9,
										MediaPlayerManager.this.adBufferReadyReportFlag, MediaPlayerManager.this.playCountReportFlag,
										MediaPlayerManager.sInstanceCount,
										MediaPlayerManager.this.playerVideoInfo.getConfigMap());
								MediaPlayerManager.this.adBufferReadyReportFlag = 1;
							}
							MediaPlayerManager.this.preAd.stop();
							MediaPlayerManager.this.preAd.release();
							MediaPlayerManager.this.preAd = null;
							MediaPlayerManager.this.preAdState = VideoAdState.AD_STATE_DONE;
						} else {
							if (!MediaPlayerManager.this.preAd.hasReported()) {
								LogUtil.log("MediaPlayerManager.java", 0, 10,
										"\u64ad\u653e\u91cf\u4e0a\u62a5",
										"\u5e7f\u544a\u7f13\u51b2\u5c31\u7eea\u4e0a\u62a5\u64ad\u653e\u91cf");
								MediaPlayerManager.this.qualityReport.reportPlayCount(MediaPlayerManager.this.context, null, 0, 9,
										MediaPlayerManager.this.adBufferReadyReportFlag, MediaPlayerManager.this.playCountReportFlag,
										MediaPlayerManager.sInstanceCount,
										MediaPlayerManager.this.playerVideoInfo.getConfigMap());
								MediaPlayerManager.this.adBufferReadyReportFlag = 1;
								MediaPlayerManager.this.qualityReport.onAdBufferReady();
							}
							MediaPlayerManager.this.dispatchEvent(501, 0, 0, "", null);
							MediaPlayerManager.this.preAdState = VideoAdState.AD_STATE_PREPARED;
							// The host's prepared callback fires here only for an uncached ad. A
							// cached ad was already dealt with in onReceivedAd, so here it is
							// started directly on the handler.
							if (MediaPlayerManager.this.listener.hasProgressListeners() && !MediaPlayerManager.this.preAd.isCached()) {
								if (MediaPlayerManager.this.listener != null) {
									MediaPlayerManager.this.listener.dispatchProgressStart(MediaPlayerManager.this, duration);
								}
							} else {
								MediaPlayerManager.this.handler.post(new Runnable() {
									@Override
									public void run() {
										MediaPlayerManager.this.preAdState = VideoAdState.AD_STATE_PLAYING;
										MediaPlayerManager.this.preAd.start();
										MediaPlayerManager.this.dispatchEvent(502, 0, 0, "", null);
									}
								});
							}
						}
					} catch (Exception e) {
						LogUtil.logException(MediaPlayerManager.this.logTag, e);
					}
				}
			}

			@Override
			public void onAdClick() {
				MediaPlayerManager.this.qualityReport.setAdClickFlag(1);
			}

			// Only a direct skip releases the ad and starts the main video here. Otherwise the
			// host decides through onAdSkipClick. With no listener the ad keeps playing.
			@Override
			public void onClickSkip(int playDuration, boolean isSkipDirect, boolean isWarnerVideo) {
				LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
						"OnClickSkip, isskipDirect: " + isSkipDirect + " isWarnerVideo: " + isWarnerVideo);
				try {
					if (isSkipDirect) {
						MediaPlayerManager.this.qualityReport.setAdSkipFlag(1);
						MediaPlayerManager.this.qualityReport.setAdPlayedTime(playDuration);
						if (MediaPlayerManager.this.preAd != null) {
							MediaPlayerManager.this.preAd.release();
							MediaPlayerManager.this.preAd = null;
						}
						if (MediaPlayerManager.this.playerView != null) {
							MediaPlayerManager.this.playerView.setPostProcessingModel(MediaPlayerManager.this.renderType);
						}
						MediaPlayerManager.this.preAdState = VideoAdState.AD_STATE_DONE;
						MediaPlayerManager.this.startVideo();
					} else if (MediaPlayerManager.this.listener != null) {
						MediaPlayerManager.this.qualityReport.setAdPlayedTime(playDuration);
						MediaPlayerManager.this.listener.dispatchViewVisibility(MediaPlayerManager.this, isWarnerVideo);
					} else {
						LogUtil.log("MediaPlayerManager.java", 0, 40,
								MediaPlayerManager.this.logTag, "OnClickSkip, skipClickListener is null, resume ad");
					}
				} catch (Exception e) {
					LogUtil.logException(MediaPlayerManager.this.logTag, e);
				}
			}

			@Override
			public void onReturnClick(int playDuration) {
				try {
					MediaPlayerManager.this.qualityReport.setAdReturnFlag(1);
					MediaPlayerManager.this.qualityReport.setAdPlayedTime(playDuration);
					LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
							"OnReturnClick ");
					if (MediaPlayerManager.this.playerView != null) {
						MediaPlayerManager.this.playerView.setPostProcessingModel(MediaPlayerManager.this.renderType);
					}
					if (MediaPlayerManager.this.listener != null) {
						MediaPlayerManager.this.listener.dispatchViewCreated(MediaPlayerManager.this);
					}
				} catch (Exception e) {
					LogUtil.logException(MediaPlayerManager.this.logTag, e);
				}
			}

			@Override
			public void onFullScreenClick() {
				LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
						"OnFullScreenClick ");
				if (MediaPlayerManager.this.listener != null) {
					MediaPlayerManager.this.listener.dispatchViewShown(MediaPlayerManager.this);
				}
			}

			@Override
			public void onExitFullScreenClick() {
				LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
						"OnExitFullScreenClick ");
				if (MediaPlayerManager.this.listener != null) {
					MediaPlayerManager.this.listener.dispatchViewHidden(MediaPlayerManager.this);
				}
			}

			// The main video download is prepared at most once per play. This requires a play
			// manager and STATE_CGIED, and isPreparedDownload blocks a second prepareMP4.
			@Override
			public void onAdDownloadDone() {
				LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
						"OnAdDownloadDone, mMgrState: " + String.valueOf(MediaPlayerManager.this.mgrState));
				try {
					// Set before any state check so that the flag records completion even when
					// preparation is skipped.
					MediaPlayerManager.this.isAdDownloadDone = true;
					if (MediaPlayerManager.this.playManager == null) {
						LogUtil.log("MediaPlayerManager.java", 0, 20,
								MediaPlayerManager.this.logTag, "OnAdDownloadDone, download is null ,return");
					} else if (MediaPlayerManager.this.mgrState == PlayerMgrState.STATE_CGIED) {
						LogUtil.log("MediaPlayerManager.java", 0, 40,
								MediaPlayerManager.this.logTag,
								"OnAdDownloadDone, start prepared download, mIsPreparedDownload: "
								+ MediaPlayerManager.this.isPreparedDownload);
						if (!MediaPlayerManager.this.isPreparedDownload) {
							MediaPlayerManager.this.isPreparedDownload = true;
							MediaPlayerManager.this.playManager.prepareMP4(MediaPlayerManager.this.playId2);
							// Early start of the main video requires three things: the config
							// allows preloading, PlayerUtils.canPreloadVideo agrees for this
							// context, and vod_player is not "system" (compared
							// case-insensitively).
							if (MediaPlayerConfig.PlayerConfig.is_allow_preload_video
									&& PlayerUtils.canPreloadVideo(MediaPlayerManager.this.context)
									&& !"system".equalsIgnoreCase(MediaPlayerConfig.PlayerConfig.vod_player)) {
								MediaPlayerManager.this.startVideo();
							}
						}
					}
				} catch (Exception e) {
					LogUtil.logException(MediaPlayerManager.this.logTag, e);
				}
			}

			@Override
			public void onCaptureSucceed(int id, long time, int width, int height, Bitmap bitmap, int times) {
				LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
						"ad onCaptureSucceed , id: " + id + ", width: " + width + " height: " + height + ", times: " + times);
				if (MediaPlayerManager.this.listener != null) {
					MediaPlayerManager.this.listener.dispatchCapture(MediaPlayerManager.this, id, width, height, bitmap);
				}
			}

			@Override
			public void onCaptureFailed(int id, int errCode) {
				LogUtil.log("MediaPlayerManager.java", 0, 10, MediaPlayerManager.this.logTag,
						"ad onCaptureFailed , id: " + id + ", errCode: " + errCode);
				if (MediaPlayerManager.this.listener != null) {
					MediaPlayerManager.this.listener.dispatchCaptureSize(MediaPlayerManager.this, id, errCode);
				}
			}

			// Only two codes act here. what 11 becomes onInfo 32, with 1 when value is 1 and 2 for
			// any other value. what 12 sets the special ad flag. All other codes are ignored.
			@Override
			public void onAdEvent(int what, int value) {
				if (MediaPlayerManager.this.listener != null && 11 == what) {
					if (1 == value) {
						MediaPlayerManager.this.listener.dispatchVr(MediaPlayerManager.this, 32, Integer.valueOf(1));
					} else {
						MediaPlayerManager.this.listener.dispatchVr(MediaPlayerManager.this, 32, Integer.valueOf(2));
					}
				}
				if (MediaPlayerManager.this.qualityReport != null && 12 == what) {
					MediaPlayerManager.this.qualityReport.setAdSpecialFlag(true);
				}
			}

			// Keys are read as 0..size-1. A gap, or a missing "format" or "duration" entry, throws
			// into the catch. The remaining entries are then skipped, but events already sent stay
			// sent.
			@Override
			public void onReceivedAdList(HashMap<Integer, Object> adInfoMap) {
				int index = 0;
				try {
					for (; index < adInfoMap.size(); index++) {
						HashMap adInfo = (HashMap) adInfoMap.get(index);
						HashMap eventInfo = new HashMap<>();
						eventInfo.put("format", TextUtil.toInt((String) adInfo.get("format"), 0));
						if (adInfo.get("vid") != null) {
							eventInfo.put("vid", (String) adInfo.get("vid"));
						}
						// Milliseconds as a string become seconds as a float, with 0 passed as the
						// fallback. For example, "15000" gives 15.0.
						eventInfo.put("duration",
								TextUtil.toInt((String) adInfo.get("duration"), 0) / 1000.0F);
						eventInfo.put("index", index);
						MediaPlayerManager.this.dispatchEvent(13, 0, 0, "", eventInfo);
					}
				} catch (Exception e) {
					LogUtil.logException("MediaPlayerManager.java", e);
				}
			}

			@Override
			public void onWarnerTipClick() {
				LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
						"OnWarnerTipClick");
				if (MediaPlayerManager.this.listener != null) {
					MediaPlayerManager.this.listener.dispatchViewChanged(MediaPlayerManager.this);
				} else {
					LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
							"OnWarnerTipClick, listener is null");
				}
			}

			@Override
			public void onAdClose() {
				if (MediaPlayerManager.this.handler != null) {
					MediaPlayerManager.this.handler.post(new Runnable() {
						@Override
						public void run() {
							if (MediaPlayerManager.this.listener != null) {
								MediaPlayerManager.this.listener.dispatchAdEvent(MediaPlayerManager.this);
							}
						}
					});
				}
			}

			// The list must be non-null because it is iterated without a check. The field keeps
			// the same list reference. The log string carries a trailing comma: break times 30 and
			// 60 give "30,60,".
			@Override
			public void onReceivedMidAdBreakTime(List<AdBreakItem> list) {
				MediaPlayerManager.this.midAdBreakList = list;
				if (PlayerUtils.preloadPlayerOnMidAd) {
					PlayerLoader.preload();
				}
				Iterator iterator = list.iterator();
				String breakTimes = "";
				while (iterator.hasNext()) {
					String withTime = breakTimes + ((AdBreakItem) iterator.next()).breakTime;
					breakTimes = withTime + ",";
				}
				LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
						"OnReceivedMidAdBreakTime, breakTime: " + list.size() + ", times: " + breakTimes);
			}

			@Override
			public void onAdDetailClick() {
				if (MediaPlayerManager.this.listener != null) {
					MediaPlayerManager.this.listener.dispatchViewResized(MediaPlayerManager.this);
				}
			}

			@Override
			public void onReceivedIvbAdBreakTime(List<AdBreakItem> list) {
				MediaPlayerManager.this.ivbAdList = list;
			}

			@Override
			public void onReceivedAdExtraInfo(AdExtraInfo info) {
				MediaPlayerManager.this.adExtraInfo = info;
			}

			// The list argument is not read. Each call creates a new super IVB ad and overwrites
			// the field. It is added to the plugin manager only if it implements IPlugin.
			@Override
			public void onReceivedSuperIvbAd(List<AdBreakItem> list) {
				MediaPlayerManager.this.superIvbAd = AdFactory.createSuperIvbAd(MediaPlayerManager.this.context,
						MediaPlayerManager.this.playerView, MediaPlayerManager.this.adExtra);
				MediaPlayerManager.this.superIvbAd.setListener(MediaPlayerManager.this.superIvbAdListener);
				if (MediaPlayerManager.this.pluginManager != null
						&& MediaPlayerManager.this.superIvbAd instanceof IPlugin) {
					MediaPlayerManager.this.pluginManager.addPlugin((IPlugin) MediaPlayerManager.this.superIvbAd);
				}
			}

			@Override
			public void onAdStateChanged(int state) {
				if (MediaPlayerManager.this.listener != null) {
					MediaPlayerManager.this.listener.dispatchPlayState(MediaPlayerManager.this, state);
				}
			}

			@Override
			public void onCustomAdEvent(int what, Object arg1, Object arg2) {
				if (MediaPlayerManager.this.listener != null) {
					MediaPlayerManager.this.listener.dispatchPlayStateExtra(MediaPlayerManager.this, what, arg1, arg2);
				}
			}

			@Override
			public Object onCustomCommand(String command, Object param) {
				return MediaPlayerManager.this.listener != null
						? MediaPlayerManager.this.listener.dispatchCustomCall(MediaPlayerManager.this, command, param) : null;
			}
		};
		// closeIvbAd acts only on an IVB ad that has started and not finished, meaning its state
		// is neither NONE nor DONE.
		pauseAdListener = new PauseAd.Listener() {
			@Override
			public boolean isPlayerPaused() {
				return MediaPlayerManager.this.player != null && MediaPlayerManager.this.player.isPaused();
			}

			@Override
			public void closeIvbAd() {
				if (MediaPlayerManager.this.ivbAdState != VideoAdState.AD_STATE_NONE
						&& MediaPlayerManager.this.ivbAdState != VideoAdState.AD_STATE_DONE && MediaPlayerManager.this.ivbAd != null) {
					MediaPlayerManager.this.ivbAdState = VideoAdState.AD_STATE_DONE;
					MediaPlayerManager.this.ivbAd.close();
					MediaPlayerManager.this.ivbAd = null;
				}
			}

			@Override
			public boolean onSuccessShowAd() {
				LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
						"onSuccessShowAd");
				MediaPlayerManager.this.pauseAdState = VideoAdState.AD_STATE_PLAYING;
				return true;
			}

			// The state is reset before close() so that it already reads NONE if close() calls
			// back.
			@Override
			public boolean onAdClosed() {
				MediaPlayerManager.this.pauseAdState = VideoAdState.AD_STATE_NONE;
				if (MediaPlayerManager.this.pauseAd != null) {
					MediaPlayerManager.this.pauseAd.close();
				}
				return true;
			}

			@Override
			public Object onCustomCommand(String command, Object param) {
				return MediaPlayerManager.this.listener != null
						? MediaPlayerManager.this.listener.dispatchCustomCall(MediaPlayerManager.this, command, param) : null;
			}
		};
		postrollAdListener = new PostrollAd.Listener() {
			@Override
			public void onReturnClick(int playDuration) {
				try {
					MediaPlayerManager.this.qualityReport.setAdReturnFlag(1);
					MediaPlayerManager.this.qualityReport.setAdPlayedTime(playDuration);
					LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
							"OnReturnClick post");
					if (MediaPlayerManager.this.playerView != null) {
						MediaPlayerManager.this.playerView.setPostProcessingModel(MediaPlayerManager.this.renderType);
					}
					if (MediaPlayerManager.this.listener != null) {
						MediaPlayerManager.this.listener.dispatchViewCreated(MediaPlayerManager.this);
					}
				} catch (Exception e) {
					LogUtil.logException(MediaPlayerManager.this.logTag, e);
				}
			}

			@Override
			public void onReceivedAd(int allDuration) {
				try {
					MediaPlayerManager.this.qualityReport.setAdDuration(allDuration);
					LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
							"OnReceivedAd, ");
					MediaPlayerManager.this.postAdState = VideoAdState.AD_STATE_PREPARING;
				} catch (Exception e) {
					LogUtil.logException(MediaPlayerManager.this.logTag, e);
				}
			}

			// If the main video is still RUNNING, the post-roll error only releases the ad.
			// resetPlayState and onPostrollAdEnd are left for later.
			@Override
			public void onPlayAdError(int errorCode, int playDuration) {
				try {
					MediaPlayerManager.this.qualityReport.setAdPlayedTime(playDuration);
					LogUtil.log("MediaPlayerManager.java", 0, 10, MediaPlayerManager.this.logTag,
							"OnPlayAdError error: " + errorCode);
					MediaPlayerManager.this.postAdState = VideoAdState.AD_STATE_DONE;
					if (MediaPlayerManager.this.postrollAd != null) {
						MediaPlayerManager.this.postrollAd.release();
						MediaPlayerManager.this.postrollAd = null;
					}
					if (MediaPlayerManager.this.playerView != null) {
						MediaPlayerManager.this.playerView.setPostProcessingModel(MediaPlayerManager.this.renderType);
					}
					if (MediaPlayerManager.this.mgrState == PlayerMgrState.STATE_RUNNING) {
						LogUtil.log("MediaPlayerManager.java", 0, 10,
								MediaPlayerManager.this.logTag,
								"OnPlayAdError, player is running, so wait: mMgrState:"
								+ String.valueOf(MediaPlayerManager.this.mgrState));
					} else {
						MediaPlayerManager.this.resetPlayState();
						if (MediaPlayerManager.this.listener != null) {
							MediaPlayerManager.this.listener.dispatchAdEvent(MediaPlayerManager.this);
						}
					}
				} catch (Exception e) {
					LogUtil.logException(MediaPlayerManager.this.logTag, e);
				}
			}

			@Override
			public void onGetAdError(int errorCode) {
				try {
					LogUtil.log("MediaPlayerManager.java", 0, 10, MediaPlayerManager.this.logTag,
							"OnGetAdError post ad: , error: " + errorCode);
					MediaPlayerManager.this.postAdState = VideoAdState.AD_STATE_DONE;
				} catch (Exception e) {
					LogUtil.logException(MediaPlayerManager.this.logTag, e);
				}
			}

			@Override
			public void onFullScreenClick() {
				LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
						"OnFullScreenClick ");
				if (MediaPlayerManager.this.listener != null) {
					MediaPlayerManager.this.listener.dispatchViewShown(MediaPlayerManager.this);
				}
			}

			@Override
			public void onExitFullScreenClick() {
				LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
						"OnExitFullScreenClick ");
				if (MediaPlayerManager.this.listener != null) {
					MediaPlayerManager.this.listener.dispatchViewHidden(MediaPlayerManager.this);
				}
			}

			// A direct skip releases the ad, restores the render type and resets the play state
			// before onPostrollAdEnd. Otherwise the host decides, as in the pre-roll handler.
			@Override
			public void onClickSkip(int playDuration, boolean isSkipDirect, boolean isWarnerVideo) {
				try {
					LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
							"OnClickSkip, isskipDirect: " + isSkipDirect + " isWarnerVideo: " + isWarnerVideo);
					if (isSkipDirect) {
						MediaPlayerManager.this.qualityReport.setAdSkipFlag(1);
						MediaPlayerManager.this.qualityReport.setAdPlayedTime(playDuration);
						if (MediaPlayerManager.this.postrollAd != null) {
							MediaPlayerManager.this.postrollAd.release();
							MediaPlayerManager.this.postrollAd = null;
						}
						MediaPlayerManager.this.postAdState = VideoAdState.AD_STATE_DONE;
						if (MediaPlayerManager.this.playerView != null) {
							MediaPlayerManager.this.playerView.setPostProcessingModel(MediaPlayerManager.this.renderType);
						}
						MediaPlayerManager.this.resetPlayState();
						if (MediaPlayerManager.this.listener != null) {
							MediaPlayerManager.this.listener.dispatchAdEvent(MediaPlayerManager.this);
						}
					} else if (MediaPlayerManager.this.listener != null) {
						MediaPlayerManager.this.listener.dispatchViewVisibility(MediaPlayerManager.this, isWarnerVideo);
					} else {
						LogUtil.log("MediaPlayerManager.java", 0, 10,
								MediaPlayerManager.this.logTag, "OnClickSkip, lis is null, SkipAD");
					}
				} catch (Exception e) {
					LogUtil.logException(MediaPlayerManager.this.logTag, e);
				}
			}

			@Override
			public void onAdClick() {
				MediaPlayerManager.this.qualityReport.setAdClickFlag(1);
			}

			// The post-roll starts only when the main video is COMPLETE. Earlier it stays
			// PREPARED. The host's prepared listener, when present, decides the start instead of
			// the automatic start. Event 5305 is dispatched in every non-null case.
			@Override
			public void onAdPrepared(long duration) {
				try {
					LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
							"PostrollAd OnAdPrepared, mgrState: " + String.valueOf(MediaPlayerManager.this.mgrState)
							+ ", duration: " + duration);
					if (MediaPlayerManager.this.postrollAd == null) {
						LogUtil.log("MediaPlayerManager.java", 0, 40,
								MediaPlayerManager.this.logTag,
								"PostrollAd OnAdPrepared, mPostrollAdBase is null , state: "
								+ String.valueOf(MediaPlayerManager.this.mgrState));
					} else {
						MediaPlayerManager.this.postAdState = VideoAdState.AD_STATE_PREPARED;
						if (MediaPlayerManager.this.mgrState == PlayerMgrState.STATE_COMPLETE) {
							if (MediaPlayerManager.this.listener != null && MediaPlayerManager.this.listener.hasProgressListeners()) {
								MediaPlayerManager.this.listener.dispatchProgressEnd(MediaPlayerManager.this, duration);
								MediaPlayerManager.this.dispatchEvent(510, 0, 0, "", null);
							} else {
								MediaPlayerManager.this.postrollAd.start();
								MediaPlayerManager.this.postAdState = VideoAdState.AD_STATE_PLAYING;
							}
						}
						MediaPlayerManager.this.dispatchEvent(5305, 0, 0, "", null);
					}
				} catch (Exception e) {
					LogUtil.logException(MediaPlayerManager.this.logTag, e);
				}
			}

			@Override
			public void onAdCompletion(int playDuration) {
				try {
					LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
							"OnAdCompletion post");
					MediaPlayerManager.this.qualityReport.setAdPlayedTime(playDuration);
					MediaPlayerManager.this.qualityReport.setAdEndReason(60);
					if (MediaPlayerManager.this.playerView != null) {
						MediaPlayerManager.this.playerView.setPostProcessingModel(MediaPlayerManager.this.renderType);
					}
					MediaPlayerManager.this.resetPlayState();
					if (MediaPlayerManager.this.listener != null) {
						MediaPlayerManager.this.listener.dispatchAdEvent(MediaPlayerManager.this);
					}
				} catch (Exception e) {
					LogUtil.logException(MediaPlayerManager.this.logTag, e);
				}
			}

			@Override
			public void onCaptureSucceed(int id, long time, int width, int height, Bitmap bitmap, int times) {
				LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
						"ad onCaptureSucceed , id:" + id + ", width: " + width + " height: " + height + ", times: " + times);
				if (MediaPlayerManager.this.listener != null) {
					MediaPlayerManager.this.listener.dispatchCapture(MediaPlayerManager.this, id, width, height, bitmap);
				}
			}

			@Override
			public void onCaptureFailed(int id, int errCode) {
				LogUtil.log("MediaPlayerManager.java", 0, 10, MediaPlayerManager.this.logTag,
						"onCaptureFailed , id: " + id + ", errCode: " + errCode);
				if (MediaPlayerManager.this.listener != null) {
					MediaPlayerManager.this.listener.dispatchCaptureSize(MediaPlayerManager.this, id, errCode);
				}
			}

			@Override
			public void onWarnerTipClick() {
				LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
						"OnWarnerTipClick");
				if (MediaPlayerManager.this.listener != null) {
					MediaPlayerManager.this.listener.dispatchViewChanged(MediaPlayerManager.this);
				} else {
					LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
							"OnWarnerTipClick, listener is null");
				}
			}

			@Override
			public void onAdClose() {
				if (MediaPlayerManager.this.handler != null) {
					MediaPlayerManager.this.handler.post(new Runnable() {
						@Override
						public void run() {
							if (MediaPlayerManager.this.listener != null) {
								MediaPlayerManager.this.listener.dispatchAdEvent(MediaPlayerManager.this);
							}
						}
					});
				}
			}

			@Override
			public void onAdDetailClick() {
				if (MediaPlayerManager.this.listener != null) {
					MediaPlayerManager.this.listener.dispatchViewResized(MediaPlayerManager.this);
				}
			}

			@Override
			public Object onCustomCommand(String command, Object param) {
				return MediaPlayerManager.this.listener != null
						? MediaPlayerManager.this.listener.dispatchCustomCall(MediaPlayerManager.this, command, param) : null;
			}
		};
		midAdListener = new MidAd.Listener() {
			@Override
			public void onReceivedAd(List<String> urlList, long duration) {
				LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
						"OnReceivedMidAd, ");
				MediaPlayerManager.this.midAdState = VideoAdState.AD_STATE_PREPARING;
			}

			// A fetch error clears keepPausedAfterMidAd and the mid-ad play state, so the next
			// break starts from a clean state.
			@Override
			public void onGetAdError(int errorCode, boolean isVip) {
				LogUtil.log("MediaPlayerManager.java", 0, 10, MediaPlayerManager.this.logTag,
						"OnGetMidAdError post ad: , error: " + errorCode);
				try {
					MediaPlayerManager.this.midAdState = VideoAdState.AD_STATE_DONE;
					MediaPlayerManager.this.midAdPlayState = VideoAdState.AD_STATE_NONE;
					MediaPlayerManager.this.keepPausedAfterMidAd = false;
					if (MediaPlayerManager.this.midAd != null) {
						MediaPlayerManager.this.midAd.release();
						MediaPlayerManager.this.midAd = null;
					}
				} catch (Exception e) {
					LogUtil.logException(MediaPlayerManager.this.logTag, e);
				}
			}

			// Same resume rules as onAdCompletion below. The mgrState guard, keepPausedAfterMidAd
			// and the nested try behave the same way.
			@Override
			public void onPlayAdError(int errorCode, int playDuration) {
				try {
					LogUtil.log("MediaPlayerManager.java", 0, 10, MediaPlayerManager.this.logTag,
							"OnPlayMidAdError error: " + errorCode);
					MediaPlayerManager.this.midAdState = VideoAdState.AD_STATE_DONE;
					MediaPlayerManager.this.midAdPlayState = VideoAdState.AD_STATE_NONE;
					try {
						if (MediaPlayerManager.this.mgrState != PlayerMgrState.STATE_PREPARED
								&& MediaPlayerManager.this.mgrState != PlayerMgrState.STATE_RUNNING) {
							LogUtil.log("MediaPlayerManager.java", 0, 40,
									MediaPlayerManager.this.logTag,
									"OnPlayMidAdError, mgr state error, so wait!, state: "
									+ String.valueOf(MediaPlayerManager.this.mgrState));
						} else {
							MediaPlayerManager.this.mgrState = PlayerMgrState.STATE_RUNNING;
							MediaPlayerManager.this.isPausedForMidAd = false;
							if (!MediaPlayerManager.this.keepPausedAfterMidAd) {
								MediaPlayerManager.this.player.start();
							}
						}
					} catch (Exception e) {
						LogUtil.log("MediaPlayerManager.java", 0, 40,
								MediaPlayerManager.this.logTag, "OnPlayMidAdError, Resume exception: " + e.toString());
					}
					MediaPlayerManager.this.keepPausedAfterMidAd = false;
					if (MediaPlayerManager.this.midAd != null) {
						MediaPlayerManager.this.midAd.release();
						MediaPlayerManager.this.midAd = null;
					}
					if (MediaPlayerManager.this.listener != null) {
						MediaPlayerManager.this.listener.dispatchAdEvent(MediaPlayerManager.this);
					}
					MediaPlayerManager.this.dispatchEvent(5304, 0, 0, "", null);
				} catch (Exception e) {
					LogUtil.logException(MediaPlayerManager.this.logTag, e);
				}
			}

			// A prepared mid-roll closes any showing pause ad. The host countdown is sent only for
			// a positive countdown. A zero or negative countdown sends nothing.
			@Override
			public void onAdPrepared(long countdown, long duration) {
				LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
						"OnMidAdPrepared, mgrState: " + String.valueOf(MediaPlayerManager.this.mgrState) + ", countdown: " + countdown
						+ ", duraton: " + duration);
				try {
					MediaPlayerManager.this.midAdState = VideoAdState.AD_STATE_PREPARED;
					if (MediaPlayerManager.this.pauseAd != null) {
						MediaPlayerManager.this.pauseAdState = VideoAdState.AD_STATE_NONE;
						MediaPlayerManager.this.pauseAd.close();
					}
					if (MediaPlayerManager.this.listener != null && countdown > 0L) {
						MediaPlayerManager.this.listener.dispatchProgressRange(MediaPlayerManager.this, countdown, duration);
					}
				} catch (Exception e) {
					LogUtil.logException(MediaPlayerManager.this.logTag, e);
				}
			}

			@Override
			public void onCountDown(long countdown) {
				if (MediaPlayerManager.this.listener != null && countdown > 0L) {
					MediaPlayerManager.this.listener.dispatchStateProgress(MediaPlayerManager.this, countdown);
				}
			}

			// When the countdown ends, the mid-roll either runs alongside the main video
			// (isContinuePlaying) or the main video is paused for it. currentMidAdBreak must be
			// set before this runs, because both log lines read its breakTime. If it is null, the
			// outer catch swallows the error and onMidAdStart is never sent.
			@Override
			public void onCountDownCompletion() {
				try {
					if (MediaPlayerManager.this.midAd != null) {
						if (MediaPlayerManager.this.midAd.isContinuePlaying()) {
							LogUtil.log("MediaPlayerManager.java", 0, 40,
									MediaPlayerManager.this.logTag,
									"OnAdCountDownCompletion, IsContinuePlaying, notify UI");
							if (MediaPlayerManager.this.pauseAd != null) {
								MediaPlayerManager.this.pauseAdState = VideoAdState.AD_STATE_NONE;
								MediaPlayerManager.this.pauseAd.close();
							}
							if (MediaPlayerManager.this.listener != null) {
								MediaPlayerManager.this.listener.dispatchAdEvent(MediaPlayerManager.this);
							}
							if (MediaPlayerManager.this.listener != null) {
								MediaPlayerManager.this.listener.dispatchProgressStart(MediaPlayerManager.this, MediaPlayerManager.this.midAd.getAdDuration());
							}
						} else {
							if (MediaPlayerManager.this.player != null) {
								long position = MediaPlayerManager.this.player.getCurrentPosition();
								// The user had paused before the ad began. keepPausedAfterMidAd
								// makes the ad-end paths skip player.start(), so playback stays
								// paused after the ad.
								if (MediaPlayerManager.this.player.isPaused()) {
									LogUtil.log("MediaPlayerManager.java", 0, 40,
											MediaPlayerManager.this.logTag,
											"OnAdCountDownCompletion, pause state, position: " + position
											+ ", breakPosition: " + MediaPlayerManager.this.currentMidAdBreak.breakTime);
									MediaPlayerManager.this.keepPausedAfterMidAd = true;
								} else {
									LogUtil.log("MediaPlayerManager.java", 0, 40,
											MediaPlayerManager.this.logTag,
											"OnAdCountDownCompletion, start mid ad, position: " + position
											+ ", breakPosition: " + MediaPlayerManager.this.currentMidAdBreak.breakTime);
									// A pause failure is logged but does not abort the method. The
									// pause-ad close, onMidAdStart and event 5303 still follow.
									try {
										MediaPlayerManager.this.player.pause();
									} catch (Exception e) {
										LogUtil.log("MediaPlayerManager.java", 0, 40,
												MediaPlayerManager.this.logTag,
												"OnAdCountDownCompletion, pause exception: " + e.toString());
									}
								}
							} else {
								LogUtil.log("MediaPlayerManager.java", 0, 40,
										MediaPlayerManager.this.logTag,
										"OnAdCountDownCompletion, start mid ad, mediaplayer is null");
							}
							if (MediaPlayerManager.this.pauseAd != null) {
								MediaPlayerManager.this.pauseAdState = VideoAdState.AD_STATE_NONE;
								MediaPlayerManager.this.pauseAd.close();
							}
							if (MediaPlayerManager.this.listener != null) {
								MediaPlayerManager.this.listener.dispatchProgressStart(MediaPlayerManager.this, MediaPlayerManager.this.midAd.getAdDuration());
							}
							MediaPlayerManager.this.dispatchEvent(5303, 0, 0, "", null);
						}
					}
				} catch (Exception e) {
					LogUtil.logException(MediaPlayerManager.this.logTag, e);
				}
			}

			// The main video resumes only if the manager is PREPARED or RUNNING. In any other
			// state it is left as is. The resume is wrapped in its own try so that a failing
			// start() still lets release, onMidAdEnd and event 5304 happen.
			@Override
			public void onAdCompletion(int playDuration) {
				try {
					LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
							"OnMidAdCompletion, mgrState: " + String.valueOf(MediaPlayerManager.this.mgrState));
					MediaPlayerManager.this.midAdState = VideoAdState.AD_STATE_DONE;
					MediaPlayerManager.this.midAdPlayState = VideoAdState.AD_STATE_NONE;
					try {
						if (MediaPlayerManager.this.mgrState != PlayerMgrState.STATE_PREPARED
								&& MediaPlayerManager.this.mgrState != PlayerMgrState.STATE_RUNNING) {
							LogUtil.log("MediaPlayerManager.java", 0, 40,
									MediaPlayerManager.this.logTag,
									"OnMidAdCompletion, mgr state error, so wait!, state: "
									+ String.valueOf(MediaPlayerManager.this.mgrState));
						} else {
							MediaPlayerManager.this.mgrState = PlayerMgrState.STATE_RUNNING;
							MediaPlayerManager.this.isPausedForMidAd = false;
							if (!MediaPlayerManager.this.keepPausedAfterMidAd) {
								MediaPlayerManager.this.player.start();
							}
						}
					} catch (Exception e) {
						LogUtil.log("MediaPlayerManager.java", 0, 40,
								MediaPlayerManager.this.logTag, "OnMidAdCompletion, Resume exception: " + e.toString());
					}
					// Cleared after the resume decision so a paused state does not carry over to
					// the next mid-roll break.
					MediaPlayerManager.this.keepPausedAfterMidAd = false;
					if (MediaPlayerManager.this.midAd != null) {
						MediaPlayerManager.this.midAd.release();
						MediaPlayerManager.this.midAd = null;
					}
					if (MediaPlayerManager.this.listener != null) {
						MediaPlayerManager.this.listener.dispatchAdEvent(MediaPlayerManager.this);
					}
					MediaPlayerManager.this.dispatchEvent(5304, 0, 0, "", null);
				} catch (Exception e) {
					LogUtil.logException(MediaPlayerManager.this.logTag, e);
				}
			}

			@Override
			public void onAdClick() {}

			// A direct skip forces STATE_RUNNING whatever the current state. This differs from
			// completion and play error, which resume only from PREPARED or RUNNING.
			@Override
			public void onClickSkip(int playDuration, boolean isSkipDirect, boolean isWarnerVideo) {
				try {
					LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
							"OnClickSkip, isskipDirect: " + isSkipDirect + " isWarnerVideo: " + isWarnerVideo);
					if (isSkipDirect) {
						if (MediaPlayerManager.this.midAd != null) {
							MediaPlayerManager.this.midAd.release();
							MediaPlayerManager.this.midAd = null;
						}
						MediaPlayerManager.this.midAdState = VideoAdState.AD_STATE_DONE;
						MediaPlayerManager.this.midAdPlayState = VideoAdState.AD_STATE_NONE;
						try {
							MediaPlayerManager.this.mgrState = PlayerMgrState.STATE_RUNNING;
							MediaPlayerManager.this.isPausedForMidAd = false;
							if (!MediaPlayerManager.this.keepPausedAfterMidAd) {
								MediaPlayerManager.this.player.start();
							}
						} catch (Exception e) {
							LogUtil.log("MediaPlayerManager.java", 0, 40,
									MediaPlayerManager.this.logTag,
									"OnMidAdCompletion, Resume exception: " + e.toString());
						}
						MediaPlayerManager.this.keepPausedAfterMidAd = false;
						if (MediaPlayerManager.this.listener != null) {
							MediaPlayerManager.this.listener.dispatchAdEvent(MediaPlayerManager.this);
						}
						MediaPlayerManager.this.dispatchEvent(5304, 0, 0, "", null);
					} else if (MediaPlayerManager.this.listener != null) {
						MediaPlayerManager.this.listener.dispatchViewVisibility(MediaPlayerManager.this, isWarnerVideo);
					} else {
						LogUtil.log("MediaPlayerManager.java", 0, 10,
								MediaPlayerManager.this.logTag, "OnClickSkip, lis is null, SkipAD");
					}
				} catch (Exception e) {
					LogUtil.logException(MediaPlayerManager.this.logTag, e);
				}
			}

			@Override
			public void onReturnClick(int playDuration) {
				try {
					LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
							"OnReturnClick post");
					if (MediaPlayerManager.this.listener != null) {
						MediaPlayerManager.this.listener.dispatchViewCreated(MediaPlayerManager.this);
					}
				} catch (Exception e) {
					LogUtil.logException(MediaPlayerManager.this.logTag, e);
				}
			}

			@Override
			public void onFullScreenClick() {
				LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
						"OnFullScreenClick ");
				if (MediaPlayerManager.this.listener != null) {
					MediaPlayerManager.this.listener.dispatchViewShown(MediaPlayerManager.this);
				}
			}

			@Override
			public void onExitFullScreenClick() {
				LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
						"OnExitFullScreenClick ");
				if (MediaPlayerManager.this.listener != null) {
					MediaPlayerManager.this.listener.dispatchViewHidden(MediaPlayerManager.this);
				}
			}

			@Override
			public void onWarnerTipClick() {
				LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
						"OnWarnerTipClick");
				if (MediaPlayerManager.this.listener != null) {
					MediaPlayerManager.this.listener.dispatchViewChanged(MediaPlayerManager.this);
				} else {
					LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
							"OnWarnerTipClick, listener is null");
				}
			}

			@Override
			public void onCaptureSucceed(int id, long time, int width, int height, Bitmap bitmap, int times) {
				LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
						"ad onCaptureSucceed , id: " + id + " , width: " + width + " height: " + height + ", times: " + times);
				if (MediaPlayerManager.this.listener != null) {
					MediaPlayerManager.this.listener.dispatchCapture(MediaPlayerManager.this, id, width, height, bitmap);
				}
			}

			@Override
			public void onCaptureFailed(int id, int errCode) {
				LogUtil.log("MediaPlayerManager.java", 0, 10, MediaPlayerManager.this.logTag,
						"onCaptureFailed , id: " + id + ", errCode: " + errCode);
				if (MediaPlayerManager.this.listener != null) {
					MediaPlayerManager.this.listener.dispatchCaptureSize(MediaPlayerManager.this, id, errCode);
				}
			}

			@Override
			public void onAdDetailClick() {
				if (MediaPlayerManager.this.listener != null) {
					MediaPlayerManager.this.listener.dispatchViewResized(MediaPlayerManager.this);
				}
			}

			@Override
			public Object onCustomCommand(String command, Object param) {
				return MediaPlayerManager.this.listener != null
						? MediaPlayerManager.this.listener.dispatchCustomCall(MediaPlayerManager.this, command, param) : null;
			}
		};
		// The do/while searches ivbAdList for the item whose breakTime equals adConfig's. It
		// returns silently when none matches or when adConfig is null. A match only produces a log
		// line.
		ivbAdListener = new IvbAd.Listener() {
			@Override
			public void onReceivedAd() {
				MediaPlayerManager.this.ivbAdState = VideoAdState.AD_STATE_PLAYING;
				if (MediaPlayerManager.this.ivbAdList != null) {
					Iterator iterator = MediaPlayerManager.this.ivbAdList.iterator();
					AdBreakItem item;
					do {
						if (!iterator.hasNext()) {
							return;
						}
						item = (AdBreakItem) iterator.next();
					} while (MediaPlayerManager.this.adConfig == null || item.breakTime != MediaPlayerManager.this.adConfig.breakTime);
					LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
							"onReceivedAd , index: " + MediaPlayerManager.this.adConfig.index + ", value: "
							+ MediaPlayerManager.this.adConfig.breakTime);
				}
			}

			// The state is marked DONE and the ad released before the list search, so the search
			// never affects cleanup.
			@Override
			public void onGetAdError(int errorCode, boolean isVip) {
				MediaPlayerManager.this.ivbAdState = VideoAdState.AD_STATE_DONE;
				if (MediaPlayerManager.this.ivbAd != null) {
					MediaPlayerManager.this.ivbAd.release();
					MediaPlayerManager.this.ivbAd = null;
				}
				if (MediaPlayerManager.this.ivbAdList != null) {
					Iterator iterator = MediaPlayerManager.this.ivbAdList.iterator();
					AdBreakItem item;
					do {
						if (!iterator.hasNext()) {
							return;
						}
						item = (AdBreakItem) iterator.next();
					} while (MediaPlayerManager.this.adConfig == null || item.breakTime != MediaPlayerManager.this.adConfig.breakTime);
					LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
							"onGetAdError , index: " + MediaPlayerManager.this.adConfig.index + ", value: "
							+ MediaPlayerManager.this.adConfig.breakTime);
				}
			}

			// Returns 0 when there is no player or when reading the position throws.
			@Override
			public long getPlayerPosition() {
				if (MediaPlayerManager.this.player != null) {
					try {
						return MediaPlayerManager.this.player.getCurrentPosition();
					} catch (Exception e) {}
				}
				return 0L;
			}

			@Override
			public void onAdCompletion() {
				LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
						"ivb onAdCompletion ");
				MediaPlayerManager.this.ivbAdState = VideoAdState.AD_STATE_DONE;
				if (MediaPlayerManager.this.ivbAd != null) {
					MediaPlayerManager.this.ivbAd.release();
					MediaPlayerManager.this.ivbAd = null;
				}
			}

			@Override
			public void onLandingViewClosed() {
				LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
						"ivb onLandingViewClosed ");
				if (MediaPlayerManager.this.player != null) {
					try {
						MediaPlayerManager.this.player.start();
						MediaPlayerManager.this.dispatchEvent(5402, 0, 0, "", null);
					} catch (Exception e) {}
				}
			}

			@Override
			public void onLandingViewWillPresent() {
				LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
						"ivb onLandingViewWillPresent ");
				if (MediaPlayerManager.this.player != null) {
					try {
						MediaPlayerManager.this.player.pause();
						MediaPlayerManager.this.dispatchEvent(5401, 0, 0, "", null);
					} catch (Exception e) {}
				}
			}

			@Override
			public void onPauseAdApplied() {
				LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
						"ivb onPauseAdApplied ");
				if (MediaPlayerManager.this.player != null) {
					try {
						MediaPlayerManager.this.player.pause();
						MediaPlayerManager.this.dispatchEvent(5401, 0, 0, "", null);
					} catch (Exception e) {
						LogUtil.logException(MediaPlayerManager.this.logTag, e);
					}
				}
			}

			@Override
			public void onResumeAdApplied() {
				LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
						"ivb onResumeAdApplied ");
				if (MediaPlayerManager.this.player != null) {
					try {
						MediaPlayerManager.this.player.start();
						MediaPlayerManager.this.dispatchEvent(5402, 0, 0, "", null);
					} catch (Exception e) {
						LogUtil.logException(MediaPlayerManager.this.logTag, e);
					}
				}
			}

			@Override
			public Object onCustomCommand(String command, Object param) {
				return MediaPlayerManager.this.listener != null
						? MediaPlayerManager.this.listener.dispatchCustomCall(MediaPlayerManager.this, command, param) : null;
			}
		};
		// innerIsPause records whether the player was already paused when the landing view opened.
		// On close the player is resumed only if it was playing before and no mid-roll ad is
		// playing, so a user pause or a running mid-roll is not overridden.
		superIvbAdListener = new SuperIvbAd.Listener() {
			private boolean innerIsPause = false;

			@Override
			public void onReceivedAd() {
				LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
						"onReceivedsuperivbAd");
			}

			@Override
			public void onGetAdError(int errorCode, boolean isVip) {
				LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
						"superivbAd onGetAdError");
			}

			@Override
			public long getPlayerPosition() {
				return MediaPlayerManager.this.getCurrentPosition();
			}

			@Override
			public void onAdCompletion() {
				LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
						"superIvb onAdCompletion ");
				if (MediaPlayerManager.this.superIvbAd != null) {
					MediaPlayerManager.this.superIvbAd.release();
					MediaPlayerManager.this.superIvbAd = null;
				}
			}

			@Override
			public void onLandingViewClosed() {
				LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
						"superIvb onLandingViewClosed, innerisPause: " + innerIsPause + ", midAdState: "
						+ String.valueOf(MediaPlayerManager.this.midAdState));
				if (MediaPlayerManager.this.player != null) {
					try {
						if (!innerIsPause && MediaPlayerManager.this.midAdState != VideoAdState.AD_STATE_PLAYING) {
							MediaPlayerManager.this.player.start();
							MediaPlayerManager.this.dispatchEvent(5402, 0, 0, "", null);
						}
					} catch (Exception e) {}
				}
			}

			@Override
			public void onLandingViewWillPresent() {
				LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
						"superIvb onLandingViewWillPresent ");
				if (MediaPlayerManager.this.player != null) {
					try {
						// Read the paused flag before calling pause(); read after it, the flag
						// would always report paused and the video would never resume on close.
						innerIsPause = MediaPlayerManager.this.player.isPaused();
						MediaPlayerManager.this.player.pause();
						MediaPlayerManager.this.dispatchEvent(5401, 0, 0, "", null);
					} catch (Exception e) {}
				}
			}

			@Override
			public void onPauseAdApplied() {
				LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
						"superIvb onPauseAdApplied ");
				if (MediaPlayerManager.this.player != null) {
					try {
						MediaPlayerManager.this.player.pause();
						MediaPlayerManager.this.dispatchEvent(5401, 0, 0, "", null);
					} catch (Exception e) {
						LogUtil.logException(MediaPlayerManager.this.logTag, e);
					}
				}
			}

			@Override
			public void onResumeAdApplied() {
				LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
						"superIvb onResumeAdApplied ");
				if (MediaPlayerManager.this.player != null) {
					try {
						MediaPlayerManager.this.player.start();
						MediaPlayerManager.this.dispatchEvent(5402, 0, 0, "", null);
					} catch (Exception e) {
						LogUtil.logException(MediaPlayerManager.this.logTag, e);
					}
				}
			}

			@Override
			public Object onCustomCommand(String command, Object param) {
				return MediaPlayerManager.this.listener != null
						? MediaPlayerManager.this.listener.dispatchCustomCall(MediaPlayerManager.this, command, param) : null;
			}
		};
		// Loop-ad callbacks act only while loopAdState is CGIING. A reply arriving in any other
		// state is ignored.
		loopAdListener = new LoopAd.Listener() {
			@Override
			public void onReceivedAd(List<AdItem> list, long duration) {
				LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
						"loop ad, onReceivedAd mLoopAdState:" + String.valueOf(MediaPlayerManager.this.loopAdState));
				if (VideoAdState.AD_STATE_CGIING == MediaPlayerManager.this.loopAdState) {
					// A null or empty list resets the state to NONE and nothing is played.
					if (list != null && !list.isEmpty()) {
						MediaPlayerManager.this.loopAdState = VideoAdState.AD_STATE_PLAYING;
						MediaPlayerManager.this.adPlayUrlList = list;
						LogUtil.log("MediaPlayerManager.java", 0, 40,
								MediaPlayerManager.this.logTag,
								"loop ad, StartPlayByUrl:"
								+ MediaPlayerManager.this.adPlayUrlList.get(0).getUrl());
						if (FactoryManager.getPlayManager() != null) {
							MediaPlayerManager.this.playId2 = FactoryManager.getPlayManager()
									.StartPlayByUrl(0, 3, 3, "", "", 0, false, TencentVideo.getStaGuid(), 0, 0,
									MediaPlayerManager.this.adPlayUrlList.get(0).getUrl());
							// The URL just started is removed, so adPlayUrlList holds only the
							// URLs not yet played. This modifies the list passed to onReceivedAd.
							MediaPlayerManager.this.adPlayUrlList.remove(0);
							MediaPlayerManager.this.loopAdDuration = duration;
						}
					} else {
						LogUtil.log("MediaPlayerManager.java", 0, 10,
								MediaPlayerManager.this.logTag, "loop ad, adPlayUrlList is empty");
						MediaPlayerManager.this.loopAdState = VideoAdState.AD_STATE_NONE;
					}
				}
			}

			// A loop-ad fetch error falls back to the main video described by lastPlayerVideoInfo.
			// lastPlayerVideoInfo, playManager and playerVideoInfo must all be non-null here.
			@Override
			public void onGetAdError(int errorCode, boolean isVip) {
				LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
						"onGetAdError(), loop ad, onGetAdError, mLoopAdState = "
						+ String.valueOf(MediaPlayerManager.this.loopAdState));
				if (VideoAdState.AD_STATE_CGIING == MediaPlayerManager.this.loopAdState) {
					MediaPlayerManager.this.loopAdState = VideoAdState.AD_STATE_DONE;
					try {
						LogUtil.log("MediaPlayerManager.java", 0, 40,
								MediaPlayerManager.this.logTag,
								"onGetAdError(), startOnlineOrOfflinePlay, vid = " + MediaPlayerManager.this.lastPlayerVideoInfo.getVid());
						// "mNextLoopVideoInfo" is parsed as an int and defaults to 0 when absent.
						// A non-numeric value throws NumberFormatException, which lands in the
						// Throwable catch and reports error 123/100.
						int nextLoopVideoInfo = MediaPlayerManager.this.lastPlayerVideoInfo.getExtraRequestParamsMap() != null
								&& MediaPlayerManager.this.lastPlayerVideoInfo.getExtraRequestParamsMap().get("mNextLoopVideoInfo") != null
								? Integer.valueOf(MediaPlayerManager.this.lastPlayerVideoInfo.getExtraRequestParamsMap().get("mNextLoopVideoInfo"))
								.intValue() : 0;
						MediaPlayerManager.this.playId2 = MediaPlayerManager.this.playManager.startOnlineOrOfflinePlay(MediaPlayerManager.this.context,
								3, MediaPlayerManager.this.lastPlayerVideoInfo.getDownloadType(), MediaPlayerManager.this.lastPlayerVideoInfo.getVid(),
								MediaPlayerManager.this.definition, MediaPlayerManager.this.lastPlayerVideoInfo.getCid(),
								MediaPlayerManager.this.lastPlayerVideoInfo.getPid(),
								nextLoopVideoInfo, MediaPlayerManager.this.playerCore, MediaPlayerManager.this.playerVideoInfo.getProxyExtraMap(),
								MediaPlayerManager.this.lastPlayerVideoInfo.getConfigMap());
					} catch (Throwable e) {
						LogUtil.log("MediaPlayerManager.java", 0, 10,
								MediaPlayerManager.this.logTag,
								"dealVideoRequest, download start failed, " + e.toString());
						MediaPlayerManager.this.notifyError(123, 100, 0, (int) MediaPlayerManager.this.savedPosition, "", null);
					}
				}
			}

			@Override
			public Object onCustomCommand(String command, Object param) {
				return MediaPlayerManager.this.listener != null
						? MediaPlayerManager.this.listener.dispatchCustomCall(MediaPlayerManager.this, command, param) : null;
			}
		};
		captureListener = new ImageCapture.Listener() {
			@Override
			public void onCaptureSucceed(int id, long time, int width, int height, Bitmap bitmap, int times) {
				LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
						"onCaptureSucceed , id: " + id + ", width: " + width + " height: " + height + ", times: " + times);
				if (MediaPlayerManager.this.listener != null) {
					MediaPlayerManager.this.listener.dispatchCapture(MediaPlayerManager.this, id, width, height, bitmap);
				}
			}

			@Override
			public void onCaptureFailed(int id, int errCode) {
				LogUtil.log("MediaPlayerManager.java", 0, 10, MediaPlayerManager.this.logTag,
						"onCaptureFailed , id: " + id + ", errCode: " + errCode);
				if (MediaPlayerManager.this.listener != null) {
					MediaPlayerManager.this.listener.dispatchCaptureSize(MediaPlayerManager.this, id, errCode);
				}
			}
		};
		preloadPlayerCore = null;
		pendingPlayInfo = null;
		eventCallback = null;
		// Each decrypt hook returns 0 when the encrypted file IO throws. The exception is logged,
		// not rethrown.
		playerCallback = new IPlayerBase.PlayerCallback() {
			@Override
			public long decryptIOOpen(String path) {
				long result = 0L;
				try {
					result = FactoryManager.getEncryptFileIO().decryptIOOpen(path);
				} catch (Exception e) {
					LogUtil.logException(MediaPlayerManager.this.logTag, e);
				}
				return result;
			}

			@Override
			public long decryptIORead(String path, byte[] buffer, int size, long offset) {
				long decryptIORead;
				try {
					decryptIORead = FactoryManager.getEncryptFileIO().decryptIORead(path, buffer, size, offset);
				} catch (Exception e) {
					LogUtil.logException(MediaPlayerManager.this.logTag, e);
					decryptIORead = 0L;
				}
				return decryptIORead;
			}

			@Override
			public long decryptIOClose(String path) {
				long result = 0L;
				try {
					result = FactoryManager.getEncryptFileIO().decryptIOClose(path);
				} catch (Exception e) {
					LogUtil.logException(MediaPlayerManager.this.logTag, e);
				}
				return result;
			}

			@Override
			public void onPlayTime(long timeMs) {
				if (MediaPlayerManager.this.playTimeListener != null) {
					// Milliseconds become whole seconds by integer division. For example, 1999
					// gives 1.
					MediaPlayerManager.this.playTimeListener.onPlayTime(timeMs / 1000L);
				}
			}

			@Override
			public void onVideoFrame(byte[] frameData, int width, int height, int frameFormat, long timestamp) {
				// The frame goes to handleVideoFrame before the external frame listener. The
				// listener receives 0 in the fifth argument.
				MediaPlayerManager.this.onVideoFrameOut(frameData, width, height);
				if (MediaPlayerManager.this.frameListener != null) {
					MediaPlayerManager.this.frameListener.onVideoFrame(frameData, width, height, frameFormat, 0, timestamp);
				}
			}
		};
		playSequence = 0;
		shouqCallback = new ShouqApi.Callback() {};
		// Buffer checks map to events: 111/112 for second-buffer start and stop, and 114/115 for
		// seek-buffer start and stop.
		bufferCheckCallback = new BufferCheck.Callback() {
			@Override
			public void onSecondBufferStart(long startTime, long position) {
				HashMap map = new HashMap<>();
				// The reason is queried only with a play manager and a playId2 above 0. The
				// initial -1, and 0, both yield a reason of 0.
				map.put("reason",
						MediaPlayerManager.this.playManager != null && MediaPlayerManager.this.playId2 > 0
						? MediaPlayerManager.this.playManager.getPlayPropertyInfo(MediaPlayerManager.this.playId2, 1) : 0);
				map.put("position", position);
				map.put("duration", MediaPlayerManager.this.getDuration());
				map.put("stime", startTime);
				LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
						"secondbuffercheck, second buffer start.");
				MediaPlayerManager.this.dispatchEvent(111, 0, 0, "", map);
			}

			@Override
			public void onSecondBufferStop(long time) {
				HashMap map = new HashMap<>();
				MediaPlayerManager.this.dispatchEvent(112, 0, 0, "", map);
				LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
						"secondbuffercheck, second buffer stop.");
			}

			@Override
			public void onSeekBufferStart(long time) {
				MediaPlayerManager.this.dispatchEvent(114, 0, 0, "", null);
				LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
						"secondbuffercheck, seek buffer start.");
			}

			@Override
			public void onSeekBufferStop(long time) {
				MediaPlayerManager.this.dispatchEvent(115, 0, 0, "", null);
				LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
						"secondbuffercheck, seek buffer stop.");
			}

			@Override
			public long getCurrentPosition() {
				return MediaPlayerManager.this.player != null ? MediaPlayerManager.this.player.getCurrentPosition() : 0L;
			}
		};
		// A random int is appended, which can be negative, so logs from several managers can be
		// told apart. For example, "MediaPlayerMgr-42".
		try {
			logTag = "MediaPlayerMgr" + new Random().nextInt();
		} catch (Exception e) {
		}
		LogUtil.log("MediaPlayerManager.java", 0, 40, logTag,
				"Create MediaPlayerManager, version: " + PlayerUtils.getPlayerVersion());
		this.preAdState = VideoAdState.AD_STATE_NONE;
		this.midAdState = VideoAdState.AD_STATE_NONE;
		this.postAdState = VideoAdState.AD_STATE_NONE;
		this.mgrState = PlayerMgrState.STATE_IDLE;
		this.previousState = PlayerMgrState.STATE_IDLE;
		// Only the application context is kept, so the manager holds no reference to the caller's
		// Activity. The caller's context must be non-null.
		this.context = context.getApplicationContext();
		this.playerView = playerView;
		this.userInfo = new TVK_UserInfo();
		this.listener = new ListenerManager();
		this.bufferMonitor = new PlaybackTimeStats();
		this.formatResolver = new PlayerCodeTable();
		// A null view is allowed. The view callback is registered only when a view is given.
		if (this.playerView != null) {
			this.playerView.setPlayerEventListener(surfaceCallback);
		}
		this.qualityReport = new PlayerQualityReport(this.context.getApplicationContext());
		this.reporter = new LivePlayerQualityReport(this.context.getApplicationContext());
		this.positionInfo = new PositionInfo();

		// Shouq init receives the context exactly as passed in, not the application context.
		if (MediaPlayerConfig.PlayerConfig.is_shouq) {
			ShouqHelper.init(context, shouqCallback);
		}

		// Create the manager which manages all plugins
		this.pluginManager = new PluginManager();

		// Each report sink becomes a plugin only when the factory returns one. The cast requires
		// the sink to implement IPlugin.
		ReportSink sink = ReportFactory.newReportMgr(this.context.getApplicationContext());
		if (sink != null && pluginManager != null) {
			pluginManager.addPlugin((IPlugin) sink);
		}

		ReportSink privateDataReportSink = ReportFactory.newPrivateDataReportMgr(this.context.getApplicationContext());
		if (privateDataReportSink != null && pluginManager != null) {
			pluginManager.addPlugin((IPlugin) privateDataReportSink);
		}

		// Any Throwable from network listener registration is logged and construction continues.
		try {
			registerNetworkReceiver();
		}
		catch (Throwable e)
		{
			LogUtil.log("MediaPlayerManager.java", 0, 40, logTag, "regesterNetworkStateListener Exception, " + e.toString());
		}

		// The network state refresh runs on the shared pool, off the constructing thread, using
		// the context as passed in.
		ThreadPool.executor.execute(new Runnable() {
			@Override
			public void run() {
				NetworkUtil.refreshNetworkState(context);
			}
		});

		// The buffer check is created last, with its callback already built above, and is then
		// registered as a plugin.
		this.bufferCheck = new BufferCheck();
		bufferCheck.setCallback(bufferCheckCallback);
		pluginManager.addPlugin(bufferCheck);
	}
    private boolean autoPlayFlag = false;
    private String captureImageUrl = null;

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
                definitionType = 10;
                playInfo.setStreamType(2);
            } else if (playInfo.getStreamType() == 11) {
                definitionType = 11;
                playInfo.setStreamType(1);
            } else {
                definitionType = -1;
            }
        } else {
            definitionType = -1;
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
                boolean nextFlag = dealVideoRequest(sessionId);
                if (nextFlag) {
                    startAdIfNeeded();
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
	private ArrayList<Integer> mBufPosition;

	// Ids returned when a play request is sent out

	private int mAdVid = -1;
	private int mDownloadPlayDWID = -1;
	private int errorCode = 0; // The save end position parameters
	private float playbackSpeed = -1;
	private long lastPosition = 0;
	private int adRetryCount = 0;
	private boolean adEnabled = false;
	private boolean isAacSwitch = false;

	/**
	 * Play request dealing
	 * 
	 * Sends a live play request for play type 1, a VOD play request
	 * otherwise.
	 */
	private boolean dealVideoRequest(String playSequenceId) {
		// Returns true once a request is sent; notifyError has been called before every false
		// return.
		try {

			// Have new CGI get start time.
			cgiStartTime = System.currentTimeMillis();
			if (listener != null) {
				listener.dispatchVr(this, 33,
						Long.valueOf(cgiStartTime));
			}
			// Positions are divided by 1000 and truncated, so 90500 is sent as "90".
			playerVideoInfo.putRequestParam("play_start_time", String.valueOf(savedPosition
					/ 1000L));
			playerVideoInfo.putRequestParam("play_end_time",
					String.valueOf(endPos / 1000L));

			// Added before branching, so play type 8 carries tv_task_type=1 on either path.
			if (8 == playerVideoInfo.getPlayType()) {
				playerVideoInfo.putRequestParam("tv_task_type", String
						.valueOf(1));
			}

			/* Live play */
			if (1 == playerVideoInfo.getPlayType()) {
				// A new live controller is created for every live request, and its request id goes
				// to mDownloadPlayDWID.
				liveController = LivePlayerFactory.create(context);
				liveController.setListener(liveProgListener);
				int streamId = PlayerUtils.getLiveFormat(context, playerVideoInfo);
				reporter.startGetUrlTimer();

				mDownloadPlayDWID = liveController.requestPlay(userInfo,
						playerVideoInfo.getVid(), currentVid, streamId, PlayerUtils
								.getAudioFormat(context, isAacSwitch), playerVideoInfo.getExtraMap());
				qualityReport.onRequestSent();
				Logger.log("MediaPlayerManager.java", 0,
						40, logTag,
						"Send out request... | vid=" + playerVideoInfo.getVid()
								+ " | def=" + currentVid + " | format="
								+ streamId + " playID = " + mDownloadPlayDWID);
				// VOD play
			} else {
				
				// The shared proxy play manager gets the same credentials, but only when use_proxy
				// is on and one exists.
				if (MediaPlayerConfig.PlayerConfig.use_proxy
						&& FactoryManager.getPlayManager() != null) {
					FactoryManager.getPlayManager().setCookie(
							userInfo.getLoginCookie());
					FactoryManager.getPlayManager().setOpenApi(
							userInfo.getOpenId(),
							userInfo.getAccessToken(), userInfo.getOauthConsumerKey(),
							userInfo.getPf());
					FactoryManager.getPlayManager().setIsVip(
							userInfo.isVip());
					FactoryManager.getPlayManager().pushEvent(6);
				}

				playerCore = new CgiRequester(playerEventCallback);
				playManager = PlayerFactory.createPlayManager(playerVideoInfo, currentVid);
				// No request id is assigned on this path, so playId2 keeps its previous value.
				if (null == playManager) {
					notifyError(123, 108, 0, 0, null,
							null);
					return false;
				}
				playManager.setIsVip(userInfo.isVip());

				// Any play manager other than VodCgiClient sets isAutoPlay2, which is reported as
				// proxy flag 1.
				if (playManager instanceof VodCgiClient) {
					isAutoPlay2 = false;
				} else {
					isAutoPlay2 = true;
				}
				if (qualityReport != null) {
					qualityReport.setProxyFlag(isAutoPlay2 ? 1 : 0);
					qualityReport.setDownloadVersion(playManager
							.getCurrentVersion());
				}

				// Play type 8 needs a play manager other than VodCgiClient. Without one it fails
				// with the same error as a null manager, after the proxy flag and version have
				// already been reported.
				if (8 == playerVideoInfo.getPlayType()) {
					if (!isAutoPlay2) {
						notifyError(123, 108, 0, 0, null,
								null);
						return false;
					}
				}

				playManager.setCookie(userInfo.getLoginCookie());
				playManager.setOpenApi(userInfo.getOpenId(), userInfo
						.getAccessToken(), userInfo.getOauthConsumerKey(), userInfo.getPf());
				// The forced player type is looked up but not used
				Integer.getInteger(playerVideoInfo.getConfigValue("player_forcetype",
						String.valueOf(0)), 0).intValue();
				// forceH264 is consumed here and reset, so a forced H.264 applies to one request
				// only.
				playerFlags = configHevc(playerVideoInfo, currentVid,
						forceH264);
				forceH264 = false;

				addPlayerParams(playerVideoInfo);
				int streamId = PlayerUtils.getVodFormat(context, playerVideoInfo,
						currentVid);
				setPlayerUserData();
				
				// Notify UI whether the download kit or the url extractor is used
				if (this.listener != null) {
					HashMap<String, Object> ext = new HashMap<String, Object>();
					// downloadkit is 0 when getDWType() is 3 and 1 for any other type.
					ext.put("downloadkit", playManager.getDWType() == 3 ? 0 : 1);
					dispatchEvent(200, 0, 0, "", ext);
				}
				
				try {
					// A missing config map or key leaves 0. A value that is not a numeric string
					// throws, and the catch below turns that into error 108 and false.
					int usecacheflag = 0;
					if (playerVideoInfo.getConfigMap() != null) {
						if (playerVideoInfo.getConfigMap().get("usecacheflag") != null) {
							usecacheflag = Integer.valueOf(
									playerVideoInfo.getConfigMap().get("usecacheflag"))
									.intValue();
						}
					}
					// Added to the request params before startOnlineOrOfflinePlay reads them.
					playerVideoInfo.putRequestParam("play_sequence_id",
							playSequenceId);
					playId2 = playManager.startOnlineOrOfflinePlay(
							context, streamId, playerVideoInfo.getCid(), playerVideoInfo.getVid(), currentVid, playerVideoInfo.getChargeFlag(),
							playerVideoInfo.getPlayMode(), usecacheflag, playerCore, playerVideoInfo.getRequestParams(), playerVideoInfo.getExtraMap());
					// An id of -1 is reported through notifyError, yet the method still runs the
					// play-count and request logs and returns true.
					if (playId2 == -1) {
						Logger.log("MediaPlayerManager.java",
								0,
								10, logTag,
								"dealVideoRequest, mVodPlayDWID ==" + playId2);
						notifyError(123,
								110,
								0, (int) savedPosition, "", null);
					}

				} catch (Throwable e) {
					Logger.logException(logTag, e);
					Logger.log("MediaPlayerManager.java", 0,
							10, logTag,
							"dealVideoRequest, download start failed, "
									+ e.toString());
					notifyError(123,
							108, 0,
							(int) savedPosition, "", null);
					return false;
				}
				// The play event is reported only without autoPlayFlag; adRetryCount is then 1 for
				// every later report.
				if (!autoPlayFlag) {
					Logger.log("MediaPlayerManager.java", 0,
							10,
							"\u64ad\u653e\u91cf\u4e0a\u62a5",
							"\u83b7\u53d6\u6b63\u7247\u4fe1\u606f\u5f00\u59cb\u4e0a\u62a5\u64ad\u653e\u91cf");
					qualityReport.reportPlayEvent(context, null, 0, 6,
							adRetryCount, adCgiCount, sInstanceCount,
							playerVideoInfo.getExtraMap());
					adRetryCount = 1;
				}
				qualityReport.onRequestSent();
				Logger.log("MediaPlayerManager.java", 0, 
					40, logTag, 
						"Send out request... | vid=" + playerVideoInfo.getVid()
								+ " | def=" + currentVid + " | type="
								+ formatResolver.getCodeName(4, streamId) + " playDWID = "
						+ playId2);
			}
			return true;
		} catch (Exception e) {
			Logger.logException(logTag, e);
			Logger.log("MediaPlayerManager.java", 0,
					10, logTag,
					"dealVideoRequest, failed, " + e.toString());
			notifyError(123,
					100, 0, 0, null, null);
		}
		return false;
	}

	/**
	 * Requests the pre-ad when ads are needed, otherwise notifies the
	 * listener that no ad is played.
	 */
	private void startAdIfNeeded() {
		boolean needAd = MediaPlayerConfig.PlayerConfig.is_ad_on;
		// The ad is skipped when ads are off, or on auto play or after a cancel, unless the
		// manager is still in STATE_CGIING.
		if (!needAd
				|| (autoPlayFlag && (playerState != PlayerMgrState.STATE_CGIING))
				|| (isCanceled && (playerState != PlayerMgrState.STATE_CGIING))){
			needAd = false;
		}
		// With skipAdCheck set, the decision above is replaced by one made from the config alone;
		// isCanceled no longer matters, and auto play skips the ad only while adState is NONE or
		// DONE.
		if (PlayerUtils.skipAdCheck) {
			needAd = MediaPlayerConfig.PlayerConfig.is_ad_on;
			if (!needAd
					|| (autoPlayFlag && (adState == VideoAdState.AD_STATE_NONE || adState == VideoAdState.AD_STATE_DONE))) {
				needAd = false;
			}
		}
		try {
			if (needAd) {
				Logger.log("MediaPlayerManager.java", 0,
						40, logTag,
						"Need play ad");
				qualityReport.setHasAd(1);
				if (listener != null)
					listener.dispatchStateChanged(this);

				dispatchEvent(300, 0, 0, "",
						null);

				// Each call replaces adController with a new instance; a null result leaves adState at
				// NONE.
				adController = AdPlayerFactory.createPreAd(context, playerView, adExtra);
				if (adController != null) {
					try {
						adController.setListener(preAdCallback);
						// adState is set before setAdEnabled and loadAd, so an exception from
						// either leaves it at AD_STATE_CGIING; the exception is only logged.
						adState = VideoAdState.AD_STATE_CGIING;

						adController.setAdEnabled(adEnabled);
						adController.loadAd(playerVideoInfo, currentVid,
								userInfo);

						if (adController != null) {
							qualityReport.setAdReportInfo(adController
									.getAdReportInfo());
						}

						// Need report flow statistics for video Ad
						Logger.log("MediaPlayerManager.java", 0,
								10,
								"\u64ad\u653e\u91cf\u4e0a\u62a5",
								"\u83b7\u53d6\u5e7f\u544a\u4fe1\u606f\u5f00\u59cb\u4e0a\u62a5\u64ad\u653e\u91cf");
						qualityReport.reportPlayEvent(context, null, 0, 5,
								adRetryCount, adCgiCount, sInstanceCount,
								playerVideoInfo.getExtraMap());
						adRetryCount = 1;
					} catch (Exception e) {
						Logger.logException(logTag, e);
					}
				} else {
					Logger.log("MediaPlayerManager.java",
							0,
							40, logTag,
							"create ad instance failed");
					adState = VideoAdState.AD_STATE_NONE;
				}
			} else {
				Logger.log("MediaPlayerManager.java", 0,
						40, logTag,
						"Need not play ad");
				adState = VideoAdState.AD_STATE_NONE;
				// When no ad is needed, the listener is told through dispatchError unless the
				// request was canceled outside STATE_CGIING.
				if (listener != null && (!isCanceled || (playerState == PlayerMgrState.STATE_CGIING))) {
					listener.dispatchError(this);
				}
			}
		} catch (Exception e) {
			Logger.logException(logTag, e);
		}
	}

	// Resumes the running ad or the content playback once the surface exists
	private synchronized void onSurfaceCreated() {
		// Checks run in a fixed order: pre-ad, mid-ad, post-ad, stopped content, pending request,
		// auto play. Only the first match is handled.
		try {
			// PreAd play state check
			boolean preAdPlaying = adState == VideoAdState.AD_STATE_PLAYING
					|| adState == VideoAdState.AD_STATE_CGIING
					|| adState == VideoAdState.AD_STATE_PREPARING
					|| adState == VideoAdState.AD_STATE_PREPARED;

			// MidAd play state check
			boolean midAdPlaying = midAdState == VideoAdState.AD_STATE_PLAYING
					|| midAdState == VideoAdState.AD_STATE_CGIING
					|| midAdState == VideoAdState.AD_STATE_PREPARING
					|| midAdState == VideoAdState.AD_STATE_PREPARED;

			// PreAd handle
			if (preAdPlaying) {
				// An active pre-ad state without an instance is marked DONE and nothing is
				// resumed.
				if (adController == null) {
					Logger.log("MediaPlayerManager.java", 0,
							10, logTag,
							"onSurfaceCreated, pread is null");
					adState = VideoAdState.AD_STATE_DONE;
					return;
				}

				Logger.log("MediaPlayerManager.java", 0,
						40, logTag,
						"onSurfaceCreated, mgrStateBeforeInterrupt: "
								+ previousState);
				// add(0, ...) prepends the player type, so the newest entry is at index 0 and the
				// list grows with each surface change.
				if ((mgrState == PlayerMgrState.STATE_PREPARING || mgrState == PlayerMgrState.STATE_PREPARED)
						&& mBufPosition != null) {
					mBufPosition.add(0, playerType);
				}
				// The content player was released in onSurfaceDestroyed, so a request that had
				// reached CGIED, PREPARING or PREPARED is rewound to CGIED to be prepared again
				// after the pre-ad.
				if (previousState == PlayerMgrState.STATE_CGIED
						|| previousState == PlayerMgrState.STATE_PREPARING
						|| previousState == PlayerMgrState.STATE_PREPARED) {
					mgrState = PlayerMgrState.STATE_CGIED;
				}

				isInitialized = false;
				// get userInfo for pread or postad
				if (userInfoProvider != null) {
					userInfo = userInfoProvider.getUserInfo(this);
				}
				adController.setUserInfo(userInfo);

				adController.resume();
				// MidAd(pause goon)
			} else if (midAdPlaying) {
				if (midAd == null) {
					Logger.log("MediaPlayerManager.java", 0,
							10, logTag,
							"onSurfaceCreated, mid is null");
					isInitialized = false;
					midAdState = VideoAdState.AD_STATE_DONE;
					if (mgrState == PlayerMgrState.STATE_STOPPED_CAN_CONTINUE) {
						// start video directly
						continueLastPlay();
					}
					return;
				}
				isInitialized = false;
				// get userInfo for mid
				if (userInfoProvider != null) {
					userInfo = userInfoProvider.getUserInfo(this);
				}
				midAd.setUserInfo(userInfo);
				// Outside STATE_STOPPED_CAN_CONTINUE only the user info is refreshed; the mid-ad
				// is not started here.
				if (mgrState == PlayerMgrState.STATE_STOPPED_CAN_CONTINUE) {
					// start MidAd directly
					midAd.start();
					continueLastPlay();
				}

				// PostAd
			} else if (postAdState == VideoAdState.AD_STATE_PLAYING) {
				if (adLoader2 == null) {
					Logger.log("MediaPlayerManager.java", 0,
							10, logTag,
							"onSurfaceCreated, state is error");
					postAdState = VideoAdState.AD_STATE_DONE;
					return;
				}
				isInitialized = false;
				// get userInfo for pread or postad
				if (userInfoProvider != null) {
					userInfo = userInfoProvider.getUserInfo(this);
				}
				adLoader2.setUserInfo(userInfo);

				adLoader2.resume();

				// MediaPlayer(pause goon)
			} else if (mgrState == PlayerMgrState.STATE_STOPPED_CAN_CONTINUE) {
				continueLastPlay();

				// CGIing then back interrupt
			} else if (mgrState == PlayerMgrState.STATE_CGIING) {
				Logger.log("MediaPlayerManager.java", 0,
						40, logTag,
						"onSurfaceCreated, cgiing ,return");

				// Auto play
			} else if (isAutoPlay) {
				isInitialized = false;

				Logger.log("MediaPlayerManager.java", 0,
						40, logTag,
						"onSurfaceCreated, open MediaPlayer really, url:"
								+ playUrl + ", mMediaFormat : " + errorCode
								+ ", mStartPosition:" + savedPosition);

				// Cleared before notifying so that a later surface creation does not signal ready
				// again.
				isAutoPlay = false;

				notifyListenerReady();
			}
		} catch (Exception e) {
			Logger.logException(logTag, e);
		}
	}

	// Pauses the running ad or stops the content player when the surface goes away
	private synchronized void onSurfaceDestroyed() {
		// Both snapshots are taken before any branch below changes mgrState; onSurfaceCreated
		// reads previousState to decide how far to rewind the content.
		previousState = mgrState;
		midAdPlayState = midAdState;

		// Have any running ad destory it
		if ((adState == VideoAdState.AD_STATE_PLAYING
				|| adState == VideoAdState.AD_STATE_CGIING
				|| adState == VideoAdState.AD_STATE_PREPARING
				|| adState == VideoAdState.AD_STATE_PREPARED)
				&& adController != null) {
			if (adController == null) {
				Logger.log("MediaPlayerManager.java", 0,
						10, logTag,
						"OnSurfaceDestory, pointer is null");
			} else {
				try {
					Logger.log("MediaPlayerManager.java", 0,
							40, logTag,
							"mPreAdState:" + adState + ", PreAd.getAdCurrentPosition():"
									+ adController.getAdCurrentPosition());
					// The played duration is recorded only for a playing ad whose position is
					// above zero.
					if ((adState == VideoAdState.AD_STATE_PLAYING)
							&& (adController.getAdCurrentPosition() > 0)) {
						qualityReport
								.setAdPlayedDuration((int) (adController.getAdCurrentPosition()));
					}
					adController.pause();
				} catch (Exception e) {
					Logger.logException(logTag, e);
				}
			}

			// stop player or cancel player
			try {
				lastPosition = savedPosition;
				// Only a preparing or prepared content player is released here, and the state
				// drops back to CGIED.
				if (((mgrState == PlayerMgrState.STATE_PREPARED) || (mgrState == PlayerMgrState.STATE_PREPARING))
						&& (player != null)) {
					stopStatTimer();
					mgrState = PlayerMgrState.STATE_CGIED;
					Logger.log("MediaPlayerManager.java", 0,
							40, logTag,
							"OnSurfaceDestory, pread, stop player, lastPosition: "
									+ lastPosition + " isPaused: "
									+ player.isPaused());
					isHevc = false;

					if (mBufPosition != null) {
						mBufPosition.add(0, playerType);
					}

					// Failures from stop() are ignored so that release() still runs and the field
					// is cleared.
					try {
						player.stop();
					} catch (Exception e) {
					}

					player.release();
					player = null;
				} else {
					Logger.log("MediaPlayerManager.java", 0,
							40, logTag,
							"OnSurfaceDestory, pread, stop player, mgrState: "
									+ mgrState);
				}
			} catch (Exception e) {
				Logger.log("MediaPlayerManager.java", 0,
						20, logTag,
						"OnSurfaceDestory,stop mediaplayer, Exception happened: "
								+ e.toString());
			}
		} else if ((midAdState == VideoAdState.AD_STATE_PLAYING || midAdState == VideoAdState.AD_STATE_CGIING
				|| midAdState == VideoAdState.AD_STATE_PREPARING || midAdState == VideoAdState.AD_STATE_PREPARED)
				&& midAd != null) {
			if (midAd == null) {
				Logger.log("MediaPlayerManager.java", 0,
						10, logTag,
						"OnSurfaceDestory, midAd pointer is null");
			} else {
				try {
					midAd.pause();
				} catch (Exception e) {
					Logger.logException(logTag, e);
				}
			}

			// stop player or cancel player
			try {
				// A prepared player has not played yet, so the saved start position is kept;
				// otherwise the current position is taken for continueLastPlay to resume from.
				if (mgrState == PlayerMgrState.STATE_PREPARED) {
					lastPosition = savedPosition;
				} else {
					lastPosition = (int) player.getCurrentPosition();
				}
				stopStatTimer();
				// This state makes onSurfaceCreated resume through continueLastPlay.
				mgrState = PlayerMgrState.STATE_STOPPED_CAN_CONTINUE;

				Logger.log("MediaPlayerManager.java", 0,
						40, logTag,
						"OnSurfaceDestory, midad, stop player, lastPosition: "
								+ lastPosition + " isPaused: "
								+ player.isPaused());
				isHevc = false;

				// Stop the stats report
				if (statsReporter != null) {
					statsReporter.stop();
				}

				try {
					player.stop();
				} catch (Exception e) {
				}

				player.release();
				player = null;
			} catch (Exception e) {
				Logger.log("MediaPlayerManager.java", 0,
						20, logTag,
						"OnSurfaceDestory,stop mediaplayer, Exception happened: "
								+ e.toString());
			}
		} else if (postAdState == VideoAdState.AD_STATE_PLAYING
				&& adLoader2 != null) {
			// postad
			if (adLoader2 == null) {
				Logger.log("MediaPlayerManager.java", 0,
						10, logTag,
						"OnSurfaceDestory, pointer is null");
			} else {
				try {
					adLoader2.pause();
				} catch (Exception e) {
					Logger.logException(logTag, e);
				}
			}
		} else {
			// stop player or cancel player
			try {
				// No player exists yet in these states. The URLs are cleared and the state is set
				// so that re-creating the surface restarts through continueLastPlay.
				if ((mgrState == PlayerMgrState.STATE_CGIING) || (mgrState == PlayerMgrState.STATE_CGIED)) {
					playUrl = "";
					backupUrls = null;
					captureImageUrl = "";
					mgrState = PlayerMgrState.STATE_STOPPED_CAN_CONTINUE;

				} else {
					if (player == null) {
						Logger.log("MediaPlayerManager.java", 0,
								20, logTag,
								"OnSurfaceDestory,Pointer 'mMediaPlayer' is NullPointer!!");
					} else {
						// Before playback starts, the saved start position is kept; only a running
						// or later player reports its own position.
						if ((mgrState == PlayerMgrState.STATE_CGIING)
								|| (mgrState == PlayerMgrState.STATE_CGIED)
								|| (mgrState == PlayerMgrState.STATE_PREPARING)) {
							lastPosition = savedPosition;
						} else if (mgrState == PlayerMgrState.STATE_PREPARED) {
							lastPosition = savedPosition;
						} else {
							lastPosition = (int) player.getCurrentPosition();
						}
						stopStatTimer();
						mgrState = PlayerMgrState.STATE_STOPPED_CAN_CONTINUE;

						Logger.log("MediaPlayerManager.java", 0,
								40, logTag,
								"OnSurfaceDestory, stop player, lastPosition: "
										+ lastPosition + " isPaused: "
										+ player.isPaused());

						isHevc = false;
						// Stop the stats report
						if (statsReporter != null) {
							statsReporter.stop();
						}

						try {
							player.stop();
						} catch (Exception e) {
						}

						player.release();
						player = null;
					}
				}
			} catch (Exception e) {
				Logger.log("MediaPlayerManager.java", 0,
						20, logTag,
						"OnSurfaceDestory,stop mediaplayer, Exception happened: "
								+ e.toString());
				Logger.logException(logTag, e);
			}
		}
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

    private VideoAdState adCgiState = VideoAdState.AD_STATE_NONE;

    private boolean isContinuePlay = false;

    private int adIndex = 0;

    private boolean isCgiRunning = false;
    private boolean hasReportedAnyPlay = false;
    private AdHelper adController2;

    private void continueLastPlay() {
        // Only a manager stopped in STATE_STOPPED_CAN_CONTINUE can continue; any other state is
        // logged and ignored.
        if (this.mgrState != PlayerMgrState.STATE_STOPPED_CAN_CONTINUE) {
            Logger.log("MediaPlayerManager.java", 0, 20, logTag, "ContinueLastPlay, state error: " + this.mgrState);
        } else if (null != listener && playerVideoInfo.getPlayType() == 1 && null != netVideoInfo
                && netVideoInfo.getLiveCompleteFlag() > 0 && MediaPlayerConfig.PlayerConfig.live_complete) {
            Logger.log("MediaPlayerManager.java", 0, 20, logTag, "###ContinueLastPlay, complete ");
            listener.dispatchCompletion(this);
        } else {
            // Loading is not announced while a mid-roll plays or a pre-roll is between CGI and
            // playing, since the ad covers the view.
            if (null != listener && midAdState != VideoAdState.AD_STATE_PLAYING
                    && adState != VideoAdState.AD_STATE_CGIING && adState != VideoAdState.AD_STATE_PREPARING
                    && adState != VideoAdState.AD_STATE_PREPARED && adState != VideoAdState.AD_STATE_PLAYING) {
                listener.dispatchBufferStart(this);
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
                                ? Integer.valueOf(playerVideoInfo.getExtraRequestParamsMap().get("usecacheflag")).intValue()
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
                                    listener.dispatchVr(MediaPlayerManager.this, 25, Integer.valueOf(0));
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

            dispatchEvent(104, 0, 0, "", null);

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
                        dispatchEvent(3000, player.getVideoWidth(), player.getVideoHeight(), "", (ViewGroup) playerView);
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
                        playerView.setVideoSize(videoInfo.getWidth(), videoInfo.getHeight());
                    }

                    startStatTimer();
                    dispatchEvent(103, 0, 0, "", null);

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
                            reporter.onPlayStart();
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

                    dispatchEvent(502, 0, 0, "", null);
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
    private long currentPosition = 0;
    private AdPlaybackListener adCoreBase;
    private int livePlayId = 0;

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

    public long getCurrentPosition() {
        return getCurrentPosition2();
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

	private VideoInfo simpleVideoInfo;
	private VideoInfo liveVideoInfo;
	private LiveProgInfo simpleLiveInfo;

	/**
	 * Continues with the video once the ad step is over, depending on the
	 * current manager state.
	 */
	private synchronized void playVideoAfterAd(boolean skip) {
		// Dispatching assumes mgrState has already been set by the info request or prepare step;
		// any state not listed is only logged.
		if (PlayerMgrState.STATE_ERROR == mgrState) {
			Logger.log("MediaPlayerManager.java", 0, 10, logTag, "PlayVideoAfterAd, error state, on error");

		} else if (PlayerMgrState.STATE_PREPARED == mgrState) {
			Logger.log("MediaPlayerManager.java", 0, 40, logTag, "PlayVideoAfterAd, video has prepared, so send to UI");
			notifyListenerReady();

		} else if (PlayerMgrState.STATE_PREPARING == mgrState) {
			Logger.log("MediaPlayerManager.java", 0, 40, logTag, "PlayVideoAfterAd, video preparing, just wait");
			if (null != listener) {
				listener.dispatchError(this);
			}

		} else {
			Logger.log("MediaPlayerManager.java", 0, 40, logTag, "PlayVideoAfterAd, mgrState: " + mgrState + ", preAdState: " + adState);
			if (mgrState == PlayerMgrState.STATE_CGIED) {
				// With skip set, the listener is not told before playback starts.
				if (null != listener && !skip){
					listener.dispatchError(this);
				}
					

				// Play type 1 plays as live, types 4 and 5 play straight from a url, and every
				// other type plays from the vod info.
				if (playerVideoInfo.getPlayType() == 1) {
					playWithLiveInfo(simpleLiveInfo);
				} else if (playerVideoInfo.getPlayType() == 4
						|| playerVideoInfo.getPlayType() == 5) {
					playVideoWithUrl();
				} else {
					playWithVideoInfo(simpleVideoInfo);
				}
			} else {
				Logger.log("MediaPlayerManager.java", 0, 10, logTag, "PlayVideoAfterAd, error state, mgrState: " + mgrState);
			}
		}
	}

	/**
	 * Handles the video info returned for a definition switch and hands the
	 * new play urls to the player.
	 */
	private void handleSwitchDefinitionData(int flag, VideoInfo videoInfo) {
		if (videoInfo == null) {
			Logger.log("MediaPlayerManager.java", 0, 10, logTag, "handleOnPlayInfoDataForSwitchDef,data is null");
			return;
		}

		if (null != listener) {
			// The download mode comes from simpleVideoInfo, not from the videoInfo just received.
			listener.dispatchVr(this, 26, simpleVideoInfo.getDownloadMode());

			dispatchEvent(0, 0, 0, "", videoInfo);
			dispatchEvent(201, 0, 0, "", new HashMap());
		}

		// Only download types 8 and 3 are switched in place on the running player; any other type
		// drops back to switchDefinitionInternal, which goes through a full definition switch
		// again.
		if (8 == videoInfo.getDownloadType() || 3 == videoInfo.getDownloadType()) {

			// From here errorCode holds the stream format, not an error, and picks the proxy type
			// below: 6→1, 5→3, 7→5, 8→6, anything else→0.
			errorCode = PlayerUtils.getStreamFormat(videoInfo);
			Logger.log("MediaPlayerManager.java", 0, 40, logTag, "handleOnPlayInfoDataForSwitchDef(playId=%d) format=(Svr=%s)", playId,
					formatResolver.getCodeName(2, errorCode));

			Logger.log("MediaPlayerManager.java", 0, 40, logTag,
					"handleOnPlayInfoDataForSwitchDef(), start prepared download, mIsPreparedDownload: " + isPreparedDownload);

			// These locals shadow the fields on purpose, so the stored urls change only after a
			// non-empty play url is known; an empty url returns and keeps the previous urls.
			String playUrl = null;
			String captureImageUrl = null;
			String[] backupUrls = null;
			liveVideoInfo = videoInfo;
			Logger.log("MediaPlayerManager.java", 0, 40, logTag, "handleOnPlayInfoDataForSwitchDef, The final streaming format: "
					+ formatResolver.getCodeName(2, errorCode));
			if (null != playManager) {
				// A missing "isforceonline" key reads as "" and so counts as false; the match
				// ignores case.
				boolean isforceonline = "true".equalsIgnoreCase(playerVideoInfo.getConfigMapValue("isforceonline", ""));
				playUrl = playManager.buildPlayURLMP4(playId, isforceonline);
				captureImageUrl = playManager.buildCaptureImageURLMP4(playId, false);
				backupUrls = playManager.buildPlayURLMP4Back(playId);

				if (6 == errorCode) {
					qualityReport.setProxyType(1);
					// The url processor is applied only for formats 6 and 5, and only when the
					// download type is 3.
					if (null != urlProcessor && playManager.getDWType() == 3) {
						playUrl = urlProcessor.processUrl(this, playUrl);
					}
				} else if (5 == errorCode) {
					qualityReport.setProxyType(3);
					if (null != urlProcessor && playManager.getDWType() == 3) {
						playUrl = urlProcessor.processUrl(this, playUrl);
					}
				} else if (7 == errorCode) {
					qualityReport.setProxyType(5);
				} else if (8 == errorCode) {
					qualityReport.setProxyType(6);
				} else {
					qualityReport.setProxyType(0);
					Logger.log("MediaPlayerManager.java", 0, 10, logTag, "Unknown media type:" + errorCode);
				}
			} else {
				Logger.log("MediaPlayerManager.java", 0, 10, logTag, "download proxy is null");
			}

			if (null != listener) {
				listener.dispatchVideoInfo(this, videoInfo);
			}

			try {
				if (TextUtils.isEmpty(playUrl)) {
					Logger.log("MediaPlayerManager.java", 0, 10, logTag, "handleOnPlayInfoDataForSwitchDef, url is null");
					return;
				}

				this.playUrl = playUrl;
				this.backupUrls = backupUrls;
				// With no capture image url, captures use the play url instead.
				if (TextUtils.isEmpty(captureImageUrl)) {
					this.captureImageUrl = this.playUrl;
				} else {
					this.captureImageUrl = captureImageUrl;
				}
				if (null != player) {
					Logger.log("MediaPlayerManager.java", 0, 40, logTag, "handleOnPlayInfoDataForSwitchDef, url" + playUrl);
					player.switchDefinition(this.playUrl, backupUrls);
				}

				return;
			} catch (InternException e) {
				Logger.logException(logTag, e);
				Logger.log("MediaPlayerManager.java", 0, 10, logTag, "handleOnPlayInfoDataForSwitchDef,open error: " + e.toString());
			} catch (Exception e) {
				Logger.logException(logTag, e);
				Logger.log("MediaPlayerManager.java", 0, 10, logTag, "handleOnPlayInfoDataForSwitchDef,open error: " + e.toString());
			}
		} else {
			Logger.log("MediaPlayerManager.java", 0, 10, logTag, "handleOnPlayInfoDataForSwitchDef,dl type error: " + videoInfo.getDownloadType());
			if (null != listener) {
				listener.dispatchVr(this, 44, 0);
			}
			switchDefinitionInternal(userInfo, playerVideoInfo, currentVid, true);
		}
	}

	private void updateSkipPosition(VideoInfo videoInfo) {
		int previdStart = 0, previdEnd = 0;
		if (null != videoInfo && null != playerVideoInfo
				&& null != playerVideoInfo.getExtraRequestParams() && playerVideoInfo.getExtraRequestParams().containsKey("previd")) {

			// Start and end times arrive in seconds and are stored in milliseconds, e.g. 90
			// becomes 90000; zero means no skip point.
			if (videoInfo.getStartTime() != 0)
				previdStart = videoInfo.getStartTime() * 1000;

			if (videoInfo.getEndTime() != 0)
				previdEnd = videoInfo.getEndTime() * 1000;

			// "previd" is consumed once: it is removed from both the extra and ad request params,
			// so a later call with the same playerVideoInfo leaves the positions alone.
			playerVideoInfo.getExtraRequestParams().remove("previd");
			if (playerVideoInfo.getAdRequestParams() != null && playerVideoInfo.getAdRequestParams().containsKey("previd")) {
				playerVideoInfo.getAdRequestParams().remove("previd");
			}

			// A returned vid that differs from "historyVid" means any saved position belongs to
			// another video, so it is overwritten with the skip points or reset to 0.
			if (!TextUtils.isEmpty(videoInfo.getVid()) && null != playerVideoInfo && null != playerVideoInfo.getConfigMap()
					&& playerVideoInfo.getConfigMap().containsKey("historyVid")
					&& !TextUtils.isEmpty(playerVideoInfo.getConfigMap().get("historyVid"))
					&& !(playerVideoInfo.getConfigMap().get("historyVid").equals(videoInfo.getVid()))) {
				if (null != playerVideoInfo && null != playerVideoInfo.getConfigMap()
						&& playerVideoInfo.getConfigMap().containsKey("skip_start_end")
						&& playerVideoInfo.getConfigMap().get("skip_start_end").equals("true")
						&& videoInfo.getMediaType() == 2) {
					savedPosition = previdStart;
					endPos = previdEnd;

				} else {
					// 其他情况不做跳转
					savedPosition = 0;
					endPos = 0;
				}
			} else {
				if (null != playerVideoInfo && null != playerVideoInfo.getConfigMap()
						&& playerVideoInfo.getConfigMap().containsKey("skip_start_end")
						&& playerVideoInfo.getConfigMap().get("skip_start_end").equals("true")
						&& videoInfo.getMediaType() == 2) {

					// Here a nonzero saved position or end position is kept; skip points fill only
					// unset values.
					if (savedPosition == 0 && previdStart != 0) {
						savedPosition = previdStart;
					}

					if (endPos == 0 && previdEnd != 0) {
						endPos = previdEnd;
					}
				}
			}
		}

		// The 1000L keeps the multiplication in long. A position equal to the duration is also
		// reset.
		if (videoInfo != null && videoInfo.getMediaType() != 2) {
			// a start position beyond the duration is dropped
			if (savedPosition >= videoInfo.getDuration() * 1000L) {
				savedPosition = 0;
			}
		}
	}

	private void updateLogo(VideoInfo videoInfo) {
		if (null == videoInfo || null == videoInfo.getLogoList()) {
			return;
		}

		// The ad logo takes priority: the plain logo plugin is added only while no ad plugin
		// exists.
		if (MediaPlayerConfig.PlayerConfig.is_use_logo && !TextUtils.isEmpty(videoInfo.getAdLogoInfo()) && null == adPlugin) {
			adPlugin = new AdPlugin(context, this);
			if (null != pluginManager && null != adPlugin) {
				pluginManager.addPlugin(adPlugin);
			}
		} else if (null != adPlugin && TextUtils.isEmpty(videoInfo.getAdLogoInfo())) {
			// Event 2002 is sent with the player view before the plugin is detached.
			dispatchEvent(2002, 0, 0, "", (ViewGroup) playerView);
			if (null != pluginManager) {
				pluginManager.removePlugin(adPlugin);
			}
			adPlugin = null;
		} else if (MediaPlayerConfig.PlayerConfig.is_use_logo && videoInfo.getLogoList().size() > 0 && null == logoPlugin && null == adPlugin) {
			Logger.log("MediaPlayerManager.java", 0, 40, logTag, "handleOnPlayInfoData, add logo ");
			try {
				// If LogoPlugin cannot be built, playback continues without a logo.
				logoPlugin = new LogoPlugin(context);
			} catch (Exception e) {
				logoPlugin = null;
			}
			if (null != pluginManager && null != logoPlugin) {
				pluginManager.addPlugin(logoPlugin);
			}
		} else if (videoInfo.getLogoList().size() == 0 && null != logoPlugin) {
			Logger.log("MediaPlayerManager.java", 0, 40, logTag, "handleOnPlayInfoData, logo size equal to zero");
			dispatchEvent(2002, 0, 0, "", (ViewGroup) playerView);
			if (null != pluginManager) {
				pluginManager.removePlugin(logoPlugin);
			}
			logoPlugin = null;
		}
		Logger.log("MediaPlayerManager.java", 0, 40, logTag, "handleOnPlayInfoData, notify logo, size: " + videoInfo.getLogoList().size());
	}
    private long elapsedTime = 0L;
	
	
	synchronized private void handlePlayInfoData(int playID, VideoInfo vInfo) {
        //在这里当前vInfo有可能为null
        if (vInfo != null) {
            // When "previd" is set, the vid from the response replaces the requested vid, both
            // here and in the quality report.
            if (playerVideoInfo != null && playerVideoInfo.getExtraInfoMap() != null &&
                    playerVideoInfo.getExtraInfoMap().containsKey("previd")) {
                playerVideoInfo.setVid(vInfo.getVid());
                if (qualityReport != null) {
                    qualityReport.setVid(vInfo.getVid());
                }
            }
        }
        //HEVC能力不足时重新请求
        if (vInfo != null && vInfo.getCurDefinition() != null && !TextUtils.isEmpty(vInfo.getCurDefinition().getDefn()) && vInfo.isHevc()) {
           int codecType = 0;
            if (playerVideoInfo != null && playerVideoInfo.getConfigMap() != null && playerVideoInfo.getConfigMap().containsKey("sysplayer_hevc_cap") && !TextUtils.isEmpty(playerVideoInfo.getConfigMap().get("sysplayer_hevc_cap"))) {
                codecType = NumberParser.parseInt(playerVideoInfo.getConfigMap().get("sysplayer_hevc_cap"), 0);
            }
            // Any positive configured capability is passed as 28. Zero, a missing key or an
            // unparsable value (parsed as 0) is passed as 0.
            if (codecType > 0) {
                codecType = 28;
            }
            int ret = NetworkUtil.checkHevcSupport(vInfo.getCurDefinition().getDefn(), codecType);
            // A result of zero or less means this HEVC definition cannot be played. The same vid
            // is requested again with H.264 forced from savedPosition. The early return skips the
            // logo, skip-position and routing steps for this response.
            if (ret <= 0) {


                // Raises playerState to mgrState only if it lags behind. The comparison uses
                // declaration order, so reordering the PlayerMgrState constants changes this
                // check.
                if (playerState.ordinal() < mgrState.ordinal()) {
                    playerState = mgrState;
                }
                // Buffered positions are cleared before switching to H.264.
                bufferedPositions = null;
                forceH264 = true;
                switchDefinitionInner(currentVid, savedPosition);
                return;
            }
        }
        updateLogo(vInfo);
        updateSkipPosition(vInfo);
        // The definition-switch request id is checked first, so a switch response is never treated
        // as a carousel or main response.
        if (playId == playID) {//换分辨率请求的返回
            handleSwitchDefinitionData(playID, vInfo);
        } else if (mgrState == PlayerMgrState.STATE_RUNNING && lastPlayerVideoInfo != null && 8 == lastPlayerVideoInfo.getPlayType()) {
            //轮播
            Logger.log("MediaPlayerManager.java", 0, 40, logTag, "handleOnPlayInfoData, lunbo");
            // A carousel refresh with no data stops the main request id and reports error 123/107.
            if (vInfo == null){
                Logger.log("MediaPlayerManager.java", 0, 10, logTag, "handleOnPlayInfoData data is null, return error");
                if (playId2 > 0 && playManager != null) {
                    Logger.log("MediaPlayerManager.java", 0, 40, logTag, "mIDownloadProxy.stopPlay(mPlayID=%d)", playId2);
                    playManager.stopPlay(playId2);
                }
                notifyError(123, 107, 0, 0, "", null);
                return;
            }
            try {
                if (vInfo != null) {
                    // VideoInfo is assigned to a TVK_NetVideoInfo field, so it must be a subtype
                    // of it.
                    netVideoInfo = vInfo;
                    firstSeekPosition = vInfo.getFirstSeekPosition();
                    audioCode = vInfo.getAudioCode();
                    bufferTarget = vInfo.getBufferTarget();
                    bitrateLevel = vInfo.getBitrateLevel();
                    hasPlayBackup = vInfo.hasPlayBackup();
                    try {
                        // Removes every definition that compares above
                        // PlayerConfig.force_definition. Info 45 is sent once, only if at least
                        // one was removed.
                        if (netVideoInfo != null && !TextUtils.isEmpty(PlayerConfig.force_definition)) {
                            ArrayList<DefnInfo> defnInfoList = netVideoInfo.getDefinitionList();
                            if (defnInfoList != null && !defnInfoList.isEmpty()) {
                                Iterator<DefnInfo> iterator = defnInfoList.iterator();
                                boolean isRemove = false;
                                while (iterator.hasNext()) {
                                    DefnInfo defnInfo = iterator.next();
                                    // The iterator's remove() is used because removing through the
                                    // list inside this loop would throw
                                    // ConcurrentModificationException.
                                    if (NumberParser.compare(defnInfo.getDefn(), PlayerConfig.force_definition) > 0) {
                                        iterator.remove();
                                        isRemove = true;
                                    }
                                }
                                if (isRemove) {
                                    listener.dispatchVr(this, 45, PlayerConfig.force_definition);
                                }
                            }

                        }
                    } catch (Exception e) {
                        Logger.log("MediaPlayerManager.java", 0, 20, logTag, "handleOnPlayInfoData, " + e.toString());
                    }
                }
                
                
                // The cache is keyed by the vid of lastPlayerVideoInfo, not by the vid in the
                // response.
                if (null != lastPlayerVideoInfo && null != lastPlayerVideoInfo.getVid()) {
                	videoInfoCache.put(lastPlayerVideoInfo.getVid(), vInfo);
                }

                if (listener != null) {
                    listener.dispatchSize(MediaPlayerManager.this, firstSeekPosition, audioCode, bufferTarget, bitrateLevel, hasPlayBackup);
                    if (netVideoInfo != null && netVideoInfo.getDefinitionList() != null) {
                        Iterator<DefnInfo> iterator = netVideoInfo.getDefinitionList().iterator();
                        String monitorInfo = "";
                        while (iterator.hasNext()) {
                            DefnInfo defnInfo = iterator.next();
                            monitorInfo = monitorInfo + defnInfo.getDefn();
                            monitorInfo = monitorInfo + " ";
                            monitorInfo = monitorInfo + defnInfo.getDefnName();
                            monitorInfo = monitorInfo + ",";
                        }
                        Logger.log("MediaPlayerManager.java", 0, 40, logTag, "handleOnPlayInfoData, curDef: " + netVideoInfo.getCurDefinition().getDefn() + " list: " + monitorInfo);
                    }
                    listener.dispatchVideoInfo(MediaPlayerManager.this, netVideoInfo);
                }
            }catch (Exception e){
                Logger.log("MediaPlayerManager.java", 0, 20, logTag, "handleOnPlayInfoData, getNetVInfo throw exception:" + e.toString());
            }
        } else if (playID != playId2) {
            Logger.log("MediaPlayerManager.java", 0, 10, logTag, "handleOnPlayInfoData, id not equal error, returnID: " +  playID);
        }else{


            if(vInfo != null) {
                netVideoInfo = vInfo;
                firstSeekPosition = vInfo.getFirstSeekPosition();
                audioCode = vInfo.getAudioCode();
                bufferTarget = vInfo.getBufferTarget();
                bitrateLevel = vInfo.getBitrateLevel();
                hasPlayBackup = vInfo.hasPlayBackup();
                try {
                    if (netVideoInfo != null && !TextUtils.isEmpty(PlayerConfig.force_definition)) {
                        ArrayList<DefnInfo> defnInfoList = netVideoInfo.getDefinitionList();
                        if (defnInfoList != null && !defnInfoList.isEmpty()) {
                            Iterator<DefnInfo> iterator = defnInfoList.iterator();
                            boolean isRemove = false;
                            while (iterator.hasNext()) {
                                DefnInfo defnInfo = iterator.next();
                                if (NumberParser.compare(defnInfo.getDefn(), PlayerConfig.force_definition) > 0) {
                                    iterator.remove();
                                    isRemove = true;
                                }
                            }
                            if (isRemove) {
                                listener.dispatchVr(this, 45, PlayerConfig.force_definition);
                            }
                        }

                    }
                } catch (Exception e) {
                    Logger.log("MediaPlayerManager.java", 0, 20, logTag, "handleOnPlayInfoData, " + e.toString());
                }
            }

            // Stored before the state check, so a later delayed start can use it.
            videoInfo = vInfo;
            
            if (mgrState != PlayerMgrState.STATE_CGIING) {
                Logger.log("MediaPlayerManager.java", 0, 10, logTag, "handleOnPlayInfoData, state error: " + mgrState + " playId: " + playID
                        + ", data is null: " + (vInfo == null));
                return;
            }

            Logger.log("MediaPlayerManager.java", 0, 40, logTag, "handleOnPlayInfoData, adState: " + adState +" playId: " + playID
                    + ", data is: " + (vInfo == null));
            mgrState = PlayerMgrState.STATE_CGIED;
            // A successful response clears any earlier CGI error in the quality report.
            qualityReport.setCgiErrorInfo(0,0,0,0,0,0);
            if (vInfo != null) {
                qualityReport.setVideoInfo(vInfo);
            }
            // The CDN URL is read for the main request id and recorded only when non-empty.
            String pcdnUrl = FactoryManager.getPlayManager().getCurrentPlayCDNURL(playId2);
            if (!TextUtils.isEmpty(pcdnUrl)) {
                qualityReport.setCdnUrl(pcdnUrl);
            }

            // A null response is reported as error 10005 with playRate 3 and errorCode 6.
            if (vInfo == null) {
                playRate = 3;
                errorCode = 6;

                handlePlayError(playID, 10005, "");
                return;
            }


            

            if (listener != null) {
                listener.dispatchVr(this, 26, videoInfo.getDuration());
            }

            playRate = 2;
            // errorCode is overwritten with the format level from the response.
            int errlevel = PlayerUtils.getFormat(vInfo);
            Logger.log("MediaPlayerManager.java", 0, 40, logTag, "handleOnPlayInfoData(playId=%d) format=(Svr=%s)", playId2, formatResolver.getCodeName(2, errlevel));
            errorCode = errlevel;


            dispatchEvent(0, 0, 0, "", vInfo);
            dispatchEvent(201, 0, 0, "", new HashMap());

            qualityReport.setPlayRate(playRate);
            // Download type 2 is reported as 1, and any other type as 0.
            if(vInfo.getDownloadType() == 2){
                qualityReport.setDownloadType(1);
            }else{
                qualityReport.setDownloadType(0);
            }
            
            

            
            // The play count is reported here only when autoPlayFlag is false. adErrorCount is
            // then set to 1.
            if (!autoPlayFlag) {
            	Logger.log("MediaPlayerManager.java", 0, 10, "播放量上报", "获取正片信息结束上报播放量");
                qualityReport.reportPlayCount(context, null, this.playRate, 8,
                        adErrorCount, adCgiCount, sInstanceCount, playerVideoInfo.getExtraInfoMap());
                adErrorCount = 1;
            }
            Logger.log("MediaPlayerManager.java", 0, 40, logTag, "handleOnPlayInfoData(), start prepared download, mIsPreparedDownload: " + isPreparedDownload);
            
            try {
                if(listener != null){
                    if (netVideoInfo != null && netVideoInfo.getDefinitionList() != null) {
                        // Definitions are sorted before the log and before listeners receive
                        // netVideoInfo.
                        Collections.sort(netVideoInfo.getDefinitionList(), new DefinitionComparator());
                        Iterator<DefnInfo> iterator = netVideoInfo.getDefinitionList().iterator();
                        String monitorInfo = "";
                        while (iterator.hasNext()) {
                            DefnInfo defnInfo = iterator.next();
                            monitorInfo = monitorInfo + defnInfo.getDefn();
                            monitorInfo = monitorInfo + " ";
                            monitorInfo = monitorInfo + defnInfo.getDefnName();
                            monitorInfo = monitorInfo + ",";
                        }
                        
                        DefnInfo defInfo = netVideoInfo.getCurDefinition();
                        if(defInfo != null && qualityReport != null) {
                            qualityReport.setDefinition(defInfo.getDefnId());
                        }
                        Logger.log("MediaPlayerManager.java", 0, 40, logTag, "handleOnPlayInfoData 1, curDef: " + netVideoInfo.getCurDefinition().getDefn() + " list: " + monitorInfo
                                + ", previewtime: " + netVideoInfo.getPreviewTime() + ", duration: " + netVideoInfo.getDuration() + ", st: " + netVideoInfo.getStreamType());
                    }

                    if (netVideoInfo != null && qualityReport != null) {
                            int userType = netVideoInfo.getUserType();
                            int streamType = netVideoInfo.getStreamType();
                            // Preview type for the report: streamType 8 gives 1. streamType 2
                            // gives 2 for a positive userType and 0 for userType 0. Every other
                            // case, including a negative userType, gives 9.
                            int playByPreviewTime = 9;
                            if (8 == streamType) {
                                playByPreviewTime = 1;
                            } else if (userType > 0 && 2 == streamType) {
                                playByPreviewTime = 2;
                            } else if (userType == 0 && 2 == streamType) {
                                playByPreviewTime = 0;
                            }
                            qualityReport.setPreviewType(playByPreviewTime);
                        if(netVideoInfo.isHevc()) {
                            qualityReport.setCodecType(2);
                            reporter.setHevc(1);
                        }else {
                            qualityReport.setCodecType(1);
                            reporter.setHevc(0);
                        }
                    }

                    if(listener != null) {
                        listener.dispatchSize(MediaPlayerManager.this, firstSeekPosition, audioCode, bufferTarget, bitrateLevel, hasPlayBackup);
                        listener.dispatchVideoInfo(MediaPlayerManager.this, this.netVideoInfo);


                    }

                }
            }catch (Exception e){
                Logger.logException(logTag, e);
             }
            // Time since the CGI request started, compared against the ad timeout below.
            final long dtCGIElapsed = System.currentTimeMillis() - cgiStartTime;
            // The ad request is still pending, so the main video waits out the rest of the ad
            // timeout. For example, with get_ad_timeout 3 and a CGI that took 1200 ms, the wait is
            // 3000 - 1200 = 1800 ms. Offline play (playType 3) uses offline_get_ad_timeout
            // instead.
            if (adState == VideoAdState.AD_STATE_CGIING) {
                AdConfig adConfig = MediaPlayerConfig.getAdConfig(playerVideoInfo.getAdConfigKey());
                int delayMillis = adConfig.get_ad_timeout * 1000;
                if (playerVideoInfo != null &&  playerVideoInfo.getPlayType() == 3) {
                    delayMillis = adConfig.offline_get_ad_timeout * 1000;
                }
                Logger.log("MediaPlayerManager.java", 0, 40, logTag, "handleOnPlayInfoData, ad cgiing, timeout: " + delayMillis
                        + ", use time: " + dtCGIElapsed);
                if (dtCGIElapsed < delayMillis) {
                    Logger.log("MediaPlayerManager.java", 0, 40, logTag, "handleOnPlayInfoData vod cgi reach，need wait:" + (delayMillis - dtCGIElapsed));

                    handler.postDelayed(new Runnable() {
                        public void run() {
                            try {
                                Logger.log("MediaPlayerManager.java", 0, 40, logTag, "handleOnPlayInfoData vod time out, ready to play, state:" + mgrState);

                                // The delayed task takes the lock again and checks the state
                                // again, because stop, an error or the ad starting may have
                                // happened during the wait. Ad states PREPARING, PREPARED and
                                // PLAYING are left alone here.
                                synchronized (MediaPlayerManager.this) {
                                    if (mgrState == PlayerMgrState.STATE_CGIED) {
                                        if (VideoAdState.AD_STATE_CGIING == adState || VideoAdState.AD_STATE_DONE == adState || VideoAdState.AD_STATE_NONE == adState) {
                                            Logger.log("MediaPlayerManager.java", 0, 40, logTag, "handleOnPlayInfoData vod timeout, need play video");
                                            if(listener != null) {
                                            	if(!isCanceled || playerState == PlayerMgrState.STATE_CGIING) {
                                            		listener.dispatchError(MediaPlayerManager.this);
                                            	}
                                            }
                                            
                                            // Drops an ad request that never answered, so it
                                            // cannot start after the main video.
                                            if (VideoAdState.AD_STATE_CGIING == adState) {
                                                if (adController != null) {
                                                    adController.stop();
                                                    adController.release();
                                                    adController = null;
                                                }
                                            }

                                            adState = VideoAdState.AD_STATE_DONE;
                                            // Plays the videoInfo field, which holds the latest
                                            // stored response, rather than the vInfo captured when
                                            // the task was posted.
                                            playWithVideoInfo(videoInfo);
                                        }
                                    }
                                }

                            } catch (Exception e) {
                                Logger.logException(logTag, e);
                            }
                        }
                    }, delayMillis - dtCGIElapsed);
                } else {
                    if (VideoAdState.AD_STATE_CGIING == adState && adController != null) {
                        try {
                             
                            adController.stop();
                            adController.release();
                            adController = null;
                        }catch (Exception e){
                            Logger.logException(logTag, e);
                        }
                    }
                    adState = VideoAdState.AD_STATE_DONE;
                    playWithVideoInfo(vInfo);
                }
            } else if (adState != VideoAdState.AD_STATE_DONE && adState != VideoAdState.AD_STATE_NONE) {
                videoInfo = vInfo;
                if (isAdDownloadDone) {
                    Logger.log("MediaPlayerManager.java", 0, 40, logTag, "handleOnPlayInfoData, start prepared download ,getvinfo cig too late, mIsPreparedDownload: " + isPreparedDownload);
                    if (!isPreparedDownload && playManager != null) {
                        isPreparedDownload = true;
                        playManager.prepareMP4(playID);
                        if (MediaPlayerConfig.PlayerConfig.is_allow_preload_video && PlayerUtils.canPreloadVideo(context)) {
                            playVideoAfterAd(true);
                        }
                    }
                }
            } else {
                // notifyVideoPreparing fires only when the ad has finished, not when there was no
                // ad. It is also suppressed after cancel, unless playerState is still
                // STATE_CGIING.
                if(listener != null && adState == VideoAdState.AD_STATE_DONE) {
                	if(!isCanceled || playerState == PlayerMgrState.STATE_CGIING) {
                		listener.dispatchError(MediaPlayerManager.this);
                	}
                }
                playWithVideoInfo(vInfo);
            }

        }
    }
    private VideoInfo vodInfo;
    private long cgistart;
    private long lastActionTime = 0; // 前贴片广告状态
    private long bufferPosition = 0;

    /**
     * Errors whose id matches playId go to the fallback handler. Ids matching neither playId nor
     * playId2 are only logged. Ids matching playId2 report the play count and are then mapped to a
     * module and code before notifyError.
     */
    private void handlePlayError(int returnID, int errCode, String playErrInfo) {
        // 正片播放
        if (returnID == this.playId) {
            handlePlayErrorFallback(returnID, errCode, playErrInfo);
        } else if (returnID != this.playId2) {
            Logger.printTag("MediaPlayerManager.java", 0, 10, logTag,
                    "handleOnPlayInfoData, id not equal error, returnID: "
                            + returnID);
        }
        // 获取正片信息结束上报播放量
        else {
            Logger.printTag("MediaPlayerManager.java", 0, 10, "播放量上报", "获取正片信息结束上报播放量");
            qualityReport.reportPlayCount(this.context, null,
                    errCode,
                    8, adErrorCount,
                    adCgiCount, sInstanceCount, playerVideoInfo.getExtraRequestParamsMap());
            // This is set only after reportPlayCount has used the previous value.
            adErrorCount = 1;
            int subModuleID = 0;

            qualityReport.setStartTimes(0, 0, 0, 0, 0, 0); // 清空开始播放时间戳
            Logger.printTag("MediaPlayerManager.java", 0, 10, logTag, "onPlayInfoError (playId:"
                    + returnID + ", errorCode:"
                    + formatResolver.getCodeName(5, errCode) + ")");
            if (returnID != this.playId2) {
                Logger.printTag("MediaPlayerManager.java", 0, 20, logTag,
                        "onPlayInfoError() downloadMgr handle differ!! mPlayID=" + this.playId2 + ", playId="
                                + returnID);
            } else {
                int code;
                // The error string is "code;subModule", and the sub-module is cut at the first
                // dot. For example, "12;345.6" gives code 12, lastErrorCode "345.6" and
                // subModuleID 345. 0 is passed as the parse default, and a string with fewer than
                // two fields leaves both values 0.
                if (returnID > 0 && playManager != null) {
                    String err = playManager.getPlayErrorCodeStr(returnID);
                    String[] states;
                    if (!TextUtils.isEmpty(err) && (states = err.split(";")) != null
                            && states.length >= 2) {
                        code = NumberParser.parseInt(states[0], 0);
                        lastErrorCode = states[1];
                        if (!TextUtils.isEmpty(states[1])
                                && states[1].contains(".")) {
                            states[1] = states[1].split("[.]")[0];
                        }
                        subModuleID = NumberParser.parseInt(states[1], 0);
                    } else {
                        code = 0;
                        subModuleID = 0;
                    }

                    Logger.printTag("MediaPlayerManager.java", 0, 40, logTag,
                            "FacadeFactory.getFacade().stopPlay(playId=%d), err:%s",
                            returnID, err);
                    // The play is stopped whenever a positive id and a play manager exist, even if
                    // no error string was returned.
                    playManager.stopPlay(returnID); // 出错时需要终止退出
                } else {
                    code = 0;
                }

                // A non-zero parsed code replaces errCode. Module is 400 for 10010, 105 for 30001,
                // 101 for 10006 and 230 otherwise. vodInfo is attached only for 10006 when
                // playErrInfo is non-null.
                VideoInfo info;
                int moduleID;
                // 10007 ignores the parsed values and always reports code 122, sub-module 111010
                // and module 101.
                if (errCode == 10007) {
                    errCode = 122;
                    subModuleID = 111010;
                    info = null;
                    moduleID = 101;
                } else if (10006 == errCode) {
                    if (playErrInfo == null) {
                        if (code != 0) {
                            errCode = code;
                        }
                        info = null;
                        moduleID = 101;
                    } else {
                        try {
                            info = vodInfo;
                        } catch (Exception ex) {
                            Logger.printException(logTag, ex);
                            Logger.printTag("MediaPlayerManager.java", 0, 40, logTag,
                                    "PlayVideoWithGetVInfoRet, parse error!");
                            info = null;
                        }

                        if (null != playErrInfo && playErrInfo instanceof String
                                && playErrInfo.contains("<?xml")) {
                            moduleID = 101;
                            errCode = (code == 0) ? errCode : code;
                        } else {
                            moduleID = 101;
                            errCode = (code == 0) ? errCode : code;
                        }
                    }
                } else if (10010 == errCode) {
                    moduleID = 400;
                    if (code == 0) {
                        code = errCode;
                    }
                    if (null != playErrInfo && playErrInfo instanceof String
                            && playErrInfo.contains("<?xml")) {
                        errCode = code;
                        info = null;
                        moduleID = 400;
                    } else {
                        errCode = code;
                        info = null;
                    }
                } else if (30001 != errCode) {
                    errCode = (code == 0) ? errCode : code;
                    info = null;
                    moduleID = 230;
                } else {
                    moduleID = 105;
                    if (code == 0) {
                        code = errCode;
                    }
                    if (null != playErrInfo && playErrInfo instanceof String
                            && playErrInfo.contains("<?xml")) {
                        errCode = code;
                        info = null;
                        moduleID = 105;
                    } else {
                        errCode = code;
                        info = null;
                    }
                }

                if (listener != null) {
                    HashMap<String, String> infos = new HashMap<String, String>();
                    // The "code" entry joins the final code and sub-module; for example, 12 and
                    // 345 give "12.345". Event 201 is dispatched before notifyError, and only when
                    // a listener is set.
                    infos.put("code", String.valueOf(errCode) + "." + String.valueOf(subModuleID));
                    dispatchEvent(201, 0, 0, "", infos);
                }
                // This path reports savedPosition, while the fallback always reports position 0.
                notifyError(moduleID, errCode, subModuleID,
                        (int) savedPosition, playErrInfo, info);
            }
        }
    }

    /**
     * Same parsing and stop as the playId2 path. In addition, playErrInfo is cleared unless the
     * error is 10006 with a non-null message containing "<?xml", so only that case forwards the
     * message text.
     */
    private void handlePlayErrorFallback(int returnID, int errCode,
            String playErrInfo) {
        int subModuleID = 0;
        int code = 0;
        Logger.printTag("MediaPlayerManager.java", 0, 10, logTag, "onPlayInfoError (playId:"
                + returnID + ", errorCode:"
                + formatResolver.getCodeName(5, errCode) + ")");

        if (returnID > 0 && playManager != null) {
            String err = playManager.getPlayErrorCodeStr(returnID);
            if (!TextUtils.isEmpty(err)) {
                String[] states = err.split(";");
                if (states != null && states.length >= 2) {
                    code = NumberParser.parseInt(states[0], 0);
                    lastErrorCode = states[1];
                    if (!TextUtils.isEmpty(states[1])
                            && states[1].contains(".")) {
                        states[1] = states[1].split("[.]")[0];
                    }

                    subModuleID = NumberParser.parseInt(states[1], 0);
                }
            }

            Logger.printTag("MediaPlayerManager.java", 0, 40, logTag,
                    "FacadeFactory.getFacade().stopPlay(playId=%d), err:%s",
                    returnID, err);
            playManager.stopPlay(returnID); // 出错时需要终止退出
        }

        VideoInfo info;
        int moduleID;
        if (10006 == errCode) {
            if (playErrInfo == null) {
                if (code != 0) {
                    errCode = code;
                }
                playErrInfo = null;
                info = null;
                moduleID = 101;
            } else {
                try {
                    info = vodInfo;
                } catch (Exception ex) {
                    Logger.printException(logTag, ex);
                    Logger.printTag("MediaPlayerManager.java", 0, 40, logTag,
                            "PlayVideoWithGetVInfoRet, parse error!");
                    info = null;
                }

                if (null != playErrInfo && playErrInfo instanceof String
                        && playErrInfo.contains("<?xml")) {
                    moduleID = 101;
                    errCode = (code == 0) ? errCode : code;
                } else {
                    playErrInfo = null;
                    errCode = (code == 0) ? errCode : code;
                    moduleID = 101;
                }
            }
        } else if (10010 == errCode) {
            playErrInfo = null;
            errCode = (code == 0) ? errCode : code;
            moduleID = 400;
            info = null;
        } else if (30001 == errCode) {
            playErrInfo = null;
            errCode = (code == 0) ? errCode : code;
            moduleID = 105;
            info = null;
        } else // unknown error
        {
            playErrInfo = null;
            errCode = (code == 0) ? errCode : code;
            moduleID = 230;
            info = null;
        }

        if (listener != null) {
            HashMap<String, String> infos = new HashMap<String, String>();
            infos.put("code", String.valueOf(errCode) + "." + String.valueOf(subModuleID));
            dispatchEvent(201,
                    0, 0, "", infos);
        }
        notifyError(moduleID, errCode, subModuleID,
                0, playErrInfo, info);
    }

    /**
     * 收到了直播信息
     * @param proInfo LiveProgramInformation
     */
    private synchronized void onGetLiveInfoSucceed(
            LiveProgInfo proInfo) {
        // 错误状态
        if (mgrState != PlayerMgrState.STATE_CGIING) {
            Logger.printTag("MediaPlayerManager.java", 0, 10,
                    logTag,
                    "onGetLiveInfoSucceed, state error: "
                            + mgrState);
            return;
        } else if (null == proInfo) {
            Logger.printTag("MediaPlayerManager.java", 0, 10,
                    logTag,
                    "onGetLiveInfoSucceed, proginfo is null ");
            return;
        }

        // add logo plugin
        if (null != proInfo.getLogoList()) {
            // The logo plugin is created at most once while logos are enabled and present. If
            // LogoPlugin throws, it stays null and playback goes on without a logo.
            if (MediaPlayerConfig.PlayerConfig.is_use_logo
                    && proInfo.getLogoList().size() > 0 && logoPlugin == null) {
                Logger.printTag("MediaPlayerManager.java", 0, 40, logTag,
                        "onGetLiveInfoSucceed, add logo ");
                try {
                    logoPlugin = new LogoPlugin(context);
                } catch (Exception ex) {
                    logoPlugin = null;
                }
                if (pluginManager != null && logoPlugin != null) {
                    pluginManager.addPlugin(logoPlugin);
                }
            } else if (proInfo.getLogoList().size() == 0 && logoPlugin != null) {
                Logger.printTag("MediaPlayerManager.java", 0, 10,
                        logTag,
                        "onGetLiveInfoSucceed, logo size equal to zero ");
                dispatchEvent(2002, 0, 0,
                        "", (ViewGroup) playerView);
                if (pluginManager != null) {
                    pluginManager.removePlugin(logoPlugin);
                }
                logoPlugin = null;
            }
            Logger.printTag("MediaPlayerManager.java", 0, 40, logTag,
                    "onGetLiveInfoSucceed, notify logo ");
        }

        dispatchEvent(1, 0, 0, "",
                proInfo);

        // errorCode here holds the live format from getLiveFormat, and it is logged below as
        // "format".
        errorCode = PlayerUtils.getLiveFormat(proInfo);
        reporter.setStreamType(errorCode);

        if (null != playerView) {
            reporter.setNetFlag((playerView.getCurrentRenderType() == 1) ? 1 : 0);
        }

        if (proInfo.getReportCode() != 0) {
            qualityReport.setReportCode(proInfo.getReportCode());
        }

        qualityReport.setStartTimes(0, 0, 0, 0, 0, 0); // 清空开始播放时间戳
        liveProgInfo = proInfo;
        mgrState = PlayerMgrState.STATE_CGIED;

        reporter.stopGetUrlTimer();
        bufferPosition = System.currentTimeMillis();
        // Caching is enabled only when all five preview and stream flags agree. Otherwise it is
        // reset, so a previous program's value never carries over.
        if (proInfo.getPreviewTime() != 0 && proInfo.getPreviewCount() > 0 && proInfo.getStandbyFlag() != 1
                && proInfo.getTimeShiftFlag() == 1 && proInfo.getPreviewInfo() != null) {
            this.isCacheEnabled = true;
        } else {
            this.isCacheEnabled = false;
        }

        try {
            netVideoInfo = proInfo;

            // endTime为0时，去掉请求参数里的playbacktime
            if (null != netVideoInfo
                    && netVideoInfo.getEndTime() == 0
                    && null != playerVideoInfo
                    && null != playerVideoInfo.getExtraRequestParamsMap()
                    && playerVideoInfo.getExtraRequestParamsMap().containsKey(
                            "playbacktime")) {
                playerVideoInfo
                        .getExtraRequestParamsMap()
                        .remove("playbacktime");
            }

            if (null != proInfo) {
                reporter.setLiveProgInfo(proInfo);
            }

            if (null != listener) {
                if (null != netVideoInfo && null != netVideoInfo.getDefinitionList()) {
                    // Definitions are joined with a trailing comma, for example "hd,sd,".
                    Iterator iterator = netVideoInfo.getDefinitionList().iterator();
                    String defList = "";
                    while (iterator.hasNext()) {
                        defList = defList + ((TVK_NetVideoInfo.DefnInfo) iterator.next()).getDefn();
                        defList = defList + ",";
                    }

                    Logger.printTag("MediaPlayerManager.java", 0, 40,
                            logTag,
                            "PlayLiveVideoWithCGIRet 2, curDef: "
                                    + netVideoInfo.getCurDefinition()
                                            .getDefn()
                                    + " list: "
                                    + defList
                                    + ", previewTime: "
                                    + netVideoInfo.getPreviewTime()
                                    + ", st: "
                                    + netVideoInfo.getStatus());
                }

                // 抛出VideoInfo
                listener.dispatchVideoInfo(this, netVideoInfo);
                listener.dispatchSizeChanged(this,
                        proInfo.getVideoWidth(), proInfo.getVideoHeight(),
                        proInfo.getDisplayWidth(), proInfo.getDisplayHeight(),
                        (proInfo.getSizeFlag() != 0));
            }

            // 设置播放类型
            if (netVideoInfo != null && qualityReport != null) {
                // Standby 0 with time-shift 1 gives play type 1, both flags 1 give 2, and anything
                // else gives 0.
                int n = netVideoInfo.getStandbyFlag();
                int o = netVideoInfo.getTimeShiftFlag();
                if (n == 0 && 1 == o) {
                    qualityReport.setPlayType(1);
                } else if (1 == n && 1 == o) {
                    qualityReport.setPlayType(2);
                } else {
                    qualityReport.setPlayType(0);
                }
            }
        } catch (Exception ex) {
            Logger.printException(logTag, ex);
            Logger.printTag("MediaPlayerManager.java", 0, 40, logTag,
                    "PlayLiveVideoWithCGIRet, parse vod cgi "
                            + ex.getMessage());
        }

        long cgiUseTime = System.currentTimeMillis() - cgistart; // ms
        int getAdTimeOut = MediaPlayerConfig.getConfig((playerVideoInfo != null) ? playerVideoInfo.getConfigId()
                : "").get_ad_timeout;
        getAdTimeOut = getAdTimeOut * 1000;// ms

        Logger.printTag("MediaPlayerManager.java", 0, 40, logTag,
                "onGetLiveInfoSucceed, ad cgiing, timeout: " + getAdTimeOut
                        + ", use time: " + cgiUseTime + ", format: "
                        + errorCode + ", havelogo: "
                        + (this.liveProgInfo.getLogoList() != null));
        // 纯音频时关闭广告
        if ((this.adState != VideoAdState.AD_STATE_DONE)
                && (this.adState != VideoAdState.AD_STATE_NONE) && (null != netVideoInfo)
                && (!TextUtils.isEmpty(netVideoInfo.getCurDefinition().getDefn()))
                && (netVideoInfo.getCurDefinition().getDefn().equalsIgnoreCase("audio"))) {
            Logger.printTag("MediaPlayerManager.java", 0, 40, logTag,
                    "onGetLiveInfoSucceed, audio, closead, queue: "
                            + netVideoInfo.getQueueInfo());
            if (this.adController != null) {
                this.adController.stopAd();
                this.adController.release();
                this.adController = null;
            }

            this.adState = VideoAdState.AD_STATE_DONE;
        }
        // 需要判断已经CGI的时间够不够最大等待时间，如果够直接取消等待广告CGI，不够继续等待
        if ((this.adState == VideoAdState.AD_STATE_CGIING)) {
            // get_ad_timeout is in seconds and cgiUseTime is in milliseconds. For example, with a
            // 5 s timeout and a live CGI that took 1200 ms, playback waits another 3800 ms for the
            // ad CGI. If the live CGI already took longer than the timeout, the ad is dropped and
            // playback starts at once.
            if (cgiUseTime < getAdTimeOut) {
                Logger.printTag("MediaPlayerManager.java", 0, 40, logTag,
                        "onGetLiveInfoSucceed, live cgi reach，need wait:"
                                + (getAdTimeOut - cgiUseTime));
                // 如果在等待广告超时之前cgi已经完成，就启动adplayer timeout timer，在timerout出现之后，
                // 结束adCGIing，进入播放状态
                this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Logger.printTag("MediaPlayerManager.java", 0, 40,
                                    logTag,
                                    "onGetLiveInfoSucceed, live time out, ready to play, state: "
                                            + String.valueOf(mgrState));
                            synchronized (MediaPlayerManager.this) {
                                // 双重判断，防止时间超时时，其他消息已经触发广告播放或者已经CGI失败了
                                if ((mgrState == PlayerMgrState.STATE_CGIED)
                                        && ((VideoAdState.AD_STATE_CGIING == adState)
                                                || (VideoAdState.AD_STATE_DONE == adState) || (VideoAdState.AD_STATE_NONE == adState))) {
                                    Logger.printTag("MediaPlayerManager.java", 0, 40,
                                            logTag,
                                            "onGetLiveInfoSucceed live timeout, need play video");
                                    // 对外暴露出获取广告超时错误
                                    if (listener != null
                                            && (!isCanceled || playerState == PlayerMgrState.STATE_CGIING))
                                        listener.dispatchError(MediaPlayerManager.this);
                                    if ((VideoAdState.AD_STATE_CGIING == adState) && (null != adController)) {
                                        adController.cancelAd();
                                        adController.release();
                                        adController = null;
                                    }

                                    // 之后都允许播放
                                    adState = VideoAdState.AD_STATE_DONE;

                                    playWithLiveInfo(liveProgInfo);
                                }
                            }
                        } catch (Exception e) {
                            Logger.printException(logTag, e);
                        }
                    }
                }, getAdTimeOut - cgiUseTime);
            } else {
                if ((VideoAdState.AD_STATE_CGIING == adState)) {
                    try {
                        if (null != this.adController) {
                            this.adController.cancelAd();
                            this.adController.release();
                            this.adController = null;
                        }
                    } catch (Exception e) {
                        Logger.printException(logTag, e);
                    }
                }
                adState = VideoAdState.AD_STATE_DONE;

                // 对外暴露出获取广告超时错误
                if (listener != null && (!isCanceled || playerState == PlayerMgrState.STATE_CGIING))
                    listener.dispatchError(MediaPlayerManager.this);
                // 然后在CGI的基础上播放
                playWithLiveInfo(liveProgInfo);
            }
        } else if ((adState == VideoAdState.AD_STATE_DONE)
                || (adState == VideoAdState.AD_STATE_NONE)) {
            // 已经CGI成功，检查是否是错误结束的广告，如果是则要回调获取广告出错处理
            // 如果是正常播放广告结束的，就直接播放正片就可以了
            if (listener != null && adState == VideoAdState.AD_STATE_DONE && (!isCanceled || playerState == PlayerMgrState.STATE_CGIING))
                listener.dispatchError(MediaPlayerManager.this); // 对外暴露出获取广告超时错误
            // CGI完成,然后播放
            playWithLiveInfo(liveProgInfo);
        }
    }

    /**
     * Unlike a success, a failure does not change mgrState. It only reports the error, and only
     * while still in STATE_CGIING.
     */
    private void onGetLiveInfoFailed(
            LiveProgInfo proInfo) {
        if (mgrState != PlayerMgrState.STATE_CGIING) {
            Logger.printTag("MediaPlayerManager.java", 0, 10, logTag,
                    "onGetLiveInfoFailed, state error: " + mgrState);
            return;
        } else if (null == proInfo) {
            Logger.printTag("MediaPlayerManager.java", 0, 10, logTag,
                    "onGetLiveInfoFailed, progInfo is null: ");
            return;
        }

        Logger.printTag("MediaPlayerManager.java", 0, 40, logTag,
                "onGetLiveInfoFailed, get live info failed, module: "
                        + proInfo.getModule() + ", retCode: "
                        + proInfo.getRetCode());
        reporter.stopGetUrlTimer(); // 停止取URL超时定时器
        qualityReport.setStartTimes(0, 0, 0, 0, 0, 0); // 清空开始播放时间戳
        if (proInfo.getReportCode() != 0) {
            qualityReport.setReportCode(proInfo.getReportCode());
        }

        int moduleID;
        // This local errorCode hides the field of the same name. Module 10001 keeps the program as
        // netVideoInfo and reports retCode under module 104. Module 10000 reports retCode under
        // module 123, and anything else reports 103 under module 123.
        int errorCode;
        if (proInfo.getModule() == 10001) {
            errorCode = proInfo.getRetCode();
            netVideoInfo = proInfo;
            moduleID = 104;
        } else if (proInfo.getModule() == 10000) {
            errorCode = proInfo.getRetCode();
            moduleID = 123;
        } else {
            errorCode = 103;
            moduleID = 123;
        }

        // Event 1 is sent with null so listeners receive the same event as on success, but with no
        // program info.
        dispatchEvent(1, 0, 0, "", null);

        notifyError(moduleID, errorCode, 0, 0, "", null);
    }
    private PlaybackTimeStats bufferMonitor = null;

    private void playVideoWithUrl() {
        try {
            // An empty URL leaves the state unchanged and reports the error pulled from the proxy,
            // if any.
            if (TextUtils.isEmpty(playUrl)) {
                Logger.log("MediaPlayerManager.java", 0, 10, logTag, "playVideoWithUrl, build url is null");

                int code = 0;
                int subCode = 0;
                if (playId2 > 0 && playManager != null) {
                    String errocode = playManager.getPlayErrorCodeStr(playId2);
                    Logger.log("MediaPlayerManager.java", 0, 40, logTag, "FacadeFactory.getFacade().stopPlay mPlayID=" + playId2
                            + ", errorcode: " + errocode);

                    if (!TextUtils.isEmpty(errocode)) {
                        // The proxy error string is read as "type;code", and any part after a dot
                        // in the code is dropped. For example, "5;1300.2" gives code 5,
                        // lastErrorCode "1300.2" and subCode 1300. With fewer than two parts, both
                        // stay 0.
                        String[] parts = errocode.split(";");
                        if (parts != null && parts.length >= 2) {
                            code = NumberParser.parseInt(parts[0], 0);
                            lastErrorCode = parts[1];
                            if (!TextUtils.isEmpty(parts[1]) && parts[1].contains(".")) {
                                parts[1] = parts[1].split("[.]")[0];
                            }
                            subCode = NumberParser.parseInt(parts[1], 0);
                        }
                    }

                    playManager.stopPlay(playId2);
                }

                // Any nonzero type from the proxy, including a negative one, is reported as 230
                // with its type and subcode. Otherwise the generic 123/107 pair is used.
                if (0 != code) {
                    notifyError(230, code, subCode, 0, "", null);
                } else {
                    notifyError(123, 107, 0, 0, "", null);
                }
                return;
            }

            // Start info is recorded only for non-auto play. A saved position above 0 counts as a
            // seek.
            if (!autoPlayFlag) {
                int isSeek = (savedPosition > 0) ? 1 : 0;
                int curPlayer = qualityReport.getDefinition();
                qualityReport.setStartInfo(isSeek, curPlayer);
            }

            mgrState = PlayerMgrState.STATE_PREPARING;
            createPlayer(choosePlayer());
            if (MediaPlayerConfig.PlayerConfig.is_shouq) {
                // CacheManager may replace the URL. An empty result keeps the original.
                String appendUrl = CacheManager.openByUrl(context, playerVideoInfo, playUrl, definitionNames, playerOptions);
                if (!TextUtils.isEmpty(appendUrl)) {
                    playUrl = appendUrl;
                }
            }
            player.openMediaPlayer(playUrl, null, savedPosition, endPos);
        } catch (InternException e3) {
            Logger.logException(logTag, e3);
            Logger.log("MediaPlayerManager.java", 0, 10, logTag, "OpenMediaPlayerByUrl,open error: " + e3.toString());
            // InternException carries its own code. Any other exception reports 102.
            notifyError(123, e3.getErrorCode(), 0, 0, "", null);
        } catch (Exception e4) {
            Logger.logException(logTag, e4);
            Logger.log("MediaPlayerManager.java", 0, 10, logTag, "OpenMediaPlayerByUrl,open error: " + e4.toString());
            notifyError(123, 102, 0, 0, "", null);
        }

    }

    private void playWithVideoInfo(VideoInfo info) {

        // A result arriving in any state other than STATE_CGIED is dropped without reporting an
        // error.
        if (PlayerMgrState.STATE_CGIED != mgrState) {
            Logger.log("MediaPlayerManager.java", 0, 10, logTag, "PlayVideoWithGetVInfoRet, state Error, mMgrState: " + mgrState);
            return;
        }
        Logger.log("MediaPlayerManager.java", 0, 10, logTag, "PlayVideoWithGetVInfoRet");
        // The state moves before the null check, so a second call after this point is rejected by
        // the state gate above, even when this call ends in an error.
        mgrState = PlayerMgrState.STATE_PREPARING;

        if (null == info) {
            Logger.log("MediaPlayerManager.java", 0, 10, logTag, "PlayVideoWithGetVInfoRet data is null, return error");

            if (playId2 > 0 && playManager != null) {
                Logger.log("MediaPlayerManager.java", 0, 40, logTag, "mIDownloadProxy.stopPlay(mPlayID=%d)", playId2);
                playManager.stopPlay(playId2);
            }

            notifyError(123, 107, 0, 0, "", null);
            return;
        }

        // For video type 8 or a positive charge state under play type 2 or 3, a preview duration
        // of zero or less ends playback through handleComplete without opening a player.
        if ((null != netVideoInfo)
                && ((8 == netVideoInfo.getVideoType()) || (netVideoInfo.getChargeState() > 0)) &&
                ((2 == playerVideoInfo.getPlayType()) || (3 == playerVideoInfo.getPlayType()))) {
            if (0 >= netVideoInfo.getPreviewDuration()) {
                handleComplete(null);
                return;
            }
        }

        String mediaUrl = null;
        String fakeUrl = null;
        String[] backUpUrls = null;
        Logger.log("MediaPlayerManager.java", 0, 40, logTag, "PlayVideoWithGetVInfoRet, The final streaming format: "
                + formatResolver.getCodeName(2, errorCode));

        if (playManager != null) {
            boolean isforceonline = "true".equalsIgnoreCase(playerVideoInfo.getExtraParam("isforceonline", ""));

            mediaUrl = playManager.buildPlayURLMP4(playId2, isforceonline);
            fakeUrl = playManager.buildCaptureImageURLMP4(playId2, false);
            backUpUrls = playManager.buildPlayURLMP4Back(playId2);

            // errorCode selects the reported media format: 6 gives 1, 5 gives 3, 7 gives 5, 8
            // gives 6, anything else gives 0. The URL processor applies only to 6 and 5, and only
            // when DWType is 3.
            if (6 == errorCode) {
                qualityReport.setMediaFormat(1);
                if ((urlProcessor != null) && (playManager.getDWType() == 3)) {
                    mediaUrl = urlProcessor.processUrl(this, mediaUrl);
                }
            } else if (5 == errorCode) {
                qualityReport.setMediaFormat(3);
                if ((urlProcessor != null) && (playManager.getDWType() == 3)) {
                    mediaUrl = urlProcessor.processUrl(this, mediaUrl);
                }
            } else if (7 == errorCode) {
                qualityReport.setMediaFormat(5);
            } else if (8 == errorCode) {
                qualityReport.setMediaFormat(6);
            } else {
                qualityReport.setMediaFormat(0);
                Logger.log("MediaPlayerManager.java", 0, 10, logTag, "Unknown media type:" + errorCode);
            }
        } else {
            Logger.log("MediaPlayerManager.java", 0, 10, logTag, "download proxy is null");
        }

        if (!autoPlayFlag) {
            int isSeek = (savedPosition > 0) ? 1 : 0;

            int curPlayer = qualityReport.getDefinition();
            qualityReport.setStartInfo(isSeek, curPlayer);
        }

        try {
            if (TextUtils.isEmpty(mediaUrl)) {
                Logger.log("MediaPlayerManager.java", 0, 10, logTag, "PlayVideoWithGetVInfoRet, url is null");
                int errType = 0;
                int error_code = 0;
                if (playId2 > 0 && playManager != null) { // 调用Facade接口获取错误信息
                    String errocode = playManager.getPlayErrorCodeStr(playId2);
                    Logger.log("MediaPlayerManager.java", 0, 40, logTag, "FacadeFactory.getFacade().stopPlay(mPlayID=%d)", playId2);
                    if (!TextUtils.isEmpty(errocode)) {
                        String[] parts = errocode.split(";");
                        if (parts != null && parts.length >= 2) {
                            errType = NumberParser.parseInt(parts[0], 0);
                            lastErrorCode = parts[1];
                            if (!TextUtils.isEmpty(parts[1]) && parts[1].contains(".")) {
                                parts[1] = parts[1].split("[.]")[0];
                            }
                            error_code = NumberParser.parseInt(parts[1], 0);
                        }
                    }

                    playManager.stopPlay(playId2);
                }

                // Only a positive type is forwarded as 230. Zero or negative falls back to
                // 123/107, unlike the direct-URL path, which forwards any nonzero type.
                if (errType > 0) {
                    notifyError(230, errType, error_code, 0, "", null);
                } else {
                    notifyError(123, 107, 0, 0, "", null);
                }
                return;
            }

            playUrl = mediaUrl;
            backupUrls = backUpUrls;

            // With no capture URL, the play URL is used for captures.
            if (TextUtils.isEmpty(fakeUrl)) {
                captureImageUrl = playUrl;
            } else {
                captureImageUrl = fakeUrl;
            }

            reporter.onPlayStart();

            int curPlayer = choosePlayer();
            qualityReport.setPlayerType(curPlayer);

            if (PlayerUtils.notifyUrlEnabled && (null != listener)) {
                // The original URL is preferred when present, otherwise the final play URL is
                // sent.
                if (!TextUtils.isEmpty(info.getOriginalUrl())) {
                    listener.dispatchText(this, info.getOriginalUrl());
                } else {
                    listener.dispatchText(this, playUrl);
                }
            }

            // Play types 1 and 8 always start at 0, whatever position was saved.
            long startPos = savedPosition;
            if (playerVideoInfo.getPlayType() == 1
                    || playerVideoInfo.getPlayType() == 8) {
                startPos = 0;
            }

            boolean isHevc = (null != netVideoInfo) ? netVideoInfo.isHevc() : false;
            Logger.log("MediaPlayerManager.java", 0, 40, logTag, "PlayVideoWithGetVInfoRet, Open PlayerCore finally... format="
                    + formatResolver.getCodeName(2, errorCode) + " | startPos=" + startPos
                    + " | ishevc=" + isHevc + " | url=" + playUrl);

            createPlayer(curPlayer);

            if (MediaPlayerConfig.PlayerConfig.is_shouq) {
                if (bufferMonitor != null) {
                    long cur = System.currentTimeMillis();
                    bufferMonitor.setLoadTime(cur - lastPlayStartTime);
                    lastPlayStartTime = cur;
                }
                // The load time is measured from the previous start, and the start time is reset
                // for the next measurement.
                String appendUrl = CacheManager.openByVideoInfo(context, playerVideoInfo, info, playUrl, playerOptions);
                if (!TextUtils.isEmpty(appendUrl)) {
                    playUrl = appendUrl;
                }
            }

            if (!autoPlayFlag) {
                // Event 600 goes out only for non-auto play, and before the player opens.
                dispatchEvent(600, 0, 0, "", null);
            }
            player.openMediaPlayer(playUrl, backUpUrls, startPos, endPos);
            startStatTimer();
        } catch (InternException e3) {
            Logger.logException(logTag, e3);
            Logger.log("MediaPlayerManager.java", 0, 10, logTag, "PlayVideoWithGetVInfoRet,open error: " + e3.toString());

            // Only this path stops the proxy play. The generic exception path below reports 102
            // without stopping it.
            if (playId2 > 0 && playManager != null) {
                Logger.log("MediaPlayerManager.java", 0, 40, logTag, "FacadeFactory.getFacade().stopPlay(mPlayID=%d)", playId2);
                playManager.stopPlay(playId2);
            }

            notifyError(123, e3.getErrorCode(), 0, 0, "", null);
        } catch (Exception e4) {
            Logger.logException(logTag, e4);
            Logger.log("MediaPlayerManager.java", 0, 10, logTag, "PlayVideoWithGetVInfoRet,open error: " + e4.toString());
            notifyError(123, 102, 0, 0, "", null);
        }

    }

    private void playWithLiveInfo(LiveProgInfo liveProgInfo) {

        // The same gate as the VOD path; other states are ignored.
        if (PlayerMgrState.STATE_CGIED != mgrState) {
            Logger.log("MediaPlayerManager.java", 0, 40, logTag, "PlayLiveVideoWithCGIRet, mMgrState: " + mgrState);
            return;
        }

        if (null == liveProgInfo) {
            Logger.log("MediaPlayerManager.java", 0, 10, logTag, "PlayLiveVideoWithCGIRet, param is null");
            notifyError(123, 100, 0, 0, "", null);
            return;
        }

        // errorType 10001 reports 104 with the server's retCode. Any other failure reports
        // 123/103.
        if (0 != liveProgInfo.getRetCode()) {
            Logger.log("MediaPlayerManager.java", 0, 10, logTag, "PlayLiveVideoWithCGIRet, return err:" + liveProgInfo.getRetCode());

            int errType = 123;
            int errCode = 103;
            if (10001 == liveProgInfo.getErrorType()) {
                errType = 104;
                errCode = liveProgInfo.getRetCode();
            }

            notifyError(errType, errCode, 0, 0, "", null);
            return;
        }


        // Unlike the VOD path, the state advances only after the result is validated. A null or
        // failed result leaves the manager in STATE_CGIED.
        mgrState = PlayerMgrState.STATE_PREPARING;

        String url = liveProgInfo.getPlayUrl();
        // The rewrite applies only when no URL configuration is set.
        if (TextUtils.isEmpty(TencentVideo.urlConfig)) {
            url = ReportConfig.rewriteLiveUrl(url);
        }
        String[] backUpUrlList = liveProgInfo.getBackupUrls();

        // The fields are set before the empty check, so an empty URL stays stored after the error.
        playUrl = url;
        captureImageUrl = playUrl;
        backupUrls = backUpUrlList;
        if (TextUtils.isEmpty(url)) {
            Logger.log("MediaPlayerManager.java", 0, 10, logTag, "PlayLiveVideoWithCGIRet, url is null");

            notifyError(123, 107, 0, 0, "", null);
            return;
        }

        try {
            int curPlayer = choosePlayer();
            qualityReport.setPlayerType(curPlayer);

            reporter.onPlayStart();

            int defn = qualityReport.getDefinition();
            // Start info is skipped when there is a mid ad or on auto play. Live never counts as a
            // seek.
            if (!hasMidAd) {
                if (!autoPlayFlag) {
                    int isSeek = 0;
                    qualityReport.setStartInfo(isSeek, defn);
                }
            }

            int sourceType = liveProgInfo.getStreamType();
            qualityReport.setStreamType(sourceType);

            // P2P urls are played without backup urls
            boolean isP2P = NumberParser.isP2pUrl(url);
            if (isP2P) {
                reporter.setUseP2p(1);
                // The field is cleared too, so no backup list is kept for later use.
                backupUrls = null;
            } else {
                reporter.setUseP2p(0);
            }

            // Live always opens at 0, and the saved position is overwritten rather than just
            // ignored.
            savedPosition = 0;
            Logger.log("MediaPlayerManager.java", 0, 40, logTag, "playLiveVideoWithCGIRet, Open PlayerCore finally... url=" + url
                    + " | format=" + formatResolver.getCodeName(2, errorCode) + " | startPos=" + savedPosition);

            createPlayer(curPlayer);

            player.openMediaPlayer(playUrl, backupUrls, savedPosition, endPos);
            startStatTimer();
        } catch (InternException e4) {
            Logger.logException(logTag, e4);
            Logger.log("MediaPlayerManager.java", 0, 10, logTag, "PlayLiveVideoWithCGIRet error: " + e4.getErrorMessage());
            notifyError(123, e4.getErrorCode(), 0, 0, "", null);
        } catch (Exception e4) {
            Logger.logException(logTag, e4);
            Logger.log("MediaPlayerManager.java", 0, 10, logTag, "PlayLiveVideoWithCGIRet,open error: " + e4.toString());

            notifyError(123, 102, 0, 0, "", null);
        }
    }

    /**功能：系统播放器的错误处理
     * 说明：先处理强制在线播放、无网络时的本地播放错误、鉴权超时和接近结尾的错误，其他类型的播放器error：进行切换播放器；再不行则切换清晰度；*/
    private synchronized void handleSystemPlayerError(Message msg) {
        Logger.log("MediaPlayerManager.java", 0, 40, logTag, "handleSystemPlayerError, msg.what=" + msg.what + ", msg.arg1=" + msg.arg1);
        if (this.player == null) {
            Logger.log("MediaPlayerManager.java", 0, 10, logTag, "onError, mediaplayer is null,: " + this.mgrState);
            return;
        }
        // Only player type 1 is handled here.
        if (this.player.getPlayerType() != 1) { //对播放器状态进行检测
            Logger.log("MediaPlayerManager.java", 0, 10, logTag, "onError, mediaplayer error: " + this.mgrState);
            return;
        }
        // Errors are handled only while preparing, prepared or running.
        if (this.mgrState != PlayerMgrState.STATE_PREPARING && this.mgrState != PlayerMgrState.STATE_PREPARED
                && this.mgrState != PlayerMgrState.STATE_RUNNING) {
            Logger.log("MediaPlayerManager.java", 0, 10, logTag, "onError, state error: " + this.mgrState);
            return;
        }
        Logger.log("MediaPlayerManager.java", 0, 40, logTag, "Current mMgrState: " + this.mgrState);

        // This flag makes only the first error get handled. It is set before any recovery starts
        // and is not cleared in this method, so errors raised during the retry are dropped.
        if (this.isOpening) {
            //Process the error only once
            Logger.log("MediaPlayerManager.java", 0, 20, logTag, "handleSystemPlayerError, mIsProcessPlayError = " + this.isOpening + ", ignore it");
            return;
        }
        this.isOpening = true;

        if (this.adController2 != null) { //停止广告
            this.adCgiState = VideoAdState.AD_STATE_NONE;
            this.adController2.stop();
        }

        // msg.arg1 is a position in milliseconds. Zero or a negative value falls back to
        // lastPosition if it is positive, otherwise to savedPosition.
        long position = msg.arg1; //得到当前系统播放器位置
        if (position <= 0) { //无有效位置时使用上次记录的位置
            position = this.lastPosition > 0 ? this.lastPosition : this.savedPosition;
        }

        /**强制VIP离线视频 联网鉴权 有网无网检测;*/
        if (this.playManager != null) {
            Logger.log("MediaPlayerManager.java", 0, 40, this.logTag, "system player error, playDWID: " + this.playId2 + ",isLocalVideo: "
                    + this.playManager.isPermitForceOnline(this.playId2) + ", network: " + NetworkUtil.getNetworkInfo(this.context)
                    + ", isWitched: " + this.isLocalOpen + ", state: " + this.mgrState + ", upc: " + TencentVideo.upc);
        }
        // Go back online only when the session allows forced online play, the network is up and is
        // type 1 or 5 (or upc and upcInfo are set), and no switch has already happened.
        if ((this.playManager != null && this.playManager.isPermitForceOnline(this.playId2)) && NetworkUtil.isNetworkAvailable(this.context)
                && (1 == NetworkUtil.getNetworkType(this.context) || 5 == NetworkUtil.getNetworkType(this.context)
                || (!TextUtils.isEmpty(TencentVideo.upc) && TencentVideo.upcInfo != null)) && !this.isLocalOpen) {
            if (this.qualityReport != null) {
                this.qualityReport.setForceOnlineCode(9999);
            }
            if (this.listener != null) {
                this.listener.dispatchVr(this, 21, null);
            }
            openOnlineFallback(this.playerType, position);
            return;
        } else if (!NetworkUtil.isNetworkAvailable(this.context) && (this.playerVideoInfo.getPlayType() == 1
                || this.playerVideoInfo.getPlayType() == 5 || this.playerVideoInfo.getPlayType() == 2)) {
            int errorType = 0;
            int errorCodeInner = 0;
            if (this.playId2 > 0 && this.playManager != null) {
                String errorCodeString = this.playManager.getPlayErrorCodeStr(this.playId2);
                Logger.log("MediaPlayerManager.java", 0, 40, this.logTag,
                        "FacadeFactory.getFacade().stopPlay mPlayID=" + this.playId2 + ", errorcode: " + errorCodeString);
                String[] errorCodes = null;
                // The error string is "type;code", and the code may carry a dotted suffix. For
                // "3;1401.2", errorType is 3, lastErrorCode keeps "1401.2" and errorCodeInner is
                // 1401. Any part that fails to parse falls back to 0.
                if (!TextUtils.isEmpty(errorCodeString) && (errorCodes = errorCodeString.split(";")) != null && errorCodes.length >= 2) {
                    errorType = NumberParser.parseInt(errorCodes[0], 0);
                    this.lastErrorCode = errorCodes[1];

                    if (!TextUtils.isEmpty(errorCodes[1]) && errorCodes[1].contains(".")) {
                        errorCodes[1] = errorCodes[1].split("[.]")[0];
                    }

                    errorCodeInner = NumberParser.parseInt(errorCodes[1], 0);
                }
                // playId2 is reset to 0 so that later "> 0" checks skip this finished session.
                this.playManager.setPlayingState(this.playId2, 3);
                this.playManager.stopPlay(this.playId2);
                this.playId2 = 0;
            }
            // Live errors other than 2012 report errorType from the session; the other cases below
            // report msg.what.
            if (this.playerVideoInfo.getPlayType() == 1 && msg.what != 2012) {
                if (this.netVideoInfo != null) {
                    // bufferPosition is a millisecond timestamp; the elapsed time is compared in
                    // seconds against the duration. With a duration of 60, buffering that started
                    // 61 s ago completes playback. isCacheEnabled is cleared so this fires once.
                    if ((System.currentTimeMillis() - this.bufferPosition) / 1000 > this.netVideoInfo.getDuration() && this.isCacheEnabled) {
                        //如果播放器开始缓存时间到现在的时间 > duration，则回调complete；
                        this.isCacheEnabled = false;
                        onComplete(null);
                        return;
                    }
                }

                if (this.player != null) {
                    this.reporter.setErrorCode(this.player.getErrorCode());
                }
                notifyError(122, errorType, errorCodeInner, (int) position, String.valueOf(errorCodeInner), null);
                return;
            }

            notifyError(122, msg.what, errorCodeInner, (int) position, String.valueOf(errorCodeInner), null);
            return;
        }

        long duration = 0;
        if (this.netVideoInfo != null) {
            // getDuration() is in seconds; it is scaled to milliseconds to match position.
            duration = this.netVideoInfo.getDuration() * 1000;
        }

        // VOD within 10 s of the end is treated as an authentication timeout and completed.
        // Example: duration 120 s and position 111000 ms leaves 9000 < 10000.
        if ((playerVideoInfo.getPlayType() == 2 || playerVideoInfo.getPlayType() == 3)
                && netVideoInfo != null && netVideoInfo.getFormat() != 2 && position >= 0
                && netVideoInfo.getDuration() >= 0 && netVideoInfo.getDuration() * 1000 - position < 10000) {
            Logger.log("MediaPlayerManager.java", 0, 40, this.logTag, "handleSysPlayerError2(), vod handlePermissionTimeout");
            //处理鉴权超时
            onComplete(null);
            return;
        } else if (this.playerVideoInfo.getPlayType() == 1 && this.netVideoInfo != null
                && (System.currentTimeMillis() - this.bufferPosition) / 1000 > this.netVideoInfo.getDuration() && this.isCacheEnabled) {
            //如果播放器开始缓存时间到现在的时间 > duration，则回调complete；
            this.isCacheEnabled = false;
            onComplete(null);
            return;
        } else if (netVideoInfo != null && netVideoInfo.getDuration() > 0 && position > 0) {
            //如果最后播放的位置与总时间相近则直接跳到播放完成
            if (duration == position || (duration - position) > 0
                    && duration / (duration - position) > MediaPlayerConfig.PlayerConfig.duration_error_ignore_ratio) {
                Logger.log("MediaPlayerManager.java", 0, 40, this.logTag, "switched position is close to Duration,  oncomplete, prePlayTime: " + netVideoInfo.getDuration());
                Message messageComplete = Message.obtain();
                messageComplete.what = 0;
                this.handleComplete(messageComplete);
                return;
            }
        }

        playRetry(msg, position, 1);
    }

    /**功能：对播放错误的处理
     * 说明：播放错误首先从播放器缓存队列中获取播放器，如果没有则进行切换画质处理。
     * */
    private void playRetry(Message msg, long startPosition, int playerNum) {
        if (msg == null) {
            Logger.log("MediaPlayerManager.java", 0, 40, logTag, "playRetyr, msg=null");
            return;
        }
        // A negative value means no cached player type is left, so the code falls through to a
        // definition switch.
        int typePlayer2Switch = PlayerSwitchHelper.pollPlayerDescIdForMessage(this.bufferedPositions, msg);
        if (typePlayer2Switch >= 0) {
            this.isInitialized = true;
            // Keep the furthest state reached, so a retry never moves playerState back to an
            // earlier stage.
            if (this.playerState.ordinal() < this.mgrState.ordinal()) {
                this.playerState = this.mgrState;
            }
            // msg.arg2 is read as an IPlayerBase.PlayerState ordinal. STOPPED and any later value
            // are mapped to IDLE.
            if (msg.arg2 < IPlayerBase.PlayerState.STOPPED.ordinal()) {
                this.playerState2 = IPlayerBase.PlayerState.values()[msg.arg2];
            } else {
                this.playerState2 = IPlayerBase.PlayerState.IDLE;
            }

            if (this.listener != null) {
                this.listener.dispatchVr(this, 21, null);
            }

            if (this.listener != null) {
                this.listener.dispatchVr(this, 29, (playerNum == 0 ? "sys" : "self") + " player retry, err code=" + msg.what);
            }
            Logger.log("MediaPlayerManager.java", 0, 40, this.logTag, "Try to switchPlayer. Player: " + typePlayer2Switch + " | startPos:" + startPosition);

            this.qualityReport.setSwitchPlayer(String.valueOf(typePlayer2Switch));
            this.qualityReport.setPlayerErrorCode(String.valueOf(msg.what));

            if (MediaPlayerManager.PlayerMgrState.STATE_PREPARING == this.playerState) {
                this.qualityReport.setErrorWhilePreparing(true);
            } else {
                this.qualityReport.setErrorWhilePreparing(false);
            }

            // Only the system-player path (playerNum 1) retries codes 1009 and 1016 on the first
            // backup URL.
            if ((1009 == msg.what || 1016 == msg.what)
                    && this.backupUrls != null && this.backupUrls.length > 0 && playerNum == 1) {
                //用backup url重试播放
                this.playUrl = this.backupUrls[0];
            }
            // Reopen at the position where the error happened.
            openPlayer(typePlayer2Switch, startPosition);//注:重新openPlayer
        } else {
            int errorType = 0;
            int errorCodeInner = 0;
            if (this.playId2 > 0 && this.playManager != null) {
                Logger
                        .log("MediaPlayerManager.java", 0, 40, this.logTag, "playRetry, FacadeFactory.getFacade().stopPlay(mPlayID=%d)",
                                this.playId2);

                //stop dw player
                String errorCodeString = this.playManager.getPlayErrorCodeStr(this.playId2);
                Logger.log("MediaPlayerManager.java", 0, 40, this.logTag,
                        "playRetry, FacadeFactory.getFacade().stopPlay mPlayID=" + this.playId2 + ", errorcode: "
                                + errorCodeString);
                String[] errorCodes = null;
                if (!TextUtils.isEmpty(errorCodeString) && (errorCodes = errorCodeString.split(";")) != null
                        && errorCodes.length >= 2) {
                    errorType = NumberParser.parseInt(errorCodes[0], 0);
                    this.lastErrorCode = errorCodes[1];

                    if (!TextUtils.isEmpty(errorCodes[1]) && errorCodes[1].contains(".")) {
                        errorCodes[1] = errorCodes[1].split("[.]")[0];
                    }

                    errorCodeInner = NumberParser.parseInt(errorCodes[1], 0);

                }
                this.playManager.setPlayingState(this.playId2, 3);
                this.playManager.stopPlay(this.playId2);
                this.playId2 = 0;
            }

            //switch quality
            TVK_NetVideoInfo.DefnInfo defNextPlay = null;
            if (this.netVideoInfo != null && this.playerVideoInfo != null) {
                defNextPlay =
                        PlayerSwitchHelper.switchDefinition(getAvgDownloadSpeed(this.errorCodes), this.netVideoInfo.getCurDefinition(),
                                this.netVideoInfo.getDefinitionList(), this.playerVideoInfo.getPlayType(), netVideoInfo.getDuration());
            }

            // No lower definition is left. If the session gave no parsable type, report 122 with
            // the player's own codes; otherwise report 230 with the session codes.
            if (defNextPlay == null) {
                if (errorType == 0) {
                    notifyError(122, msg.what, msg.arg2, (int) startPosition,
                            String.valueOf(errorCodeInner), null);
                } else {
                    notifyError(230, errorType, errorCodeInner, (int) startPosition,
                            String.valueOf(errorCodeInner), null);
                }
                return;
            } else {
                // The player queue is dropped before the definition switch.
                this.bufferedPositions = null;
                if (this.playerState.ordinal() < this.mgrState.ordinal()) {
                    this.playerState = this.mgrState;
                }
                if (msg.arg2 < IPlayerBase.PlayerState.STOPPED.ordinal()) {
                    this.playerState2 = IPlayerBase.PlayerState.values()[msg.arg2];
                } else {
                    this.playerState2 = IPlayerBase.PlayerState.IDLE;
                }
                this.qualityReport.setPlayerErrorCode(String.valueOf(msg.what));
                this.qualityReport.setDefnSwitchErrorCode(String.valueOf(msg.what));
                this.qualityReport.setSwitchDefn(defNextPlay.getDefn());
                switchDefinitionInner(defNextPlay.getDefn(), startPosition);
            }
        }
    }

    /**功能：自研播放器的错误处理
     * 说明：当播放器发生错误时首先停止广告，再判断本地视频错误、鉴权超时、强制在线播放以及是否有广告在播放，
     * 其他类型的播放器error：进行切换播放器；再不行则切换清晰度；*/
    private synchronized void handleSelfPlayerError2(Message msg) { //播放器出现error时处理
        // The self player accepts a wider set of states than the system player; only idle, stopped
        // and complete are rejected.
        if (this.mgrState == PlayerMgrState.STATE_IDLE //执行各种判断
                || this.mgrState == PlayerMgrState.STATE_STOPPED_CAN_CONTINUE
                || this.mgrState == PlayerMgrState.STATE_COMPLETE) {
            Logger.log("MediaPlayerManager.java", 0, 10, logTag, "handleSelfPlayerError, state error: " + this.mgrState);
            return;
        }
        Logger.log("MediaPlayerManager.java", 0, 40, logTag, "Current mMgrState: " + this.mgrState);

        if (this.player == null) {
            Logger.log("MediaPlayerManager.java", 0, 10, logTag, "handleSelfPlayerError, mediaplayer is null,: " + this.mgrState);
            return;
        }
        // The flag is checked before msg is null-checked, but it is set only after msg passes that
        // check.
        if (this.isOpening) { //该错误是否已处理
            //Process the error only once
            Logger.log("MediaPlayerManager.java", 0, 20, logTag, "handleSelfPlayerError, mIsProcessPlayError = " + this.isOpening + ", ignore it");
            return;
        }

        if (msg == null) {
            Logger.log("MediaPlayerManager.java", 0, 10, logTag, "handleSelfPlayerError, msg is null,: " + this.mgrState);
            return;
        }
        this.isOpening = true;
        if (this.adController2 != null) { //停止广告
            this.adCgiState = VideoAdState.AD_STATE_NONE;
            this.adController2.stop();
        }

        long position = msg.arg1;
        if (position <= 0) {
            position = this.lastPosition > 0 ? this.lastPosition : this.savedPosition;
        }

        // A live error 2007 is recovered by switching to AAC instead of retrying.
        if (this.playerVideoInfo.getPlayType() == 1 && msg.what == 2007) {
            if (this.listener != null) {
                this.listener.dispatchVr(this, 27, null);
            }
            switchToAac(position);
            return;
        }
        // Unlike the system handler, a live error here is recorded and then goes on to the online
        // fallback or retry, not straight to notifyError.
        if (this.playerVideoInfo.getPlayType() == 1 && msg.what != 2012) {
            if (this.netVideoInfo != null) {
                if ((System.currentTimeMillis() - this.bufferPosition) / 1000 > this.netVideoInfo.getDuration() && this.isCacheEnabled) {
                    this.isCacheEnabled = false;
                    onComplete(null);
                    return;
                }
            }

            this.reporter.setErrorCode(this.player.getErrorCode());
        } else if ((this.playerVideoInfo.getPlayType() == 2 || this.playerVideoInfo.getPlayType() == 3)
                && this.netVideoInfo != null && this.netVideoInfo.getFormat() != 2 && position >= 0
                && this.netVideoInfo.getDuration() >= 0
                && this.netVideoInfo.getDuration() * 1000 - position < 10000) {
            Logger.log("MediaPlayerManager.java", 0, 40, this.logTag, "handleSelfPlayerError(), vod handlePermissionTimeout");
            //处理鉴权超时
            onComplete(null);
            return;
        }

        //强制VIP离线视频 联网鉴权 有网无网检测;
        if (this.playManager != null) {
            Logger.log("MediaPlayerManager.java", 0, 40, this.logTag, "player error, playDWID: " + this.playId2 + ",isLocalVideo: "
                    + this.playManager.isPermitForceOnline(this.playId2) + ", network: " + NetworkUtil.getNetworkInfo(this.context)
                    + ", isWitched: " + this.isLocalOpen + ", upc: " + TencentVideo.upc);
        }
        if ((this.playManager != null && this.playManager.isPermitForceOnline(this.playId2)) && NetworkUtil.isNetworkAvailable(this.context)
                && (1 == NetworkUtil.getNetworkType(this.context) || 5 == NetworkUtil.getNetworkType(this.context)
                || (!TextUtils.isEmpty(TencentVideo.upc) && TencentVideo.upcInfo != null)) && !this.isLocalOpen) {
            if (this.qualityReport != null) {
                this.qualityReport.setForceOnlineCode(9999);
            }
            if (this.listener != null) {
                this.listener.dispatchVr(this, 21, null);
            }
            openOnlineFallback(this.playerType, position);
            return;
        }
        // An ad is still running, so no retry yet. The current player type is pushed to the front
        // of the queue so the next poll retries it, and the state falls back to CGIED. isOpening
        // stays set.
        if (this.adState != VideoAdState.AD_STATE_NONE && this.adState != VideoAdState.AD_STATE_DONE) { //广告播放时，等待广告结束
            Logger.log("MediaPlayerManager.java", 0, 40, this.logTag, "self player error, ad is playing, so wait");

            if (this.bufferedPositions != null) {
                this.bufferedPositions.add(0, this.playerType);
            }

            this.mgrState = PlayerMgrState.STATE_CGIED;
            return;
        }

        // playerNum 2 marks the self player, so the backup-URL retry is skipped.
        playRetry(msg, position, 2);
    }

    /**功能：播放完毕的处理
     * 说明：停止播放并上报后，根据广告状态决定是否继续播放广告，否则释放播放器并回调
     */
    private void onComplete(Message msg) {
        // Both error handlers can reach this method, and this guard stops a second completion.
        if (this.mgrState == PlayerMgrState.STATE_IDLE
                || this.mgrState == PlayerMgrState.STATE_STOPPED_CAN_CONTINUE
                || this.mgrState == PlayerMgrState.STATE_COMPLETE) {
            Logger.log("MediaPlayerManager.java", 0, 10, logTag, "IPlayerBase.PLAYER_BASE_PERMISSION_TIMEOUT, state error: " + this.mgrState);
            return;
        }
        // The state is marked first so that re-entrant calls return at the guard above.
        this.mgrState = PlayerMgrState.STATE_COMPLETE;//播放器状态mark complete
        HashMap<String, Object> mapParams = new HashMap<>();
        // Play info is collected before stopPlay, while the session is still open.
        collectPlayInfo(this.playManager, this.playId2, mapParams);
        if (this.playId2 > 0 && this.playManager != null) { //stop dw player
            Logger.log("MediaPlayerManager.java", 0, 40, this.logTag, "FacadeFactory.getFacade().stopPlay(mPlayID=%d)", this.playId2);
            this.playManager.stopPlay(this.playId2);
            this.playId2 = 0;
        }
        if (adController2 != null) { //停止播放广告信息
            adCgiState = VideoAdState.AD_STATE_NONE;
            adController2.stop();
        }
        if (this.statsReporter != null) {
            this.statsReporter.getFrameCount();
        }
        if (this.player != null) {
            this.qualityReport.setDecodeFrameCount(this.player.getDecodeFrameCount());
            this.qualityReport.setRenderFrameCount(this.player.getRenderFrameCount());
            this.qualityReport.setDropFrameCount(this.player.getDropFrameCount());
            this.qualityReport.setSkipFrameCount(this.player.getSkipFrameCount());
        }
        // The completion event is sent before finishReport and the state reset.
        dispatchEvent(113, 0, 0, "", mapParams);
        finishReport();
        resetPlayState(); //针对播完的状态重置
        if (this.adLoader2 != null) {
            this.adLoader2.reset();
        }
        // hasAd() here means a post-roll ad. If it is prepared it starts now; otherwise it is
        // prepared and buffering is reported.
        if (this.adLoader2 != null && this.adLoader2.hasAd()) {
            if (VideoAdState.AD_STATE_PREPARED == this.postAdState) {
                this.adLoader2.start();
                this.postAdState = VideoAdState.AD_STATE_PLAYING;

                if (this.listener != null && this.listener.hasBufferListeners()) {
                    this.listener.dispatchBufferUpdate(this, this.adLoader2.getDuration());
                    dispatchEvent(510, 0, 0, "", null);
                }
            } else {
                this.postAdState = VideoAdState.AD_STATE_PREPARING;
                if (this.listener != null) {
                    this.listener.dispatchBufferStart(this);
                }
                this.adLoader2.prepare();
            }
        } else {
            // With no post-roll ad, release the player. The ad event is sent only when the
            // permission-timeout callback is not consumed.
            resetPlayer();
            if (this.listener != null
                    && !this.listener.dispatchPermissionTimeout(this)) {
                this.listener.dispatchAdEvent(this);
            }
        }
    }
	private int playID = -1;
	private TVK_PlayerVideoInfo backupVideoInfo = null;
	private VideoAdState adControllerState = VideoAdState.AD_STATE_NONE;
	private String playerInfo = "";

	/**
	 * Handles the main player's prepared event; any state other than STATE_PREPARING is logged and
	 * ignored, so late or duplicate events do not re-run preparation or reporting.
	 */
	private synchronized void onPrepared(Message msg) {
		if (mgrState != PlayerMgrState.STATE_PREPARING) {
			Logger.printLog("MediaPlayerManager.java", 0, 10, logTag, "onPrepared, state error: " + mgrState);
			return;
		}
		continueFlag = false;
		mgrState = PlayerMgrState.STATE_PREPARED;

		if (player != null) {
			this.videoWidth = player.getVideoWidth();
			this.videoHeight = player.getVideoHeight();

			// Positions are recalculated only once both dimensions are known; a zero or negative
			// size leaves them untouched.
			if (videoHeight > 0 && videoWidth > 0) {
				recalculateLogPosition();
			}
		}
		if (bufferStartTime == 0 && player != null) {
			getDuration();
		}
		if (player != null) {
			// Stream info is fetched only while playerInfo is still empty, so the surround flag is
			// decided once per playback.
			if (TextUtils.isEmpty(playerInfo)) {
				playerInfo = player.getStreamInfo();
				if (!TextUtils.isEmpty(playerInfo) && (playerInfo.contains("AudioCodec=ac3") || playerInfo.contains("AudioCodec=AC3") || playerInfo.contains("AudioCodec=EAC3") || playerInfo.contains("AudioCodec=eac3"))) {
					// AC3/EAC3 audio detected
					reporter.setSurroundAudio(1);
				}
			}
		}
		// A seek cached before preparation is applied only when playerType is 2; any other player
		// type never consumes it here.
		if ((player != null) && (cachedSeekTarget >= 0)	&& (2 == playerType)) {
			Logger.printLog("MediaPlayerManager.java", 0, 40, logTag, "onPrepared, seekWhenPrepared = " + cachedSeekTarget);
			try {
				player.seekTo(cachedSeekTarget, 2);
			} catch (Exception e) {
				Logger.printLog("MediaPlayerManager.java", 0, 20, logTag, "onPrepared, seekTo : " + e.toString());
			}
			// The cached target is cleared even when seekTo throws, so a failing seek is never
			// retried on a later prepare.
			cachedSeekTarget = -1;
		}

		Logger.printLog("MediaPlayerManager.java", 0, 40, logTag, "onPrepared, mIsInnerSwitchDef : " + isCanceled + ", mIsSwitchPlayer" + isInitialized);
		// Both switch flags are cleared before the saved state is restored, so the next prepare is
		// treated as a first play unless a switch sets them again.
		if (isInitialized || isCanceled){  //runtime switch player or inner switch definition
			if (isCanceled) {  //inner switch definition
				if (listener != null) {
					listener.dispatchVr(this, 41, currentVid);
					listener.dispatchVr(this, 22, null);
				}
			}

			if (isInitialized) {
				if (listener != null) {
					listener.dispatchVr(this, 47, currentVid);
				}
			}
			
			
			isInitialized = false;
			isCanceled = false;
			
			Logger.printLog("MediaPlayerManager.java", 0, 40, logTag, "onPrepared, mMgrStateBeforeSwitchPlayer : " + playerState + ", mPlayerStateBeforeSwithcPlayer" + playerState2);
			// playerState holds the manager state from before the switch; the new player is
			// brought back to it (paused stays prepared, running restarts).
			if (playerState == PlayerMgrState.STATE_RUNNING) {
				if ( playerState2 == IPlayerBase.PlayerState.PAUSED
						|| playerState2 == IPlayerBase.PlayerState.PAUSED_SEEKING ) {
					Logger.printLog("MediaPlayerManager.java", 0, 40, logTag, "switch onPrepared, last state is pause");
					mgrState							= PlayerMgrState.STATE_PREPARED;
				}
				else {
					// start play
					Logger.printLog("MediaPlayerManager.java", 0, 40, logTag, "switch onPrepared, last state is running");
					try {
						if (player == null) {
							Logger.printLog("MediaPlayerManager.java", 0, 10, logTag, "PLAYER_PREPARED, switchpalyer, pointer is null");
							return;
						}
						Logger.printLog("MediaPlayerManager.java", 0, 40, logTag, "PLAYER_PREPARED, switchpalyer, start auto");
						mgrState						= PlayerMgrState.STATE_RUNNING;
						player.start();

					} catch (Exception e) {
						Logger.printLog("MediaPlayerManager.java", 0, 20, logTag, "StartVideo, Exception happened: " + e.toString());
						Logger.printException(logTag, e);
					}
				}
			} else if (playerState == PlayerMgrState.STATE_PREPARED)  {
				// notify listener
				Logger.printLog("MediaPlayerManager.java", 0, 40, logTag, "switch onPrepared, last state is prepared");
				notifyListenerReady();
			} else if (playerState == PlayerMgrState.STATE_PREPARING
					|| playerState == PlayerMgrState.STATE_CGIING
					|| playerState == PlayerMgrState.STATE_CGIED) {
				Logger.printLog("MediaPlayerManager.java", 0, 40, logTag, "switch onPrepared, last state is preparing");

				qualityReport.setVideoDuration(positionInfo.duration);
				qualityReport.setMediaDuration((int)getDuration());

				if (!hasMidAd) {
					reporter.onLoadingEnd();
				}

				if (playID > 0) {
					dispatchEvent(
							14,
							0,
							0,
							"",
							playManager == null ? null : playManager
							.getCurrentPlayCDNURL(playID));
				}

				// Play reporting is skipped while a mid ad exists or autoPlayFlag is set.
				if (!hasMidAd && !autoPlayFlag) {
					qualityReport.markPrepareDone();

					HashMap<String, Object> kvs = new HashMap<String, Object>();
					kvs.put("readheadertime", String.valueOf(player.getReadHeaderTime()));
					reportPlayInfo(listener, playManager, playID, 102, kvs);

					reporter.onPrepared(0,
							0,
							0, 0, "");

					Logger.printLog("MediaPlayerManager.java", 0,
							10,
							"播放量上报","正片缓冲就绪上报播放量");

					// Any later report from this manager passes adPosition 1.
					qualityReport.reportPlay(context, playUrl, 0, 10, adPosition, adCgiCount, sInstanceCount, playerVideoInfo.getVid());
					adPosition = 1;
				}

				// While a pre-roll ad is neither absent nor done, the ready notification is held
				// back.
				if (adState != VideoAdState.AD_STATE_NONE
						&& adState != VideoAdState.AD_STATE_DONE) {
					Logger.printLog("MediaPlayerManager.java", 0, 40, logTag, "PLAYER_PREPARED, ad is playing, so wait");
				} else {

					//surface not ready, wait
					if (listener != null) {
						// When rendering is not enabled, isAutoPlay is set and no ready
						// notification is sent here; the log says it waits for surface creation.
						if (playerView != null && playerView.isRenderEnabled() == false) {
							isAutoPlay = true;
							Logger.printLog("MediaPlayerManager.java", 0, 20, logTag, "PLAYER_PREPARED, switch player, surface not ready:, wait surface create");
						} else {
							notifyListenerReady();
						}
					}
				}
			} else if (playerState == PlayerMgrState.STATE_STOPPED_CAN_CONTINUE) {
				// A stopped-but-continuable playback reports ready only when no pre, mid or post
				// ad is pending.
				if ((this.midAdState == VideoAdState.AD_STATE_NONE|| this.midAdState == VideoAdState.AD_STATE_DONE)
				 && (this.adState == VideoAdState.AD_STATE_NONE|| this.adState == VideoAdState.AD_STATE_DONE)
				 && (this.postAdState == VideoAdState.AD_STATE_NONE|| this.postAdState == VideoAdState.AD_STATE_DONE)) {
					Logger.printLog("MediaPlayerManager.java", 0, 40, logTag, "PLAYER_PREPARED, last state is STATE_STOPPED_CAN_CONTINUE");
					notifyListenerReady();
				}
			} else {
				Logger.printLog("MediaPlayerManager.java", 0, 40, logTag, "PLAYER_PREPARED, must something is wrong, mMgrStateBeforeSwitchPlayer = " + playerState);
			}	
		} else {
			//first play
			qualityReport.setVideoDuration(positionInfo.duration);
			qualityReport.setMediaDuration((int)getDuration());

			if (!hasMidAd) {
				reporter.onLoadingEnd();
			}

			if (playID > 0) {
				dispatchEvent(
						14,
						0,
						0,
						"",
						playManager == null ? null : playManager
						.getCurrentPlayCDNURL(playID));
			}

			if (!hasMidAd && !autoPlayFlag) {
				qualityReport.markPrepareDone();
				HashMap<String, Object> kvs = new HashMap<String, Object>();
				kvs.put("readheadertime", String.valueOf(player.getReadHeaderTime()));
				reportPlayInfo(listener, playManager, playID, 102, kvs);

				reporter.onPrepared(0,
						0,
						0, 0, "");

				Logger.printLog("MediaPlayerManager.java", 0,
						10,
						"播放量上报","正片缓冲就绪上报播放量");

				qualityReport.reportPlay(context, playUrl, 0, 10, adPosition, adCgiCount, sInstanceCount, playerVideoInfo.getVid());
				adPosition = 1;
			}

			if (adState != VideoAdState.AD_STATE_NONE
					&& adState != VideoAdState.AD_STATE_DONE ) {
				Logger.printLog("MediaPlayerManager.java", 0, 40, logTag, "PLAYER_PREPARED, pre ad is playing, so wait, state: "+ adState);
			} else {
				// Only on a first play does a playing mid ad also hold back the ready
				// notification.
				if ( hasMidAd
						&& (	midAdPlayState	== VideoAdState.AD_STATE_PLAYING
								|| midAdState	== VideoAdState.AD_STATE_PLAYING 	) ) {
					Logger.printLog("MediaPlayerManager.java", 0, 40, logTag, "PLAYER_PREPARED, mid ad is playing, so wait, midad state: " + midAdState );
				}else {

					//surface not ready, wait
					if (listener != null) {
						if (playerView != null && playerView.isRenderEnabled() == false) {
							isAutoPlay = true;
							Logger.printLog("MediaPlayerManager.java", 0, 20, logTag, "PLAYER_PREPARED, surface have not create, wait surface create");
						} else {
							notifyListenerReady();
						}
					}
				}
			}
		}

		if (autoPlayFlag) {
			if (listener != null) {
				HashMap<String, Object> kvs = new HashMap<String, Object>();
				// The position is reported in whole seconds, e.g. 95500 ms gives 95.
				kvs.put("petime", getCurrentPosition2() / 1000L);
				reportPlayInfo(listener, playManager, playID, 801, kvs);
			}
		}

	}

	/**
	 * Posting defers the callback to the handler's thread, so the listener never runs while
	 * onPrepared still holds the lock.
	 */
	private void notifyListenerReady() {
		handler.post(new Runnable() {
			@Override public void run() {
				if (listener != null) {
					listener.dispatchInfo(MediaPlayerManager.this);
				}
			}
		});
	}

	/**
	 * Ignored in IDLE, STOPPED_CAN_CONTINUE or COMPLETE so a duplicate completion cannot trigger a
	 * second report or ad cycle.
	 */
	private void handleComplete(Message msg) {
		if (mgrState == PlayerMgrState.STATE_IDLE
				|| mgrState == PlayerMgrState.STATE_STOPPED_CAN_CONTINUE
				|| mgrState == PlayerMgrState.STATE_COMPLETE) {
			Logger.printLog("MediaPlayerManager.java", 0, 10, logTag, "handleComplete, state error: " + mgrState);
			return;
		}

		// For play type 8 completion does not end playback: the player type is re-chosen and the
		// player reopened from position 0.
		if (playerVideoInfo != null 
				&& 8 == playerVideoInfo.getPlayType()) {
			if (!PlayerUtils.isSelfPlayerAvailable(context)) {
				playerType = 1;
			} else {
				{
					// A forced type of 1 or 2 wins; otherwise the player type only switches when
					// config and availability allow it.
					int playerForceSetting = NumberParser.parseInt(playerVideoInfo.getExtraParam("player_forcetype", String.valueOf(0)), 0);
					if (1 == playerForceSetting) {
						playerType = 1;
					}
					else if (2 == playerForceSetting) {
						playerType = 2;
					}
					else if (1 == playerType
							&& PlayerUtils.isSelfPlayerAvailable(context)
							&& MediaPlayerConfig.PlayerConfig.is_allow_system_2_self
							&& !MediaPlayerConfig.PlayerConfig.is_allow_switch_2_soft_in_ffmpeg
							&& PlayerUtils.isSelfPlayerPreferred()) {
						playerType = 2;
					} else if (2 == playerType
							&& MediaPlayerConfig.PlayerConfig.is_allow_self_2_system
							&& PlayerUtils.isErrorSwitchable(1, errorCode)) {
						playerType = 1;
					}
				}
			}

			Logger.printLog("MediaPlayerManager.java", 0, 10, logTag, "handleComplete,loop cann't been completed, switch player retry: " + playerType);
			isInitialized = true;
			// The saved state only moves forward in enum order, so it never drops to an earlier
			// state across repeated switches.
			if (playerState.ordinal() < mgrState.ordinal()) {
				playerState = mgrState;
			}
			openPlayer(playerType, 0L);
		} else {
			// Entering STATE_COMPLETE first makes the guard above drop further completion
			// messages.
			mgrState = PlayerMgrState.STATE_COMPLETE;

			HashMap<String, Object> kvs = new HashMap<String, Object>();

			// Play info is collected before stopPlay, while playID still identifies the play.
			collectPlayInfo(playManager, playID, kvs);

			try {
				if (playID > 0 && playManager != null) {
					Logger.printLog("MediaPlayerManager.java", 0, 40, logTag,
							"handleComplete,FacadeFactory.getFacade()."
									+ "stopPlay(mPlayID=%d)",
							playID);
					playManager.stopPlay(playID);
					// Zeroing the id keeps every playID > 0 check from touching the stopped play.
					playID = 0;
				}

				if (null != adController2) {
					adControllerState = VideoAdState.AD_STATE_NONE;
					adController2.stop();
				}

				if (statsReporter != null) {
					statsReporter.getFrameCount();
				}

				if(player != null){
					qualityReport.setVideoDecoderType(player.getVideoDecoderType());
					qualityReport.setAudioDecoderType(player.getAudioDecoderType());
					qualityReport.setVideoFrameRate(player.getVideoFrameRate());
					qualityReport.setDroppedFrameCount(player.getDroppedFrameCount());
				}


				if (reporter != null) {
					reporter.onStop();
				}

			} catch (Exception e) {
				Logger.printException(logTag, e);
			}

			dispatchEvent(
					113,
					0, 0, "", kvs);

			finishReport();
			resetPlayState();
			// onMainVideoComplete runs before hasAd, so the loader is told the main video ended
			// before the post-roll decision.
			if (adLoader2 != null) {
				adLoader2.onMainVideoComplete();
			}
			if (adLoader2 != null
					&& adLoader2.hasAd()) {
				try {
					// A post-roll that is already prepared starts at once; otherwise it is marked
					// preparing and loaded.
					if (VideoAdState.AD_STATE_PREPARED == postAdState) {
						adLoader2.playAd();
						postAdState = VideoAdState.AD_STATE_PLAYING;
						if (listener != null && listener.hasProgressListeners()) {
							listener.dispatchProgressEnd(this, adLoader2.getAdDuration());
							dispatchEvent(
									510,
									0,
									0, "", null);
						}
					} else {
						postAdState = VideoAdState.AD_STATE_PREPARING;
						if (listener != null) {
							listener.dispatchAdEvent(this);
						}
						adLoader2.loadAd();
					}

				} catch (Throwable e) {
					Logger.printException(logTag, e);
					resetPlayer();
					if (listener != null) {
						listener.dispatchCompletion(this);
					}
				}
			} else {
				try {
					if (adLoader2 != null) {
						adLoader2.release();
					}

					// Without net video info vip defaults to 2 and the other limits to 0, so only
					// the final branch can run.
					long freetime = 0;
					int vip = 2;
					int limitplaytime = 0;
					if (netVideoInfo != null) {
						freetime = netVideoInfo.getFreeTime();
						vip = netVideoInfo.getVipType();
						limitplaytime = netVideoInfo.getLimitPlayTime();
					}
					// A free-time limit applies to play type 1; VIP type 8 or a play-time limit
					// applies to play types 2 and 3.
					if ((freetime > 0)
							&& playerVideoInfo != null
							&& playerVideoInfo.getPlayType() == 1) {
						if (listener != null) {
							isCacheEnabled = false;
							resetPlayer();
							// If no permission-timeout handler takes the event, it falls back to a
							// normal completion.
							if (!listener.dispatchPermissionTimeout(this)) {
								Logger.printLog("MediaPlayerManager.java", 0, 40, logTag, "In Play limited!mOnPermissionTimeoutListener is null!", playID);
								listener.dispatchCompletion(this);

							}
						}
					} else if (((8 == vip) || (limitplaytime > 0))
							&& playerVideoInfo != null
							&& (playerVideoInfo.getPlayType() == 2 || playerVideoInfo.getPlayType() == 3)) {
						if (listener != null) {
							isCacheEnabled = false;
							resetPlayer();
							if (!listener.dispatchPermissionTimeout(this)) {
								Logger.printLog("MediaPlayerManager.java", 0, 40, logTag, "In Play limited!mOnPermissionTimeoutListener is null!", playID);
								listener.dispatchCompletion(this);

							}
						}
					} else {
						resetPlayer();
						if (listener != null) {
							listener.dispatchCompletion(this);
						}
					}

				} catch (Throwable e) {
					Logger.printException(logTag, e);
				}
			}
		}
	}

	private void handleAbLoopChanged() {
		// Loop events are ignored outside an active playback, as in handleComplete.
		if (mgrState == PlayerMgrState.STATE_IDLE                              
				|| mgrState == PlayerMgrState.STATE_STOPPED_CAN_CONTINUE   
				|| mgrState == PlayerMgrState.STATE_COMPLETE) {
			Logger.printLog("MediaPlayerManager.java", 0, 10, logTag, "handleABLoopChanged, state error: " + mgrState);
			
			return;
		}
		
		if ( listener == null )
			return;
		
		Logger.printLog("MediaPlayerManager.java", 0, 40, logTag, "handleABLoopChanged");
		listener.dispatchStateChanged(this);
	}

	private void handleOneLoopComplete(){
		if (mgrState == PlayerMgrState.STATE_IDLE
				|| mgrState == PlayerMgrState.STATE_STOPPED_CAN_CONTINUE
				|| mgrState == PlayerMgrState.STATE_COMPLETE) {
			Logger.printLog("MediaPlayerManager.java", 0, 10, logTag, "handleOneLoopComplete, state error: " + mgrState);

			return;
		}

		if (listener != null) {
			listener.dispatchVr(this, 50, null);
		}
	}

	private void handleOneLoopStart(){
		if (mgrState == PlayerMgrState.STATE_IDLE
				|| mgrState == PlayerMgrState.STATE_STOPPED_CAN_CONTINUE
				|| mgrState == PlayerMgrState.STATE_COMPLETE) {
			Logger.printLog("MediaPlayerManager.java", 0, 10, logTag, "handleOneLoopStart, state error: " + mgrState);

			return;
		}

		if (listener != null) {
			listener.dispatchVr(this, 51, null);
		}
	}

    /**
     * 根据不同的播放器类型来初始化播放器
     */
    private void createPlayer(int playerType) {
        this.playerType = playerType;
        if (listener != null) {
            if (1 == this.playerType) {
                listener.dispatchVr(MediaPlayerManager.this, 31, Integer.valueOf(1));
            } else {
                listener.dispatchVr(MediaPlayerManager.this, 31, Integer.valueOf(2));
            }
            dispatchEvent(100, 0, 0, "", null);
        }

        if (1 == playerType) {
            player = PlayerFactory.createPlayer(context, handler, playerView);
            if (netVideoInfo != null) {
                if (NumberParser.compare(netVideoInfo.getCurDefinition().getDefn(), "") > 0) {
                    player.setConfig(44, String.valueOf(MediaPlayerConfig.PlayerConfig.buffer_timeout_1080));
                    player.setConfig(46, String.valueOf(MediaPlayerConfig.PlayerConfig.buffer_timeout_1080));
                } else {
                    player.setConfig(44, String.valueOf(MediaPlayerConfig.PlayerConfig.buffer_timeout_1080_below));
                    player.setConfig(46, String.valueOf(MediaPlayerConfig.PlayerConfig.buffer_timeout_1080_below));
                }
            }
        }

        else if (2 == playerType) {
            try {
                player = PlayerFactory.createFallbackPlayer(context, handler, playerView);
            } catch (Exception e) {
                reportPlayerType(0, 106);
                throw new InternException(106, e.toString());
            }
        }

        else if (3 == playerType) {
            try {
                player = PlayerFactory.createFallbackPlayer(context, handler, playerView);
            } catch (Exception e) {
                reportPlayerType(0, 106);
                throw new InternException(106, e.toString());
            }

            player.setForceSoftwareDecode(true);
        }

        if (cgiRetryCount > 0 && cgiErrorCount >= 0) {
            player.setMultiConfig(45, String.valueOf(cgiRetryCount), String.valueOf(cgiErrorCount), null);
        } else {
            player.setMultiConfig(45, String.valueOf(MediaPlayerConfig.PlayerConfig.max_play_timeout * 1000), String.valueOf(MediaPlayerConfig.PlayerConfig.max_retry_times), null);
        }

        player.setConfig(3, String.valueOf(errorCode));

        if (MediaPlayerConfig.PlayerConfig.is_use_new_def_switch && playerVideoInfo != null && 1 != playerVideoInfo.getPlayType() && videoInfo != null
                && (videoInfo.getPayType() == 3 || videoInfo.getPayType() == 8) && videoInfo != null && videoInfo.getDefnSwitchFlag() == 1) {
            player.setConfig(47, String.valueOf(1));
        }

        if (hasSkipStart) {
            player.setSkipPosition(hasSkipStart, savedPosition, endPos);
        }

        if (adEnabled) {
            player.setAdEnabled(adEnabled);
        }

        if (volume != 1.0f) {
            player.setVolume(volume);
        }

        if (playbackSpeed > 0) {
            player.setPlaybackSpeed(playbackSpeed);
        }

        if (playerVideoInfo != null && (2 == playerVideoInfo.getPlayType() || 3 == playerVideoInfo.getPlayType()) && netVideoInfo != null
                && netVideoInfo.getPlayDuration() > 0) {
            player.setDuration(netVideoInfo.getDuration() * 1000L);
        }

        player.setDecryptIoCallback(playerCallback);

        if (playerVideoInfo != null && "extern_video_output".equalsIgnoreCase(playerVideoInfo.getConfigValue("playmode", ""))) {
            player.setForceSoftwareDecode(true); // 外部端控服务，要求播控软解
            player.setExternalVideoOutput(true);
        }

        if (playerVideoInfo != null && playerVideoInfo.getConfigMap() != null && !TextUtils.isEmpty(playerVideoInfo.getConfigMap().get("software_play"))
                && playerVideoInfo.getConfigMap().get("software_play").equals("true")) {
            player.setForceSoftwareDecode(true);
        }

        if (extraParams != null && extraParams.size() > 0) {
            player.setExtraParams(extraParams);
        }

        if (definitionType == 10 || definitionType == 11) {
            player.setConfig(14, String.valueOf(MediaPlayerConfig.PlayerConfig.player_buffer_min_size));
        } else {
            if (playerVideoInfo != null && 1 == playerVideoInfo.getPlayType()) {
                player.setConfig(14, String.valueOf(MediaPlayerConfig.PlayerConfig.buffer_pool_liveStreaming));
                player.setConfig(13, String.valueOf(MediaPlayerConfig.PlayerConfig.preload_buffer_size_livestreaming)); // 直播预加载数据配置
            } else {
                player.setConfig(13, String.valueOf(MediaPlayerConfig.PlayerConfig.preload_buffer_size_vod));
                if (errorCode == 7 || errorCode == 8) {
                    player.setConfig(14, String.valueOf(MediaPlayerConfig.PlayerConfig.buffer_pool_higSize));
                } else {
                    player.setConfig(14, String.valueOf(MediaPlayerConfig.PlayerConfig.buffer_pool_avgSize));
                }
            }
        }

        player.setConfig(1, String.valueOf(MediaPlayerConfig.PlayerConfig.min_buffering_time));
        player.setConfig(2, String.valueOf(MediaPlayerConfig.PlayerConfig.max_buffering_time));
        player.setConfig(6, String.valueOf(MediaPlayerConfig.PlayerConfig.primary_url_retry_times));
        player.setConfig(7, String.valueOf(MediaPlayerConfig.PlayerConfig.bak_url_retry_times));
        player.setConfig(8, String.valueOf(MediaPlayerConfig.PlayerConfig.max_retry_times_once));

        if (MediaPlayerConfig.PlayerConfig.least_buffer_size_for_seeking > 0) {
            player.setConfig(21, String.valueOf(MediaPlayerConfig.PlayerConfig.least_buffer_size_for_seeking));
        }

        if (MediaPlayerConfig.PlayerConfig.hls_keep_alive) {
            player.setConfig(31, String.valueOf(1));
        }

        if (MediaPlayerConfig.PlayerConfig.is_calculate_sample_diff) {
            player.setConfig(40, String.valueOf(1));
        }

        if (playerVideoInfo != null && "video_composition".equalsIgnoreCase(playerVideoInfo.getConfigValue("playmode", ""))) {
            player.setConfig(3, String.valueOf(9)); // need to set the isMulti flag first
            // move the custom config after setting the isMulti flag
            Map<Integer, String> playerConfig = playerVideoInfo.getPlayerConfigs();
            if (playerConfig != null) {
                for (Map.Entry<Integer, String> entry : playerConfig.entrySet()) {
                    player.setConfig(entry.getKey(), entry.getValue());
                    Logger.log("MediaPlayerManager.java", 0, 40, logTag, "player config : " + entry.getKey() + " - " + entry.getValue());
                }
            }
        }

        Logger.log("MediaPlayerManager.java", 0, 40, logTag, "To create: " + formatResolver.getCodeName(3, playerType));
        reportPlayerType(playerType, 0);
    }

    private void reportPlayerType(int playerType, int errorCode) {
        if (listener != null) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("playertype", (1 == playerType ? 0 : 1));
            if (errorCode != 0) {
                map.put("code", String.valueOf(200) + String.valueOf(111006));
            }
            dispatchEvent(101, 0, 0, "", map);
        }
    }

    /**
     * 打开播放器
     */
    private void openPlayer(int playerType, long position) {
        try {
            this.playerType = playerType;

            mgrState = PlayerMgrState.STATE_PREPARING;
            // play types 1 and 8 always open from the start
            if (playerVideoInfo.getPlayType() == 1 || playerVideoInfo.getPlayType() == 8) {
                position = 0;
            }

            isOpening = false;

            createPlayer(playerType);
            player.open(playUrl, backupUrls, position, endPos);
        } catch (InternException e) {

            Logger.logException(logTag, e);
            Logger.log("MediaPlayerManager.java", 0, 10, logTag, "openPlayerWithPosition,open error: " + e.toString());

            if (playId2 > 0 && playManager != null) {
                Logger.log("MediaPlayerManager.java", 0, 40, logTag, "FacadeFactory.getFacade().stopPlay(mPlayID=%d)", Integer.valueOf(playId2));
                playManager.stopPlay(playId2);
            }

            notifyError(123, e.getErrorCode(), 0, 0, "", null);
        } catch (Exception e) {
            Logger.logException(logTag, e);
            Logger.log("MediaPlayerManager.java", 0, 10, logTag, "openPlayerWithPosition,open error: " + e.toString());
            int errorcode = 0;
            int errMajorType = 0;
            String errCode;
            if (playId2 > 0 && playManager != null) {
                errCode = playManager.getPlayErrorCodeStr(playId2);
                Logger.log("MediaPlayerManager.java", 0, 40, logTag, "FacadeFactory.getFacade().stopPlay mPlayID=" + playId2 + ", errorcode: " + errCode);
                if (!TextUtils.isEmpty(errCode)) {
                    String[] strArray = errCode.split(";");
                    if (strArray != null && strArray.length >= 2) {
                        errMajorType = NumberParser.parseInt(strArray[0], 0);
                        lastErrorCode = strArray[1];// 最原始的错误码信息
                        if (!TextUtils.isEmpty(strArray[1]) && strArray[1].contains(".")) {
                            strArray[1] = strArray[1].split("[.]")[0];
                        }
                        errorcode = NumberParser.parseInt(strArray[1], 0);
                    }
                }
                playManager.stopPlay(playId2);
            }
            if (errMajorType != 0) {
                notifyError(123, errMajorType, errorcode, 0, "", null);
            } else {
                notifyError(123, 102, 0, 0, "", null);
            }

        }
    }

    private void openOnlineFallback(int playerType, long pos) {
        try {
            isLocalOpen = true;
            this.playerType = playerType;
            mgrState = PlayerMgrState.STATE_PREPARING;
            extraParams = null;
            createPlayer(playerType);

            if (playManager != null) {
                String url = playManager.buildPlayURLMP4(playId2, true);
                String captureImageUrl2 = playManager.buildCaptureImageURLMP4(playId2, true);

                if (TextUtils.isEmpty(url)) {
                    Logger.log("MediaPlayerManager.java", 0, 10, logTag, "openLocalVideoByOnline, build url is null");

                    int errorcode = 0;
                    int errMajorType = 0;
                    String errCode;
                    if (playId2 > 0 && playManager != null) {
                        errCode = playManager.getPlayErrorCodeStr(playId2);
                        Logger.log("MediaPlayerManager.java", 0, 40, logTag, "FacadeFactory.getFacade().stopPlay mPlayID=" + playId2 + ", errorcode: " + errCode);
                        if (!TextUtils.isEmpty(errCode)) {
                            String[] strArray = errCode.split(";");
                            if (strArray != null && strArray.length >= 2) {
                                errMajorType = NumberParser.parseInt(strArray[0], 0);
                                lastErrorCode = strArray[1];// 最原始的错误码信息
                                if (!TextUtils.isEmpty(strArray[1]) && strArray[1].contains(".")) {
                                    strArray[1] = strArray[1].split("[.]")[0];
                                }
                                errorcode = NumberParser.parseInt(strArray[1], 0);
                            }
                        }
                        playManager.stopPlay(playId2);
                    }
                    if (errMajorType != 0) {
                        notifyError(230, errMajorType, errorcode, 0, "", null);
                    } else {
                        notifyError(123, 107, 0, 0, "", null);
                    }
                }

                else {
                    Logger.log("MediaPlayerManager.java", 0, 20, logTag, "openLocalVideoByOnline, mLastUrl: " + url + "pos: " + pos + ", skipend: " + endPos);
                    playUrl = url;
                    if (TextUtils.isEmpty(captureImageUrl2)) {
                        captureImageUrl = playUrl;
                    } else {
                        captureImageUrl = captureImageUrl2;
                    }

                    isOpening = false;

                    player.open(playUrl, backupUrls, pos, endPos);
                    if (listener != null) {
                        listener.dispatchVr(MediaPlayerManager.this, 42, null);
                    }
                }
            } else {
                Logger.log("MediaPlayerManager.java", 0, 10, logTag, "openLocalVideoByOnline, fmt error: " + errorCode);
                notifyError(123, 100, 0, 0, "", null);
            }
        } catch (InternException e) {
            Logger.logException(logTag, e);
            Logger.log("MediaPlayerManager.java", 0, 10, logTag, "openLocalVideoByOnline error: " + e.getErrorMessage());
            if (playId2 > 0) {
                Logger.log("MediaPlayerManager.java", 0, 40, logTag, "FacadeFactory.getFacade().stopPlay(mPlayID=%d)", Integer.valueOf(playId2));
                playManager.getErrorCode(playId2);
                playManager.stopPlay(playId2);
            }

            notifyError(123, e.getErrorCode(), 0, 0, "", null);
        } catch (Exception e) {
            Logger.logException(logTag, e);
            Logger.log("MediaPlayerManager.java", 0, 10, logTag, "openLocalVideoByOnline,open error: " + e.toString());
            int errorcode = 0;
            int errMajorType = 0;
            String errCode;
            if (playId2 > 0) {
                errCode = playManager.getPlayErrorCodeStr(playId2);
                Logger.log("MediaPlayerManager.java", 0, 40, logTag, "FacadeFactory.getFacade().stopPlay mPlayID=" + playId2 + ", errorcode: " + errCode);
                if (!TextUtils.isEmpty(errCode)) {
                    String[] strArray = errCode.split(";");
                    if (strArray != null && strArray.length >= 2) {
                        errMajorType = NumberParser.parseInt(strArray[0], 0);
                        lastErrorCode = strArray[1];// 最原始的错误码信息
                        if (!TextUtils.isEmpty(strArray[1]) && strArray[1].contains(".")) {
                            strArray[1] = strArray[1].split("[.]")[0];
                        }
                        errorcode = NumberParser.parseInt(strArray[1], 0);
                    }
                }
                playManager.stopPlay(playId2);
            }
            if (errMajorType != 0) {
                notifyError(230, errMajorType, errorcode, 0, "", null);
            } else {
                notifyError(123, 102, 0, 0, "", null);
            }

        }
    }

    private void notifyError(int model, int what, int dwErrorCode, int extra, String message, Object obj) {
        Logger.log("MediaPlayerManager.java", 0, 10, logTag,
                "callOnErrorCB = " + model + ",what = " + what + ",dwErrorCode= " + dwErrorCode + ", position: " + extra + ", detail: " + message);

        boolean is_local_video = false;
        if (FactoryManager.getPlayManager() == null) {
            is_local_video = false;
        } else {
            is_local_video = FactoryManager.getPlayManager().isLocalVideo(playId2);
        }
        boolean is_live_video = false;
        if (playerVideoInfo == null) {
            is_live_video = true;
        } else {
            is_live_video = (playerVideoInfo.getPlayType() == 4);
        }
        if (adState == VideoAdState.AD_STATE_CGIING || adState == VideoAdState.AD_STATE_PLAYING || adState == VideoAdState.AD_STATE_PREPARING || adState == VideoAdState.AD_STATE_PREPARED) {
            Logger.log("MediaPlayerManager.java", 0, 10, logTag,
                    "callOnErrorCB, preAd is running, so wait, model:" + model + ",what = " + what + ",extra= " + extra);
            if (adController != null) {
                adState = VideoAdState.AD_STATE_DONE;
                adController.stopAd();
            }
        }

        if (qualityReport != null) {

            qualityReport.setErrorModel(model);

            if (dwErrorCode != 0) {
                String strword = "0";
                if (what <= 0) {
                    strword = "1";
                }
                String h_v = "0";
                if (dwErrorCode <= 0) {
                    h_v = "1";
                }
                int codeModel;
                if (model != 122) {
                    if (PlayerUtils.useHighErrorBase) {
                        codeModel = 50000 + what;
                    } else {
                        codeModel = what + 10000;
                    }
                } else {
                    codeModel = what;
                }
                long longcode = NumberParser.parseLong(String.valueOf(Math.abs(codeModel)) + String.valueOf(Math.abs(dwErrorCode)) + strword + h_v, (long) what);
                qualityReport.setErrorCode(longcode);
            } else {
                long longcode = (long) dwErrorCode > (long) 0 ? (long) dwErrorCode : (long) what;
                qualityReport.setErrorCode(longcode);
            }

            qualityReport.setDetailErrorCode(dwErrorCode);

            if (player != null) {
                qualityReport.setDecoderType(player.getDecoderType());
                qualityReport.setVideoCodecId(player.getVideoCodecId());
                qualityReport.setAudioCodecId(player.getAudioCodecId());
                qualityReport.setRenderType(player.getRenderType());
            }

            finishReport();
            resetPlayState();
        }

        String errCodeTmp = lastErrorCode;

        resetPlayer();
        resetPlayState();
        player = null;

        int errorWhat = ErrorCodes.convertWhat(model, what, dwErrorCode, playerType);
        int reportModel;
        if (dwErrorCode > 0 && model != 122) {
            Logger.log("MediaPlayerManager.java", 0, 40, logTag, "callOnErrorCB,model:" + what + ",what = " + errorWhat);

            if (PlayerUtils.useHighErrorBase) {
                what = 50000 + what;
            } else {
                what = 10000 + what;
            }

            if (errorWhat == 1300401 && !TextUtils.isEmpty(errCodeTmp)) {
                String[] strArray = errCodeTmp.split("[.]");
                if (null != strArray && strArray.length > 1) {

                    errorWhat = NumberParser.parseInt(strArray[1], 0);
                }
            }
            if (listener != null)
                listener.dispatchSubtitle(MediaPlayerManager.this, what, errorWhat, extra, message, obj);
            reportModel = what;
        } else {
            reportModel = ErrorCodes.convertModel(model, is_local_video, is_live_video);
            Logger.log("MediaPlayerManager.java", 0, 40, logTag, "callOnErrorCB,model:" + reportModel + ",what = " + errorWhat);
            if (listener != null)
                listener.dispatchSubtitle(MediaPlayerManager.this, reportModel, errorWhat, extra, message, obj);
        }

        int errorBase;
        if (PlayerUtils.useHighErrorBase) {
            errorBase = 50000;
        } else {
            errorBase = 10000;
        }

        String errStr2;
        if (TextUtils.isEmpty(errCodeTmp)) {
            if (playManager != null && playManager.getDWType() == 3) {
                errStr2 = String.valueOf(reportModel > errorBase ? reportModel - errorBase : reportModel) + "." + String.valueOf(errorWhat) + ".1";
            } else {
                errStr2 = String.valueOf(reportModel > errorBase ? reportModel - errorBase : reportModel) + "." + String.valueOf(errorWhat);
            }
        } else {
            errStr2 = String.valueOf(reportModel > errorBase ? reportModel - errorBase : reportModel) + "." + errCodeTmp;
        }

        if (listener != null) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("code", errStr2);
            reportPlayInfo(listener, playManager, playId2, 108, map);
        }

        // report: mark the error code
        if (reporter != null) {
            if (dwErrorCode != 0) {
                reporter.onError(reportModel, dwErrorCode, dwErrorCode, extra, message, errStr2);
            } else {
                reporter.onError(reportModel, what, dwErrorCode, extra, message, errStr2);
            }
        }
    }
    private boolean isBuffering = false;


    private boolean isAdShowing;
    private ArrayList<Integer> indexList;
    private int retryOffset;
    private long bufferDuration;
    private PlayerEventListener plugin2;
    private PlayerEventListener plugin3;
    private PlayerEventListener adPlugin2;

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
                        if (MediaPlayerManager.this.playerVideoInfo == null || MediaPlayerManager.this.playerVideoInfo.getConfigMap() == null || TextUtils.isEmpty(MediaPlayerManager.this.playerVideoInfo.getConfigMap().get("keep_last_frame")) || !MediaPlayerManager.this.playerVideoInfo.getConfigMap().get("keep_last_frame").equalsIgnoreCase("true")) {
                            MediaPlayerManager.this.delayedView.setRenderEnabled(true);
                            MediaPlayerManager.this.dispatchEvent(5104, 0, 0, "", null);
                        }
                        // The surface callback is removed whether or not the frame is kept.
                        MediaPlayerManager.this.delayedView.removePlayerEventListener(MediaPlayerManager.this.surfaceCallback);
                    }
                    MediaPlayerManager.this.delayedView = null;
                }
            });
        } else if (this.playerView != null) {
            if (this.playerVideoInfo == null || this.playerVideoInfo.getConfigMap() == null || TextUtils.isEmpty(this.playerVideoInfo.getConfigMap().get("keep_last_frame")) || !this.playerVideoInfo.getConfigMap().get("keep_last_frame").equalsIgnoreCase("true")) {
                this.playerView.setRenderEnabled(true);
                dispatchEvent(5104, 0, 0, "", null);
            }
            this.playerView.removePlayerEventListener(this.surfaceCallback);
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
                this.adCoreBase.setAdCallback(null);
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

    /** Sets up the info request and the download proxy for the vid about to be requested. */
    private void prepareDownload() {
        playerCore = new CgiRequester(playerEventCallback);
        playManager = PlayerFactory.createPlayManager(playerVideoInfo, currentVid);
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
                        if (MediaPlayerManager.this.listener != null) {
                            MediaPlayerManager.this.listener.dispatchPermissionTimeout(MediaPlayerManager.this);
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
            if (!(curPosition == this.lastPosition || curPosition == 0 || this.lastPosition == 0 || curPosition - this.lastPosition >= 1500 || isHevc)) {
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
            this.qualityReport.setHardwareDecoding(this.player != null && this.player.getCurrentDecoderType() >= 4);
            // Sent last, after every field above has been filled in.
            this.qualityReport.report(this.context, NetworkUtil.getNetworkName(this.context));
        }
    }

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
        if (listener == null || !listener.hasInfoListeners()) {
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
            listener.clearAllListeners();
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
            playerView.removePlayerEventListener(surfaceCallback);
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
            reporter.resetReport();
        }

        reporter.setPlayInfo(user, playerInfo, vid, startPos, endPos, autoPlayFlag);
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
            reporter.setPlayNo(uuid.toString());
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
            reporter.resetReport();
        }
        reporter.setPlayInfo(userInfo, playerInfo, "", startPos, endPos, autoPlayFlag);
        qualityReport.reset();
        UUID uuid = UUID.randomUUID();
        // A channel play always gets a new id, shared by both reports.
        qualityReport.setPlayId(uuid.toString());
        reporter.setPlayNo(uuid.toString());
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
            listener.dispatchSizeChanged(this, firstSeekPosition, audioCode, bufferTarget,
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
            listener.dispatchSizeChanged(this, logX, logY, logHeight, logWidth, hasPlayBackup);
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
     * Handler message that starts the postroll ad request. requestPostrollAd posts it at most once
     * per session.
     */
    static final int MSG_REQUEST_POST_AD = 900001;
    private AdExtraInfo liveAdInfo;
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
                    unicomFlag = Integer.valueOf(playerVideoInfo.getConfigMap().get("usecacheflag"));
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
                listener.dispatchVr(this, 46, 1);
                int dltype = 0;
                if (videoInfo.getDlType() == 8) {
                    dltype = 1;
                }
                listener.dispatchVr(this, 48, dltype);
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
                listener.dispatchVr(this, 46, 0);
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
            listener.dispatchVr(this, 40, currentVid);
            listener.dispatchVr(this, 21, null);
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

    /** Switches to the definition at index of the current video's definition list. */
    public void switchDefinition(int index) {
        if (netVideoInfo != null && index >= 0 && index < netVideoInfo.getDefinitionList().size()) {
            switchDefinition(userInfo, playerVideoInfo, netVideoInfo.getDefinitionList().get(index).getDefn());
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        autoPlayFlag = autoPlay;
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
                        + formatResolver.getCodeName(1, msg.what) + ", value: " + msg.what + ", arg1: " + msg.arg1
                        + ", arg2: " + msg.arg2);
            }

            switch (msg.what) {
                case 0:
                    handleComplete(msg);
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
                            reporter.onBlockStart();
                            if (null != playManager) {
                                playManager.setPlayingState(playId2, 2);
                            }
                        } else if (22 == msg.what) {
                            typeBV = 22;
                            reporter.onBlockEnd();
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
                    reporter.setConnectTime(msg.arg1 / 1000);
                    break;
                case 30: {
                    int requestTime = msg.arg1 / 1000;
                    Logger.log("MediaPlayerManager.java", 0, 40, logTag, "player get stream data time " + requestTime);
                    qualityReport.setStreamDataTime(requestTime);
                    reporter.setGetStreamDataDuration(requestTime);
                    break;
                }
                case 31: {
                    int firstFrameTime = msg.arg1 / 1000;
                    Logger.log("MediaPlayerManager.java", 0, 40, logTag, "player get sync frame time " + firstFrameTime);
                    qualityReport.setSyncFrameTime(firstFrameTime);
                    reporter.setGetSyncFrameDuration(firstFrameTime);
                    // The play report starts on the first sync frame, and only for player types 2
                    // and 3.
                    if (2 == playerType || 3 == playerType) {
                        reporter.onStart();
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
                case MSG_REQUEST_POST_AD: {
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
                            adCallback = AdPlayerFactory.createMidAdPlayer(context,
                                    playerVideoInfo.getPlayerView(), adExtra);
                        } else {
                            adCallback = AdPlayerFactory.createMidAdPlayer(context,
                                    playerView, adExtra);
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
