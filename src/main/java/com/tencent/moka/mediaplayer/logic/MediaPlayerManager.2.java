package com.tencent.moka.mediaplayer.logic;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.moka.mediaplayer.api.IMediaPlayerMgr2;
import com.tencent.moka.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.moka.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.moka.mediaplayer.config.MediaPlayerConfig;
import com.tencent.moka.mediaplayer.config.TencentVideo;
import com.tencent.moka.mediaplayer.frame.FrameSource;
import com.tencent.moka.mediaplayer.player.IPlayerBase;
import com.tencent.moka.mediaplayer.utils.ExecutorHolder;
import com.tencent.moka.mediaplayer.utils.Logger;
import com.tencent.moka.mediaplayer.utils.NetworkUtil;
import com.tencent.moka.mediaplayer.utils.NumberParser;
import com.tencent.moka.mediaplayer.videoad.AdCallback;
import com.tencent.moka.mediaplayer.videoad.AdItem;
import com.tencent.moka.mediaplayer.videoad.AdLoader;
import com.tencent.moka.mediaplayer.videoad.PreAdPlayer;
import com.tencent.moka.mediaplayer.vodcgi.VideoInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

@SuppressLint("HandlerLeak")
public class MediaPlayerManager implements IMediaPlayerMgr2{
	
	static class NetworkChangeReceiver extends BroadcastReceiver {

		/**
		 * Weak reference so the registered receiver does not keep the manager alive.
		 */
		private WeakReference<MediaPlayerManager> mgrRef;

		public NetworkChangeReceiver(MediaPlayerManager mgr) {

			mgrRef = new WeakReference<MediaPlayerManager>(mgr);
		}

		@Override
		public void onReceive(final Context context, Intent intent) {

			// The network refresh runs on the executor, so onNetworkSwitch below can run before it
			// and may see the previous network state.
			ExecutorHolder.executor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						// Failures are swallowed so checkNetworkType still runs.
						NetworkUtil.refreshNetworkState(context);
					} catch (Exception e) {
					}

					Logger.log("MediaPlayerManager.java", 0, 40, "mediaplayermgr",
							"Network type change.");
					NetworkUtil.checkNetworkType(context);
				}
			});

			MediaPlayerManager mgr = mgrRef.get();
			if (mgr != null) {
				mgr.onNetworkSwitch(context);
			}
		}

	}

	private Context context;
	private String currentVid = "";

	private int playId2 = -1;
	private int playerType = 1;
	private IPlayManager playManager = null;
	private CgiRequester playerCore = null;

	private TVK_PlayerVideoInfo playerVideoInfo = null;
	private TVK_PlayerVideoInfo lastPlayerVideoInfo = null;
	private long savedPosition = 0;
	private FrameSource statsReporter;

	private boolean isInitialized = false;

	private volatile PlayerMgrState playerState = PlayerMgrState.STATE_IDLE;
	private IPlayerBase.PlayerState playerState2 = IPlayerBase.PlayerState.IDLE;

	private volatile boolean isOpening = false;
	private PlayerMgrState mgrState = PlayerMgrState.STATE_IDLE;
	
	private VideoAdState adState = VideoAdState.AD_STATE_NONE;
	private VideoAdState bufferAdState = VideoAdState.AD_STATE_NONE;
	private List<AdItem> adItemList = null;
	private int adDuration = 0;
	private int adCgiCount = 0;
	private int playRate = 1;
	private HandlerThread handlerThread = null;
	private PlayerHandler handler;
	private Timer timer;
	MediaPlayerManager.PositionInfo counters;
	private String logTag = "MediaPlayerMgr";
	private int retryCount = 0;
	private AdLoader adLoader2;
	private AdCallback adCallback;
	private PreAdPlayer adController;
	private PlayerListener listener;
	private PlayerQualityReport qualityReport;
	private static int sInstanceCount = 0;
	private IPlayerBase player;

	private String playUrl = null;

	private HashMap<String, VideoInfo> videoInfoCache;

	private int bufferRetryCount = 0;

	private TVK_NetVideoInfo netVideoInfo = null;
	private String lastErrorCode = "";

	class PositionInfo {

		int start;
		int end;
		int duration;

	}

	public enum VideoAdState {
		AD_STATE_NONE, AD_STATE_CGIING, AD_STATE_PREPARING, AD_STATE_PREPARED, AD_STATE_PLAYING, AD_STATE_DONE
	}

	
	/**
	 * Declaration order matters: onPlayError compares ordinals so that playerState keeps the
	 * furthest state reached, so inserting or reordering constants changes which state is restored
	 * after a switch.
	 */
	public enum PlayerMgrState {
		STATE_IDLE, STATE_CGIING, STATE_CGIED,
		STATE_PREPARING, STATE_PREPARED, STATE_RUNNING,
		STATE_COMPLETE,STATE_ERROR, STATE_STOPPED_CAN_CONTINUE
	}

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
							playidx = Integer.valueOf((String) lastPlayerVideoInfo.getExtraRequestParams().get("usecacheflag"));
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

	private long advStartTime = 0L;

}
