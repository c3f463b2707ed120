package com.tencent.moka.mediaplayer.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.moka.mediaplayer.api.MediaPlayerApi;
import com.tencent.moka.mediaplayer.api.ShouqApi;
import com.tencent.moka.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.moka.mediaplayer.api.TVK_UserInfo;
import com.tencent.moka.mediaplayer.capture.ImageCapture;
import com.tencent.moka.mediaplayer.config.MediaPlayerConfig;
import com.tencent.moka.mediaplayer.config.TencentVideo;
import com.tencent.moka.mediaplayer.report2.ReportFactory;
import com.tencent.moka.mediaplayer.report2.ReportSink;
import com.tencent.moka.mediaplayer.player.IPlayerBase;
import com.tencent.moka.mediaplayer.player.PlayerLoader;
import com.tencent.moka.mediaplayer.plugin.IPlugin;
import com.tencent.moka.mediaplayer.plugin.PluginManager;
import com.tencent.moka.mediaplayer.report.LivePlayerQualityReport;
import com.tencent.moka.mediaplayer.thirdparty.shouq.ShouqHelper;
import com.tencent.moka.mediaplayer.utils.LogUtil;
import com.tencent.moka.mediaplayer.utils.NetworkUtil;
import com.tencent.moka.mediaplayer.utils.TextUtil;
import com.tencent.moka.mediaplayer.utils.ThreadPool;
import com.tencent.moka.mediaplayer.videoad.AdBreakItem;
import com.tencent.moka.mediaplayer.videoad.AdExtraInfo;
import com.tencent.moka.mediaplayer.videoad.AdFactory;
import com.tencent.moka.mediaplayer.videoad.AdItem;
import com.tencent.moka.mediaplayer.videoad.IvbAd;
import com.tencent.moka.mediaplayer.videoad.LoopAd;
import com.tencent.moka.mediaplayer.videoad.MidAd;
import com.tencent.moka.mediaplayer.videoad.PauseAd;
import com.tencent.moka.mediaplayer.videoad.PostrollAd;
import com.tencent.moka.mediaplayer.videoad.PreAd;
import com.tencent.moka.mediaplayer.videoad.SuperIvbAd;
import com.tencent.moka.mediaplayer.view.VideoRenderer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Timer;

/**
 * Suppresses Android lint's HandlerLeak check for the whole class.
 */
@SuppressLint("HandlerLeak")
public class MediaPlayerManager implements MediaPlayerApi {

	/**
	 * Per-slot ad lifecycle, kept separately for pre, post, mid, mid-play, IVB, loop and pause
	 * ads. CGIING is the state the loop-ad listener requires before it acts on a reply.
	 */
	public enum VideoAdState
	{
		AD_STATE_NONE,
		AD_STATE_CGIING,
		AD_STATE_PREPARING,
		AD_STATE_PREPARED,
		AD_STATE_PLAYING,
		AD_STATE_DONE
	}

	/**
	 * Manager lifecycle. STATE_RUNNING decides whether a pre-roll is still wanted. STATE_CGIED
	 * gates download preparation. STATE_COMPLETE gates the post-roll start. Mid-roll resume
	 * requires PREPARED or RUNNING.
	 */
	public enum PlayerMgrState
	{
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
	 * Holds start, end and duration values. One instance per manager is created in the
	 * constructor.
	 */
	class PositionInfo {
		int start;
		int end;
		int duration;
	}

	/**
	 * Static, so shared by every manager instance. It is passed into every play-count report.
	 */
	private static int sInstanceCount = 0;

	private List<AdBreakItem>				midAdBreakList;
	private AdBreakItem						currentMidAdBreak;
	private List<AdBreakItem>				ivbAdList;
	private AdBreakItem						adConfig;
	private AdExtraInfo						adExtraInfo;
	private Object							adExtra;
	private MediaPlayerApi.FrameListener	frameListener;
	private MediaPlayerApi.PlayTimeListener	playTimeListener;
	private IPlayerBase						player;
	private PreAd							preAd;
	private PauseAd							pauseAd;
	private PostrollAd						postrollAd;
	private MidAd							midAd;
	private IvbAd							ivbAd;
	private SuperIvbAd						superIvbAd;
	private Timer							timer;
	private PlayerHandler					handler;
	private String							logTag = "MediaPlayerMgr";
	private int								renderType = 0;
	/**
	 * -1 means no play id yet. The buffer callback treats only values above 0 as a live play.
	 */
	private int								playId2 = -1;
	private IPlayManager					playManager = null;
	private CgiRequester					playerCore = null;
	private TVK_PlayerVideoInfo				playerVideoInfo = null;
	private TVK_PlayerVideoInfo				lastPlayerVideoInfo = null;
	private TVK_UserInfo					userInfo = null;
	private int								retryCount = 0;
	private long							savedPosition = 0L;
	private long							startPlayTime = 0L;
	private String							definition = "";
	private boolean							isInitialized = false;
	private boolean							isCanceled = false;
	private boolean							isLoopPlay = false;
	private PlayerMgrState					mgrState = PlayerMgrState.STATE_IDLE;
	private VideoAdState					preAdState = VideoAdState.AD_STATE_NONE;
	private VideoAdState					postAdState = VideoAdState.AD_STATE_NONE;
	private VideoAdState					midAdState = VideoAdState.AD_STATE_NONE;
	private VideoAdState					midAdPlayState = VideoAdState.AD_STATE_NONE;
	private VideoAdState					ivbAdState = VideoAdState.AD_STATE_NONE;
	private VideoAdState					loopAdState = VideoAdState.AD_STATE_NONE;
	private VideoAdState					pauseAdState = VideoAdState.AD_STATE_NONE;
	private List<AdItem>					adPlayUrlList = null;
	private boolean							keepPausedAfterMidAd = false;
	private boolean							isPausedForMidAd = false;
	private int								adBufferReadyReportFlag = 0;
	private int								adInfoReportFlag = 0;
	private int								playCountReportFlag = 0;
	private boolean							isAdDownloadDone = false;
	private boolean							isPreparedDownload = false;
	private boolean							isVip = false;
	private long							loopAdDuration = 0L;
	private boolean							hasStarted = false;
	private PlayerBufferMonitor				bufferMonitor = null;
	/**
	 * Final. The constructor sets it to 20.
	 */
	private final int						retryLimit;
	private int								playErrorCount;
	private int								cgiErrorCount;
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
	private MediaPlayerApi.EventCallback	eventCallback;
	private IPlayerBase.PlayerCallback		playerCallback;
	private int								playSequence;
	private ShouqApi.Callback				shouqCallback;
	private BufferCheck.Callback			bufferCheckCallback;
	private PlayerMgrState					previousState;
	private Context							context;
	private VideoRenderer					playerView;
	private ListenerManager					listener;
	private PlayerCodeTable					formatResolver;
	private PlayerQualityReport				qualityReport;
	private LivePlayerQualityReport			reporter;
	PositionInfo							positionInfo;
	private PluginManager					pluginManager;
	private BufferCheck						bufferCheck;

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
						MediaPlayerManager.this.listener.onInfo(MediaPlayerManager.this, 49, Integer.valueOf(0));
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
								if (MediaPlayerManager.this.listener.hasPreAdPreparedListener()) {
									if (MediaPlayerManager.this.listener != null) {
										MediaPlayerManager.this.listener.onPreAdPrepared(MediaPlayerManager.this,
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
					// startVideoPlay(false), so the main video start sees no live pre-roll. The
					// super IVB ad is loaded only once the pre-roll has finished.
					MediaPlayerManager.this.preAdState = VideoAdState.AD_STATE_DONE;
					MediaPlayerManager.this.reporter.onAdPlayCompleted(playDuration);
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
					MediaPlayerManager.this.startVideoPlay(false);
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
						MediaPlayerManager.this.listener.onInfo(MediaPlayerManager.this, 49, Integer.valueOf(errorCode));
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
					MediaPlayerManager.this.startVideoPlay(false);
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
					MediaPlayerManager.this.startVideoPlay(false);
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
							if (MediaPlayerManager.this.listener.hasPreAdPreparedListener() && !MediaPlayerManager.this.preAd.isCached()) {
								if (MediaPlayerManager.this.listener != null) {
									MediaPlayerManager.this.listener.onPreAdPrepared(MediaPlayerManager.this, duration);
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
						MediaPlayerManager.this.startVideoPlay(false);
					} else if (MediaPlayerManager.this.listener != null) {
						MediaPlayerManager.this.qualityReport.setAdPlayedTime(playDuration);
						MediaPlayerManager.this.listener.onAdSkipClick(MediaPlayerManager.this, isWarnerVideo);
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
						MediaPlayerManager.this.listener.onAdReturnClick(MediaPlayerManager.this);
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
					MediaPlayerManager.this.listener.onAdFullScreenClick(MediaPlayerManager.this);
				}
			}

			@Override
			public void onExitFullScreenClick() {
				LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
						"OnExitFullScreenClick ");
				if (MediaPlayerManager.this.listener != null) {
					MediaPlayerManager.this.listener.onAdExitFullScreenClick(MediaPlayerManager.this);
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
								MediaPlayerManager.this.startVideoPlay(true);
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
					MediaPlayerManager.this.listener.onCaptureImageSucceed(MediaPlayerManager.this, id, width, height, bitmap);
				}
			}

			@Override
			public void onCaptureFailed(int id, int errCode) {
				LogUtil.log("MediaPlayerManager.java", 0, 10, MediaPlayerManager.this.logTag,
						"ad onCaptureFailed , id: " + id + ", errCode: " + errCode);
				if (MediaPlayerManager.this.listener != null) {
					MediaPlayerManager.this.listener.onCaptureImageFailed(MediaPlayerManager.this, id, errCode);
				}
			}

			// Only two codes act here. what 11 becomes onInfo 32, with 1 when value is 1 and 2 for
			// any other value. what 12 sets the special ad flag. All other codes are ignored.
			@Override
			public void onAdEvent(int what, int value) {
				if (MediaPlayerManager.this.listener != null && 11 == what) {
					if (1 == value) {
						MediaPlayerManager.this.listener.onInfo(MediaPlayerManager.this, 32, Integer.valueOf(1));
					} else {
						MediaPlayerManager.this.listener.onInfo(MediaPlayerManager.this, 32, Integer.valueOf(2));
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
					MediaPlayerManager.this.listener.onAdWarnerTipClick(MediaPlayerManager.this);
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
								MediaPlayerManager.this.listener.onPreAdClose(MediaPlayerManager.this);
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
					MediaPlayerManager.this.listener.onAdDetailClick(MediaPlayerManager.this);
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
				MediaPlayerManager.this.superIvbAd = AdFactory.createSuperIvbAd((Context) MediaPlayerManager.this.context,
						(Object) MediaPlayerManager.this.playerView, (Object) MediaPlayerManager.this.adExtra);
				MediaPlayerManager.this.superIvbAd.setListener(MediaPlayerManager.this.superIvbAdListener);
				if (MediaPlayerManager.this.pluginManager != null
						&& MediaPlayerManager.this.superIvbAd instanceof IPlugin) {
					MediaPlayerManager.this.pluginManager.addPlugin((IPlugin) MediaPlayerManager.this.superIvbAd);
				}
			}

			@Override
			public void onAdStateChanged(int state) {
				if (MediaPlayerManager.this.listener != null) {
					MediaPlayerManager.this.listener.onAdStateChanged(MediaPlayerManager.this, state);
				}
			}

			@Override
			public void onCustomAdEvent(int what, Object arg1, Object arg2) {
				if (MediaPlayerManager.this.listener != null) {
					MediaPlayerManager.this.listener.onCustomAdEvent(MediaPlayerManager.this, what, arg1, arg2);
				}
			}

			@Override
			public Object onCustomCommand(String command, Object param) {
				return MediaPlayerManager.this.listener != null
						? MediaPlayerManager.this.listener.onCustomAdCommand(MediaPlayerManager.this, command, param) : null;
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
						? MediaPlayerManager.this.listener.onCustomAdCommand(MediaPlayerManager.this, command, param) : null;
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
						MediaPlayerManager.this.listener.onAdReturnClick(MediaPlayerManager.this);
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
							MediaPlayerManager.this.listener.onPostrollAdEnd(MediaPlayerManager.this);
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
					MediaPlayerManager.this.listener.onAdFullScreenClick(MediaPlayerManager.this);
				}
			}

			@Override
			public void onExitFullScreenClick() {
				LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
						"OnExitFullScreenClick ");
				if (MediaPlayerManager.this.listener != null) {
					MediaPlayerManager.this.listener.onAdExitFullScreenClick(MediaPlayerManager.this);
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
							MediaPlayerManager.this.listener.onPostrollAdEnd(MediaPlayerManager.this);
						}
					} else if (MediaPlayerManager.this.listener != null) {
						MediaPlayerManager.this.listener.onAdSkipClick(MediaPlayerManager.this, isWarnerVideo);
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
							if (MediaPlayerManager.this.listener != null && MediaPlayerManager.this.listener.hasPostrollAdPreparedListener()) {
								MediaPlayerManager.this.listener.onPostrollAdPrepared(MediaPlayerManager.this, duration);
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
						MediaPlayerManager.this.listener.onPostrollAdEnd(MediaPlayerManager.this);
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
					MediaPlayerManager.this.listener.onCaptureImageSucceed(MediaPlayerManager.this, id, width, height, bitmap);
				}
			}

			@Override
			public void onCaptureFailed(int id, int errCode) {
				LogUtil.log("MediaPlayerManager.java", 0, 10, MediaPlayerManager.this.logTag,
						"onCaptureFailed , id: " + id + ", errCode: " + errCode);
				if (MediaPlayerManager.this.listener != null) {
					MediaPlayerManager.this.listener.onCaptureImageFailed(MediaPlayerManager.this, id, errCode);
				}
			}

			@Override
			public void onWarnerTipClick() {
				LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
						"OnWarnerTipClick");
				if (MediaPlayerManager.this.listener != null) {
					MediaPlayerManager.this.listener.onAdWarnerTipClick(MediaPlayerManager.this);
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
								MediaPlayerManager.this.listener.onPostrollAdClose(MediaPlayerManager.this);
							}
						}
					});
				}
			}

			@Override
			public void onAdDetailClick() {
				if (MediaPlayerManager.this.listener != null) {
					MediaPlayerManager.this.listener.onAdDetailClick(MediaPlayerManager.this);
				}
			}

			@Override
			public Object onCustomCommand(String command, Object param) {
				return MediaPlayerManager.this.listener != null
						? MediaPlayerManager.this.listener.onCustomAdCommand(MediaPlayerManager.this, command, param) : null;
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
						MediaPlayerManager.this.listener.onMidAdEnd(MediaPlayerManager.this);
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
						MediaPlayerManager.this.listener.onMidAdCountDownStart(MediaPlayerManager.this, countdown, duration);
					}
				} catch (Exception e) {
					LogUtil.logException(MediaPlayerManager.this.logTag, e);
				}
			}

			@Override
			public void onCountDown(long countdown) {
				if (MediaPlayerManager.this.listener != null && countdown > 0L) {
					MediaPlayerManager.this.listener.onMidAdCountDown(MediaPlayerManager.this, countdown);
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
								MediaPlayerManager.this.listener.onMidAdContinuePlaying(MediaPlayerManager.this);
							}
							if (MediaPlayerManager.this.listener != null) {
								MediaPlayerManager.this.listener.onMidAdStart(MediaPlayerManager.this, MediaPlayerManager.this.midAd.getAdDuration());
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
								MediaPlayerManager.this.listener.onMidAdStart(MediaPlayerManager.this, MediaPlayerManager.this.midAd.getAdDuration());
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
						MediaPlayerManager.this.listener.onMidAdEnd(MediaPlayerManager.this);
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
							MediaPlayerManager.this.listener.onMidAdEnd(MediaPlayerManager.this);
						}
						MediaPlayerManager.this.dispatchEvent(5304, 0, 0, "", null);
					} else if (MediaPlayerManager.this.listener != null) {
						MediaPlayerManager.this.listener.onAdSkipClick(MediaPlayerManager.this, isWarnerVideo);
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
						MediaPlayerManager.this.listener.onAdReturnClick(MediaPlayerManager.this);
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
					MediaPlayerManager.this.listener.onAdFullScreenClick(MediaPlayerManager.this);
				}
			}

			@Override
			public void onExitFullScreenClick() {
				LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
						"OnExitFullScreenClick ");
				if (MediaPlayerManager.this.listener != null) {
					MediaPlayerManager.this.listener.onAdExitFullScreenClick(MediaPlayerManager.this);
				}
			}

			@Override
			public void onWarnerTipClick() {
				LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
						"OnWarnerTipClick");
				if (MediaPlayerManager.this.listener != null) {
					MediaPlayerManager.this.listener.onAdWarnerTipClick(MediaPlayerManager.this);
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
					MediaPlayerManager.this.listener.onCaptureImageSucceed(MediaPlayerManager.this, id, width, height, bitmap);
				}
			}

			@Override
			public void onCaptureFailed(int id, int errCode) {
				LogUtil.log("MediaPlayerManager.java", 0, 10, MediaPlayerManager.this.logTag,
						"onCaptureFailed , id: " + id + ", errCode: " + errCode);
				if (MediaPlayerManager.this.listener != null) {
					MediaPlayerManager.this.listener.onCaptureImageFailed(MediaPlayerManager.this, id, errCode);
				}
			}

			@Override
			public void onAdDetailClick() {
				if (MediaPlayerManager.this.listener != null) {
					MediaPlayerManager.this.listener.onAdDetailClick(MediaPlayerManager.this);
				}
			}

			@Override
			public Object onCustomCommand(String command, Object param) {
				return MediaPlayerManager.this.listener != null
						? MediaPlayerManager.this.listener.onCustomAdCommand(MediaPlayerManager.this, command, param) : null;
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
						? MediaPlayerManager.this.listener.onCustomAdCommand(MediaPlayerManager.this, command, param) : null;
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
						? MediaPlayerManager.this.listener.onCustomAdCommand(MediaPlayerManager.this, command, param) : null;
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
								+ ((AdItem) MediaPlayerManager.this.adPlayUrlList.get(0)).getUrl());
						if (FactoryManager.getPlayManager() != null) {
							MediaPlayerManager.this.playId2 = FactoryManager.getPlayManager()
									.StartPlayByUrl(0, 3, 3, "", "", 0, false, TencentVideo.getStaGuid(), 0, 0,
									((AdItem) MediaPlayerManager.this.adPlayUrlList.get(0)).getUrl());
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
								? Integer.valueOf((String) MediaPlayerManager.this.lastPlayerVideoInfo.getExtraRequestParamsMap().get("mNextLoopVideoInfo"))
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
						? MediaPlayerManager.this.listener.onCustomAdCommand(MediaPlayerManager.this, command, param) : null;
			}
		};
		captureListener = new ImageCapture.Listener() {
			@Override
			public void onCaptureSucceed(int id, long time, int width, int height, Bitmap bitmap, int times) {
				LogUtil.log("MediaPlayerManager.java", 0, 40, MediaPlayerManager.this.logTag,
						"onCaptureSucceed , id: " + id + ", width: " + width + " height: " + height + ", times: " + times);
				if (MediaPlayerManager.this.listener != null) {
					MediaPlayerManager.this.listener.onCaptureImageSucceed(MediaPlayerManager.this, id, width, height, bitmap);
				}
			}

			@Override
			public void onCaptureFailed(int id, int errCode) {
				LogUtil.log("MediaPlayerManager.java", 0, 10, MediaPlayerManager.this.logTag,
						"onCaptureFailed , id: " + id + ", errCode: " + errCode);
				if (MediaPlayerManager.this.listener != null) {
					MediaPlayerManager.this.listener.onCaptureImageFailed(MediaPlayerManager.this, id, errCode);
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
				MediaPlayerManager.this.handleVideoFrame(frameData, width, height);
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
		this.bufferMonitor = new PlayerBufferMonitor();
		this.formatResolver = new PlayerCodeTable();
		// A null view is allowed. The view callback is registered only when a view is given.
		if (this.playerView != null) {
			this.playerView.setViewCallback(surfaceCallback);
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
			registerNetworkStateListener();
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
}
