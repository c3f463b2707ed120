package com.tencent.moka.mediaplayer.logic;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.ViewGroup;
import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.moka.mediaplayer.api.IMediaPlayerManager;
import com.tencent.moka.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.moka.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.moka.mediaplayer.api.TVK_UserInfo;
import com.tencent.moka.mediaplayer.config.MediaPlayerConfig;
import com.tencent.moka.mediaplayer.live.LiveProgInfo;
import com.tencent.moka.mediaplayer.plugin.LogoPlugin;
import com.tencent.moka.mediaplayer.plugin.PlayerEventListener;
import com.tencent.moka.mediaplayer.plugin.PluginManager;
import com.tencent.moka.mediaplayer.report.LivePlayerQualityReport;
import com.tencent.moka.mediaplayer.util.Logger;
import com.tencent.moka.mediaplayer.util.NetworkUtil;
import com.tencent.moka.mediaplayer.util.NumberParser;
import com.tencent.moka.mediaplayer.util.ThreadExecutor;
import com.tencent.moka.mediaplayer.videoad.AdCallBack;
import com.tencent.moka.mediaplayer.videoad.VideoAdController;
import com.tencent.moka.mediaplayer.videoad.VideoAdLoader;
import com.tencent.moka.mediaplayer.view.IVideoViewBase;
import com.tencent.moka.mediaplayer.vodcgi.VideoInfo;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;

@SuppressLint("HandlerLeak")
public class MediaPlayerManager implements IMediaPlayerManager {

    /* 播放器状态 */
    public enum PlayerMgrState {
        STATE_IDLE, // 初始态
        STATE_CGIING, // 正在获取CGI信息
        STATE_CGIED, // CGI信息获取完毕，准备调用播放接口
        STATE_PREPARING, // 准备视频文件
        STATE_PREPARED, // 视频文件准备完毕
        STATE_RUNNING, // 播放态，非暂停
        STATE_COMPLETE, // 播放结束
        STATE_ERROR, // 有错误
        STATE_STOPPED_CAN_CONTINUE // pause动作，可以继续播放
    }

    /* 广告状态 */
    public enum VideoAdState {
        AD_STATE_NONE, // 初始态，没有前贴片
        AD_STATE_CGIING, // CGI中
        AD_STATE_PREPARING, // 正在准备前贴片
        AD_STATE_PREPARED, // 前贴片准备完毕
        AD_STATE_PLAYING, // 正在播放前贴片
        AD_STATE_DONE // done
    }

    private static int sInstanceCount = 0;

    private String logTag = "MediaPlayerMgr";
    private Context context;
    private VideoInfo vodInfo;
    private LiveProgInfo liveProgInfo;
    private long cgistart;

    private VideoAdController adController;
    private VideoAdLoader adLoader2;
    private AdCallBack adCallBack;
    private Timer timer;
    private PlayHandler handler;
    private HandlerThread handlerThread = null;

    private int retryCount = 0;
    private int playId = -1;
    private int playId2 = -1;
    private IPlayManager playManager = null; // 视频播放管理对象
    private CgiRequester playerCore = null;
    private TVK_PlayerVideoInfo playerVideoInfo = null;
    private TVK_PlayerVideoInfo lastPlayerVideoInfo = null;
    private TVK_UserInfo userInfo = null; // 用户信息
    private int errorCode = 0;
    private long savedPosition = 0;
    private boolean autoPlayFlag = false;
    private boolean isCanceled = false;
    private boolean hasReportedFirstFrame = false;

    private volatile PlayerMgrState playerState = PlayerMgrState.STATE_IDLE; // 播放器状态
    private long lastActionTime = 0;
    private PlayerMgrState mgrState = PlayerMgrState.STATE_IDLE;
    private VideoAdState adState = VideoAdState.AD_STATE_NONE; // 前贴片广告状态
    private IVideoViewBase videoView; // 视频视图
    private PlayerEventListenerList listener; // 播放器监听类
    private PlayerCodeTable formatResolver; // 播放错误码转换
    private PlayerQualityReport qualityReport; // 播放器质量上报
    private LivePlayerQualityReport reporter; // 直播质量上报
    private int adErrorCount = 0;
    private int adCgiCount = 0;
    private long bufferPosition = 0;
    private boolean isCacheEnabled = false;
    private TVK_NetVideoInfo netVideoInfo = null;
    private String lastErrorCode = "";
    private PlayerEventListener logoPlugin = null;
    MPositionInfo counters;
    private PluginManager pluginManager;

    class MPositionInfo {
        int start;
        int end;
        int duration;
    }

    static class NetworkChangeReceiver extends BroadcastReceiver {
        private WeakReference<MediaPlayerManager> playerRef;

        public NetworkChangeReceiver(MediaPlayerManager player) {
            playerRef = new WeakReference<MediaPlayerManager>(player);
        }

        @Override
        public void onReceive(final Context context, Intent intent) {

            ThreadExecutor.executor.execute(new Runnable() {

                @Override
                public void run() {
                    // Refresh failures are swallowed so that notifyNetworkChange still runs.
                    try {
                        NetworkUtil.refreshNetworkState(context);
                    } catch (Exception ex) {
                    }
                    Logger.printTag("MediaPlayerManager.java", 0, 40, "mediaplayermgr",
                            "Network type change.");
                    NetworkUtil.notifyNetworkChange(context);
                }
            });

            // The manager is held weakly so a registered receiver does not keep it alive. The
            // network refresh is only queued, so onNetworkSwitch runs on the receiving thread
            // without waiting for it.
            MediaPlayerManager player = playerRef.get();
            if (player != null) {
                player.onNetworkSwitch(context);
            }
        }
    }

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
                        "", (ViewGroup) videoView);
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

        if (null != videoView) {
            reporter.setNetFlag((videoView.getCurrentRenderType() == 1) ? 1 : 0);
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
}
