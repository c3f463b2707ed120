package com.tencent.moka.mediaplayer.logic;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ViewGroup;
import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.moka.mediaplayer.api.MediaPlayerApi;
import com.tencent.moka.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.moka.mediaplayer.api.TVK_UserInfo;
import com.tencent.moka.mediaplayer.config.MediaPlayerConfig;
import com.tencent.moka.mediaplayer.live.LiveProgInfo;
import com.tencent.moka.mediaplayer.player.IPlayerBase;
import com.tencent.moka.mediaplayer.plugin.AdPlugin;
import com.tencent.moka.mediaplayer.plugin.LogoPlugin;
import com.tencent.moka.mediaplayer.plugin.PlayerEventListener;
import com.tencent.moka.mediaplayer.plugin.PluginManager;
import com.tencent.moka.mediaplayer.utils.ExecutorHolder;
import com.tencent.moka.mediaplayer.utils.Logger;
import com.tencent.moka.mediaplayer.utils.NetworkUtil;
import com.tencent.moka.mediaplayer.view.VideoRenderer;
import com.tencent.moka.mediaplayer.vodcgi.VideoInfo;

import java.lang.ref.WeakReference;
import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class MediaPlayerManager implements MediaPlayerApi {

	private VideoInfo simpleVideoInfo;
	private VideoInfo liveVideoInfo;
	private LiveProgInfo simpleLiveInfo;
	private MediaPlayerApi.UrlProcessor urlProcessor;
	private IPlayerBase player;
	private String logTag = "MediaPlayerMgr";

	private int playId = -1;
	private IPlayManager playManager = null;
	private TVK_PlayerVideoInfo playerVideoInfo = null;
	private TVK_UserInfo userInfo = null;
	private int errorCode = 0;
	private long savedPosition = 0L;
	private long endPos = 0L;
	private String currentVid = "";
	private PlayerMgrState mgrState = PlayerMgrState.STATE_IDLE;
	private VideoAdState adState = VideoAdState.AD_STATE_NONE;
	private boolean isPreparedDownload = false;
	private String playUrl = null;
	private String[] backupUrls = null;
	private String captureImageUrl = null;
	private PlayerEventListener logoPlugin = null;
	private PlayerEventListener adPlugin = null;
	private Context context;
	private VideoRenderer playerView;
	private ListenerDispatcher listener;
	private FormatResolver formatResolver;
	private PlayerQualityReport qualityReport;
	PositionInfo positionInfo;
	private PluginManager pluginManager;

	public static enum PlayerMgrState {
		STATE_IDLE, STATE_CGIING, STATE_CGIED, STATE_PREPARING, STATE_PREPARED, STATE_RUNNING, STATE_COMPLETE, STATE_ERROR, STATE_STOPPED_CAN_CONTINUE,
	}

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

	/**
	 * The class is static and holds the manager weakly, so a registered receiver does not keep the
	 * manager alive.
	 */
	static class NetworkChangeReceiver extends BroadcastReceiver {
		private WeakReference<MediaPlayerManager> mMgrRef = null;

		public NetworkChangeReceiver(MediaPlayerManager mgr) {
			mMgrRef = new WeakReference<MediaPlayerManager>(mgr);
		}

		@Override
		public void onReceive(final Context context, Intent intent) {
			// The network refresh runs on the executor, so onNetworkSwitch below may run before it
			// has finished.
			ExecutorHolder.executor.execute(new Runnable() {
				@Override
				public void run() {
					// A failed refresh is ignored so that onNetworkTypeChanged still runs.
					try {
						NetworkUtil.refreshNetworkState(context);
					} catch (Exception e) {

					}

					Logger.log("MediaPlayerManager.java", 0, 40, "mediaplayermgr", "Network type change.");
					NetworkUtil.onNetworkTypeChanged(context);
				}
			});
			MediaPlayerManager mgr = mMgrRef.get();
			if (mgr != null) {
				mgr.onNetworkSwitch(context);
			}
		}
	}

	/**
	 * This is an inner class, so each instance belongs to one manager.
	 */
	public class InternException extends RuntimeException {
		private int errorCode = 0;
		private String errorMessage = null;

		public InternException(int errCode, String errMsg) {
			super();
			this.errorCode = errCode;
			this.errorMessage = errMsg;
		}

		public int getErrorCode() {
			return errorCode;
		}

		public String getErrorMessage() {
			return errorMessage;
		}
	}

	class PositionInfo {
		int start;
		int end;
		int duration;
	}

}
