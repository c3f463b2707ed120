package com.tencent.moka.mediaplayer.logic;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.text.TextUtils;
import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.moka.mediaplayer.api.MediaPlayerApi;
import com.tencent.moka.mediaplayer.api.PlayerCallbacks;
import com.tencent.moka.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.moka.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.moka.mediaplayer.config.MediaPlayerConfig;
import com.tencent.moka.mediaplayer.config.TencentVideo;
import com.tencent.moka.mediaplayer.live.LiveProgInfo;
import com.tencent.moka.mediaplayer.player.IPlayerBase;
import com.tencent.moka.mediaplayer.proxy.CacheManager;
import com.tencent.moka.mediaplayer.report.LivePlayerQualityReport;
import com.tencent.moka.mediaplayer.report.ReportConfig;
import com.tencent.moka.mediaplayer.util.ExecutorHolder;
import com.tencent.moka.mediaplayer.util.Logger;
import com.tencent.moka.mediaplayer.util.NetworkUtil;
import com.tencent.moka.mediaplayer.util.NumberParser;
import com.tencent.moka.mediaplayer.vodcgi.VideoInfo;

import java.lang.ref.WeakReference;

@SuppressLint("HandlerLeak")
public class MediaPlayerManager implements MediaPlayerApi {

    private String logTag = "MediaPlayerMgr";

    private Context context = null;
    private ListenerManager listener = null;
    private HandlerThread handlerThread = null;
    private IPlayManager playManager = null;
    private CgiRequester playerCore = null;
    private PlayerQualityReport qualityReport = null;
    private LivePlayerQualityReport reporter = null;
    private PlayerCallbacks.PlayerCallback playerOptions = null;
    private TVK_PlayerVideoInfo playerVideoInfo = null;
    private PlayerCodeTable formatResolver = null;
    private int errorCode = 0;
    private int playId2 = -1;
    private long savedPosition = 0;
    private long endPos = 0;
    private boolean autoPlayFlag = false;

    MediaPlayerManager.PositionInfo counters;

    private PlayerMgrState mgrState = PlayerMgrState.STATE_IDLE;

    private boolean hasMidAd = false;

    private String playUrl = null;
    private String[] backupUrls = null;

    private IPlayerBase player = null;

    private TVK_NetVideoInfo netVideoInfo = null;

    private long lastPlayStartTime = 0;
    private PlaybackTimeStats bufferMonitor = null;

    private String lastErrorCode = "";

    private MediaPlayerApi.UrlProcessor urlProcessor;
    private String captureImageUrl = null;

    private String definitionNames[] = null;

    /**
     * super() is called without a message, so getMessage() returns null. Use getErrorMessage().
     */
    public class InternException extends RuntimeException {
        private String errorMessage; // 自定义异常信息
        private int errorCode = 0;

        public InternException(int errorCode, String errorMessage) {
            super();

            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getErrorMessage() {
            return errorMessage;
        }
    }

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

    /**
     * A weak reference lets the manager be collected while this receiver is still registered. A
     * cleared reference skips only the switch handling.
     */
    static class NetworkChangeReceiver extends BroadcastReceiver {

        private WeakReference<MediaPlayerManager> managerRef;

        public NetworkChangeReceiver(MediaPlayerManager pMgr) {
            this.managerRef = new WeakReference<>(pMgr);
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            ExecutorHolder.executor.execute(new Runnable() {
                @Override
                public void run() {
                    // 检测网络类型是Wifi还2G、3G
                    try {
                        // Failures in type detection are swallowed so the change is still logged
                        // and notified.
                        NetworkUtil.updateNetworkType(context);
                    } catch (Exception e) {
                    }
                    Logger.log("MediaPlayerManager.java", 0, 40, "mediaplayermgr", "Network type change.");
                    NetworkUtil.notifyNetworkChanged(context);
                }
            });
            // onNetworkSwitch runs at once on the receiving thread, not after the executor task.
            // It may therefore see the network type from before updateNetworkType ran.
            MediaPlayerManager facade = managerRef.get();
            if (facade != null) {
                facade.onNetworkSwitch(context);
            }
        }
    }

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
}
