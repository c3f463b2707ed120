package com.tencent.moka.mediaplayer.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.HandlerThread;

import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.moka.mediaplayer.api.MediaPlayerApi;
import com.tencent.moka.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.moka.mediaplayer.api.TVK_UserInfo;
import com.tencent.moka.mediaplayer.config.MediaPlayerConfig;
import com.tencent.moka.mediaplayer.live.LivePlayer;
import com.tencent.moka.mediaplayer.live.LivePlayerFactory;
import com.tencent.moka.mediaplayer.player.IPlayerBase;
import com.tencent.moka.mediaplayer.report.PlayReporter;
import com.tencent.moka.mediaplayer.stats.StatsReporter;
import com.tencent.moka.mediaplayer.util.Logger;
import com.tencent.moka.mediaplayer.videoad.AdPlayerFactory;
import com.tencent.moka.mediaplayer.videoad.IAdBase;
import com.tencent.moka.mediaplayer.videoad.MidAdBase;
import com.tencent.moka.mediaplayer.videoad.PostAdBase;
import com.tencent.moka.mediaplayer.view.VideoRenderer;
import com.tencent.moka.mediaplayer.vodcgi.VodCgiClient;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class MediaPlayerManager implements MediaPlayerApi {	
	private static int sInstanceCount = 0;
	private Context context;
	private IPlayerBase player;
	private volatile PlayerMgrState playerState = PlayerMgrState.STATE_IDLE;
	private VideoRenderer playerView;
	private PlayerQualityReport qualityReport;
	private ListenerManager listener;
	private PlayReporter reporter;
	private FormatResolver formatResolver;
	private StatsReporter statsReporter;
	
	// Log TAG
	private String logTag = "MediaPlayerMgr";
	private IAdBase mPreAd; // Video advertisement component
	private MidAdBase midAdBase; // Video advertisement component
	private PostAdBase adLoader2; // Video advertisement component
	private LivePlayer liveController = null; /* live controller instance */
	private ArrayList<Integer> mBufPosition;
	private HandlerThread handlerThread = null;
	private int retryCount = 0;

	// Ids returned when a play request is sent out
	private int mVedioId = -1; // Vod request id

	private int mAdVid = -1;
	private int mDownloadPlayDWID = -1; // Live request id

	private IPlayManager playManager = null;
	private CgiRequester playerCore = null;

	private TVK_PlayerVideoInfo playerVideoInfo = null;
	private TVK_UserInfo userInfo = null;
	private int errorCode = 0;
	private long savedPosition = 0; // The save start position parameters
	private long endPos = 0; // The save end position parameters
	private float playbackSpeed = -1;
	private String currentVid = "";
	private boolean autoPlayFlag = false;
	private boolean isInitialized = false;
	private long cgiStartTime = 0; // CGI start time point.

	private boolean isCanceled = false;
	private MediaPlayerApi.UserInfoProvider userInfoProvider; // User information

	private PlayerMgrState mgrState = PlayerMgrState.STATE_IDLE;
	private long lastPosition = 0; // Last play time point
	private VideoAdState adState = VideoAdState.AD_STATE_NONE; // Pre-ad state
	private VideoAdState postAdState = VideoAdState.AD_STATE_NONE;
	private VideoAdState midAdState = VideoAdState.AD_STATE_NONE;
	private VideoAdState midAdPlayState = VideoAdState.AD_STATE_NONE;
	private int adRetryCount = 0;
	private int adCgiCount = 0;
	private boolean isAutoPlay = false;// The flag of auto play
	private Object adExtra;
	private boolean adEnabled = false;
	private boolean isAacSwitch = false;
	private int playerType = 1;
	private String playUrl = null;
	private String[] backupUrls = null;
	private String captureImageUrl = null;
	private boolean isHevc = false;
	private boolean isAutoPlay2 = false;
	private boolean forceH264 = false;
	private int playerFlags = 0;
	private PlayerMgrState previousState; 	// Manager state saved when the surface is destroyed
	private IAdBase.AdListener2 preAdCallback;
	PositionInfo counters;

	/**
	 * PLAYING, CGIING, PREPARING and PREPARED count as active in the surface handlers; NONE and
	 * DONE do not.
	 */
	public enum VideoAdState {
		AD_STATE_NONE, AD_STATE_CGIING, AD_STATE_PREPARING, AD_STATE_PREPARED, 
		AD_STATE_PLAYING, AD_STATE_DONE
	}

	/**
	 * STATE_STOPPED_CAN_CONTINUE is set when the surface goes away and makes onSurfaceCreated
	 * resume through continueLastPlay.
	 */
	public enum PlayerMgrState {
		STATE_IDLE, STATE_CGIING, STATE_CGIED, STATE_PREPARING, STATE_PREPARED, 
		STATE_RUNNING, STATE_COMPLETE, STATE_ERROR, STATE_STOPPED_CAN_CONTINUE
	}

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
				// No request id is assigned on this path, so mVedioId keeps its previous value.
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
									(String) playerVideoInfo.getConfigMap().get("usecacheflag"))
									.intValue();
						}
					}
					// Added to the request params before startOnlineOrOfflinePlay reads them.
					playerVideoInfo.putRequestParam("play_sequence_id",
							playSequenceId);
					mVedioId = playManager.startOnlineOrOfflinePlay(
							context, streamId, playerVideoInfo.getCid(), playerVideoInfo.getVid(), currentVid, playerVideoInfo.getChargeFlag(),
							playerVideoInfo.getPlayMode(), usecacheflag, playerCore, playerVideoInfo.getRequestParams(), playerVideoInfo.getExtraMap());
					// An id of -1 is reported through notifyError, yet the method still runs the
					// play-count and request logs and returns true.
					if (mVedioId == -1) {
						Logger.log("MediaPlayerManager.java",
								0,
								10, logTag,
								"dealVideoRequest, mVodPlayDWID ==" + mVedioId);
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
								+ formatResolver.getTypeName(4, streamId) + " playDWID = "
						+ mVedioId);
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

				// Each call replaces mPreAd with a new instance; a null result leaves adState at
				// NONE.
				mPreAd = AdPlayerFactory.createPreAd(context, playerView, adExtra);
				if (mPreAd != null) {
					try {
						mPreAd.setListener(preAdCallback);
						// adState is set before setAdEnabled and loadAd, so an exception from
						// either leaves it at AD_STATE_CGIING; the exception is only logged.
						adState = VideoAdState.AD_STATE_CGIING;

						mPreAd.setAdEnabled(adEnabled);
						mPreAd.loadAd(playerVideoInfo, currentVid,
								userInfo);

						if (mPreAd != null) {
							qualityReport.setAdReportInfo(mPreAd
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
				if (mPreAd == null) {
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
				mPreAd.setUserInfo(userInfo);

				mPreAd.resume();
				// MidAd(pause goon)
			} else if (midAdPlaying) {
				if (midAdBase == null) {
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
				midAdBase.setUserInfo(userInfo);
				// Outside STATE_STOPPED_CAN_CONTINUE only the user info is refreshed; the mid-ad
				// is not started here.
				if (mgrState == PlayerMgrState.STATE_STOPPED_CAN_CONTINUE) {
					// start MidAd directly
					midAdBase.start();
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
				&& mPreAd != null) {
			if (mPreAd == null) {
				Logger.log("MediaPlayerManager.java", 0,
						10, logTag,
						"OnSurfaceDestory, pointer is null");
			} else {
				try {
					Logger.log("MediaPlayerManager.java", 0,
							40, logTag,
							"mPreAdState:" + adState + ", PreAd.getAdCurrentPosition():"
									+ mPreAd.getAdCurrentPosition());
					// The played duration is recorded only for a playing ad whose position is
					// above zero.
					if ((adState == VideoAdState.AD_STATE_PLAYING)
							&& (mPreAd.getAdCurrentPosition() > 0)) {
						qualityReport
								.setAdPlayedDuration((int) (mPreAd.getAdCurrentPosition()));
					}
					mPreAd.pause();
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
				&& midAdBase != null) {
			if (midAdBase == null) {
				Logger.log("MediaPlayerManager.java", 0,
						10, logTag,
						"OnSurfaceDestory, midAdBase pointer is null");
			} else {
				try {
					midAdBase.pause();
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
}
