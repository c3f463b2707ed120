package com.tencent.moka.mediaplayer.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.moka.mediaplayer.api.MediaPlayerApi;
import com.tencent.moka.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.moka.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.moka.mediaplayer.config.MediaPlayerConfig;
import com.tencent.moka.mediaplayer.player.IPlayerBase;
import com.tencent.moka.mediaplayer.player.PlayerFactory;
import com.tencent.moka.mediaplayer.report.LivePlayerQualityReport;
import com.tencent.moka.mediaplayer.util.ErrorCodes;
import com.tencent.moka.mediaplayer.util.Logger;
import com.tencent.moka.mediaplayer.util.NumberParser;
import com.tencent.moka.mediaplayer.videoad.PreAdPlayer;
import com.tencent.moka.mediaplayer.view.VideoRenderer;
import com.tencent.moka.mediaplayer.vodcgi.VideoInfo;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class MediaPlayerManager implements MediaPlayerApi {
    private String logTag = "MediaPlayerMgr";

    private Context context;

    /**
     * Android其他线程返回的消息放到由主线程负责处理的队列以等待主线程处理
     */
    private PlayerHandler handler;

    /**
     * player
     */
    private IPlayerBase player;

    private VideoRenderer playerView;

    private ListenerManager listener;

    /**
     * player format
     */
    private PlayerCodeTable formatResolver;

    /**
     * qq video streaming http proxy sdk
     */
    private int playId2 = -1;// 播放id
    private IPlayManager playManager = null;

    /**
     * media information
     */
    private TVK_PlayerVideoInfo playerVideoInfo = null;// 播控信息
    private VideoInfo videoInfo;// CGI返回的原始视频信息

    private int errorCode = 0;

    private long savedPosition = 0;// 起播点
    private long endPos = 0;// 结束点
    private float playbackSpeed = -1;// 播放速度

    /**
     * player action
     */
    private String currentVid = "";// 当前视频ID
    private volatile boolean isOpening = false;

    public enum PlayerMgrState {
        STATE_IDLE /* 空 */, STATE_CGIING /* 开始获取播放URL */, STATE_CGIED /* 获取播放URL结束 */, STATE_PREPARING /* 开始解析播放URL */, STATE_PREPARED /* 解析播放URL结束 */, STATE_RUNNING /* 开始播放 */, STATE_COMPLETE /* 普通播完 */, STATE_ERROR /* 播放出错 */, STATE_STOPPED_CAN_CONTINUE /* 背景过来，可以恢复播放 */
    }

    private PlayerMgrState mgrState = PlayerMgrState.STATE_IDLE;// 播控状态

    private VideoAdState adState = VideoAdState.AD_STATE_NONE;// 广告视频状态

    private boolean isLocalOpen = false;
    private int cgiRetryCount = 0;
    private int cgiErrorCount = 0;

    /**
     * skip
     */
    private boolean hasSkipStart = false;

    /**
     * pre ad
     */
    private PreAdPlayer adController;
    private boolean adEnabled = false;

    /**
     * others
     */
    private PlayerQualityReport qualityReport;
    private LivePlayerQualityReport reporter;

    private float volume = 1.0f;
    private int playerType = 1;

    private String playUrl = null;// 播放URL
    private String[] backupUrls = null;// 备播放URL
    private String captureImageUrl = null;// 截图URL
    private TVK_NetVideoInfo netVideoInfo = null;
    private Map<String, String> extraParams = null;
    private int definition = -1;
    private String lastErrorCode = "";
    private IPlayerBase.DecryptIoCallback decryptIoCallback;

    class PositionInfo {
        int start;
        int end;
        int duration;
    }

    PositionInfo counters;

    public enum VideoAdState {
        AD_STATE_NONE /* 无广告 */, AD_STATE_CGIING /* 开始获取广告URL */, AD_STATE_PREPARING /* 开始解析广告URL */, AD_STATE_PREPARED /* 解析广告URL结束 */, AD_STATE_PLAYING /* 开始播放广告 */, AD_STATE_DONE /* 广告播完或出错 */
    }

    public class InternException extends RuntimeException {
        private int errorCode = 0;
        private String errorMessage;

        public InternException(int errorCode, String errorMessage) {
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

    /**
     * 根据不同的播放器类型来初始化播放器
     */
    private void createPlayer(int playerType) {
        this.playerType = playerType;
        if (listener != null) {
            if (1 == this.playerType) {
                listener.onEvent(MediaPlayerManager.this, 31, Integer.valueOf(1));
            } else {
                listener.onEvent(MediaPlayerManager.this, 31, Integer.valueOf(2));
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

        player.setDecryptIoCallback(decryptIoCallback);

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

        if (definition == 10 || definition == 11) {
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
                        listener.onEvent(MediaPlayerManager.this, 42, null);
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
                listener.onError(MediaPlayerManager.this, what, errorWhat, extra, message, obj);
            reportModel = what;
        } else {
            reportModel = ErrorCodes.convertModel(model, is_local_video, is_live_video);
            Logger.log("MediaPlayerManager.java", 0, 40, logTag, "callOnErrorCB,model:" + reportModel + ",what = " + errorWhat);
            if (listener != null)
                listener.onError(MediaPlayerManager.this, reportModel, errorWhat, extra, message, obj);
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
}
