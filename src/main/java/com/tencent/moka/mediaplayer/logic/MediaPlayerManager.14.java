package com.tencent.moka.mediaplayer.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.moka.mediaplayer.api.MediaPlayerApi;
import com.tencent.moka.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.moka.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.moka.mediaplayer.api.TVK_UserInfo;
import com.tencent.moka.mediaplayer.config.MediaPlayerConfig;
import com.tencent.moka.mediaplayer.frame.FrameSource;
import com.tencent.moka.mediaplayer.player.IPlayerBase;
import com.tencent.moka.mediaplayer.report.PlayReporter;
import com.tencent.moka.mediaplayer.util.Logger;
import com.tencent.moka.mediaplayer.util.NumberParser;
import com.tencent.moka.mediaplayer.videoad.AdHelper;
import com.tencent.moka.mediaplayer.videoad.AdLoader;
import com.tencent.moka.mediaplayer.view.VideoRenderer;
import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class MediaPlayerManager implements MediaPlayerApi {
	private static int			sInstanceCount						= 0;

	/**Listener*/
	private ListenerManager listener;
	/**Stats Reporter*/
	private FrameSource	statsReporter;


	// Player
	private IPlayerBase	player;
	private AdLoader	adLoader2;
	private AdHelper	adController2;

	private String logTag = "MediaPlayerMgr";
	private int playID = -1;
	private IPlayManager playManager = null;
	private PlayController playController = null;
	private TVK_PlayerVideoInfo playerVideoInfo = null;
	private TVK_PlayerVideoInfo backupVideoInfo = null;
	private TVK_UserInfo userInfo = null;
	private int errorCode = 0;
	private long startPosition = 0L;
	private String currentVid = "";
	private boolean autoPlayFlag = false;
	private boolean isInitialized = false;
	private boolean isCanceled = false;
	private boolean isStopping = false;
	private volatile PlayerMgrState playerState = PlayerMgrState.STATE_IDLE;
	private IPlayerBase.PlayerState playerState2 = IPlayerBase.PlayerState.IDLE;
	private long bufferStartTime = 0L;
	private PlayerMgrState mgrState = PlayerMgrState.STATE_IDLE;
	private VideoAdState adState = VideoAdState.AD_STATE_NONE;
	private VideoAdState postAdState = VideoAdState.AD_STATE_NONE;
	private VideoAdState midAdState = VideoAdState.AD_STATE_NONE;
	private VideoAdState midAdPlayState = VideoAdState.AD_STATE_NONE;
	private VideoAdState adControllerState = VideoAdState.AD_STATE_NONE;
	private boolean hasMidAd = false;
	private boolean continueFlag = false;
	private int adPosition = 0;
	private int adCgiCount = 0;
	private boolean isAutoPlay = false;
	private int playerType = 1;
	private String playUrl = null;
	private int cachedSeekTarget = -1;
	private boolean isCacheEnabled = false;
	private int videoHeight = -1;
	private int videoWidth = -1;
	private String playerInfo = "";
	private TVK_NetVideoInfo netVideoInfo = null;
	private Context context;
	private VideoRenderer playerView;
	private PlayerQualityReport qualityReport;
	private PlayReporter reporter;
	PositionInfo positionInfo;

	/**Player State*/
	public enum PlayerMgrState {
		/**
		 * handleComplete compares ordinals of these states, so the declaration order is
		 * significant and new states must be inserted where their progression fits.
		 */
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

	/**Ad State*/
	public enum VideoAdState {
		AD_STATE_NONE,
		AD_STATE_CGIING,
		AD_STATE_PREPARING,
		AD_STATE_PREPARED,
		AD_STATE_PLAYING,
		AD_STATE_DONE
	}

	private MediaPlayerManager.PlayerHandler	handler;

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
					listener.notifyInfo(this, 41, currentVid);
					listener.notifyInfo(this, 22, null);
				}
			}

			if (isInitialized) {
				if (listener != null) {
					listener.notifyInfo(this, 47, currentVid);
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
					reporter.markPrepared();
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

					reporter.reportEvent(0,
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
				reporter.markPrepared();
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

				reporter.reportEvent(0,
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
					listener.notifyPrepared(MediaPlayerManager.this);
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
					reporter.onPlayComplete();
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
						if (listener != null && listener.hasPostAdListener()) {
							listener.notifyPostAdStart(this, adLoader2.getAdDuration());
							dispatchEvent(
									510,
									0,
									0, "", null);
						}
					} else {
						postAdState = VideoAdState.AD_STATE_PREPARING;
						if (listener != null) {
							listener.notifyPostAdLoading(this);
						}
						adLoader2.loadAd();
					}

				} catch (Throwable e) {
					Logger.printException(logTag, e);
					resetPlayer();
					if (listener != null) {
						listener.notifyCompletion(this);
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
							if (!listener.notifyPermissionTimeout(this)) {
								Logger.printLog("MediaPlayerManager.java", 0, 40, logTag, "In Play limited!mOnPermissionTimeoutListener is null!", playID);
								listener.notifyCompletion(this);

							}
						}
					} else if (((8 == vip) || (limitplaytime > 0))
							&& playerVideoInfo != null
							&& (playerVideoInfo.getPlayType() == 2 || playerVideoInfo.getPlayType() == 3)) {
						if (listener != null) {
							isCacheEnabled = false;
							resetPlayer();
							if (!listener.notifyPermissionTimeout(this)) {
								Logger.printLog("MediaPlayerManager.java", 0, 40, logTag, "In Play limited!mOnPermissionTimeoutListener is null!", playID);
								listener.notifyCompletion(this);

							}
						}
					} else {
						resetPlayer();
						if (listener != null) {
							listener.notifyCompletion(this);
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
		listener.notifyAbLoopChanged(this);
	}

	private void handleOneLoopComplete(){
		if (mgrState == PlayerMgrState.STATE_IDLE
				|| mgrState == PlayerMgrState.STATE_STOPPED_CAN_CONTINUE
				|| mgrState == PlayerMgrState.STATE_COMPLETE) {
			Logger.printLog("MediaPlayerManager.java", 0, 10, logTag, "handleOneLoopComplete, state error: " + mgrState);

			return;
		}

		if (listener != null) {
			listener.notifyInfo(this, 50, null);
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
			listener.notifyInfo(this, 51, null);
		}
	}

}
