package com.tencent.moka.mediaplayer.logic;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.moka.mediaplayer.api.MediaPlayerApi;
import com.tencent.moka.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.moka.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.moka.mediaplayer.config.MediaPlayerConfig;
import com.tencent.moka.mediaplayer.config.TencentVideo;
import com.tencent.moka.mediaplayer.frame.FrameSource;
import com.tencent.moka.mediaplayer.player.IPlayerBase;
import com.tencent.moka.mediaplayer.report.LivePlayerQualityReport;
import com.tencent.moka.mediaplayer.utils.ExecutorHolder;
import com.tencent.moka.mediaplayer.utils.Logger;
import com.tencent.moka.mediaplayer.utils.NetworkUtil;
import com.tencent.moka.mediaplayer.utils.NumberParser;
import com.tencent.moka.mediaplayer.videoad.AdHelper;
import com.tencent.moka.mediaplayer.videoad.AdLoader;
import com.tencent.moka.mediaplayer.videoad.PreAdPlayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

@SuppressLint("HandlerLeak")
public class MediaPlayerManager implements MediaPlayerApi {
    private Context context; //程序上下文
    private ListenerManager listener; //播放监听管理类
    private String logTag = "MediaPlayerMgr";

    private IPlayerBase player; //播放器
    private int playId2 = -1; //dw playId
    private IPlayManager playManager = null; //dw 对象
    private TVK_PlayerVideoInfo playerVideoInfo = null; //vod 或live信息
    private int errorCode = 0;
    private PlayerQualityReport qualityReport; //点播质量上报
    private LivePlayerQualityReport reporter;
    private FrameSource statsReporter;
    private long savedPosition = 0;
    private PreAdPlayer adController; //广告
    private AdHelper adController2; //广告管理类
    private String currentVid = "";

    private boolean isInitialized = false;
    private volatile PlayerMgrState playerState = PlayerMgrState.STATE_IDLE;
    private IPlayerBase.PlayerState playerState2 = IPlayerBase.PlayerState.IDLE;
    private volatile boolean isOpening = false;
    private long lastPosition = 0l;
    private PlayerMgrState mgrState = PlayerMgrState.STATE_IDLE; //当前播放器manager自身的状态
    private VideoAdState adState = VideoAdState.AD_STATE_NONE, postAdState = VideoAdState.AD_STATE_NONE, adCgiState = VideoAdState.AD_STATE_NONE;
    private boolean isLocalOpen = false;
    private int playerType = 1; //播放器 类型
    private String playUrl = null; //播放URL
    private String[] backupUrls = null;
    private ArrayList<Integer> bufferedPositions; //缓存的播放器类型
    private long bufferPosition = 0; //start buffered time
    private boolean isCacheEnabled = false;
    private AdLoader adLoader2; //广告管理类
    private TVK_NetVideoInfo netVideoInfo = null; //current video info
    private String lastErrorCode = "";
    private LinkedList<Integer> errorCodes = new LinkedList<>();

    /**拉流播放器自身的状态*/
    public enum PlayerMgrState {
        //按时间的先后顺序排列
        STATE_IDLE,
        /**
         * playRetry compares ordinals so that playerState only moves forward. Keep these constants
         * in time order.
         */
        STATE_CGIING,
        STATE_CGIED,
        STATE_PREPARING,
        STATE_PREPARED,
        STATE_RUNNING,
        STATE_COMPLETE,
        STATE_ERROR,
        STATE_STOPPED_CAN_CONTINUE
    }

    /**广告状态*/
    public enum VideoAdState {
        /**
         * The self-player error path treats any state other than NONE or DONE as an ad in
         * progress.
         */
        AD_STATE_NONE,
        AD_STATE_CGIING,
        AD_STATE_PREPARING,
        AD_STATE_PREPARED,
        AD_STATE_PLAYING,
        AD_STATE_DONE,
    }

    /**功能：网络监听的广播类
     * */
    static class NetworkChangeReceiver extends BroadcastReceiver {
        /**
         * A weak reference, so the receiver does not keep the manager alive; once the manager is
         * collected, broadcasts are ignored.
         */
        private WeakReference<MediaPlayerManager> managerRef;

        public NetworkChangeReceiver(MediaPlayerManager manager) {
            managerRef = new WeakReference<MediaPlayerManager>(manager);
        }

        @Override
        public void onReceive(final Context context, Intent intent) {

            // update network type
            ExecutorHolder.executor.execute(new Runnable() {
                @Override
                public void run() {
                    // The network type is refreshed on the executor and its failures are ignored,
                    // so refreshNetworkState still runs.
                    try {
                        NetworkUtil.updateNetworkType(context);
                    } catch (Exception e) {
                        // ignore
                    }
                    Logger.log("MediaPlayerManager.java", 0, 40, "mediaplayermgr", "Network type change.");
                    NetworkUtil.refreshNetworkState(context);
                }
            });

            // onNetworkSwitch runs right away on the receiver thread; the executor task may not
            // have updated the network type yet.
            MediaPlayerManager manager = managerRef.get();
            if (manager == null) {
                return;
            }
            manager.onNetworkSwitch(context);
        }
    }

    class PositionInfo {
        int duration;
        int start;
        int end;
    }

    PositionInfo counters;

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
        notifyEvent(113, 0, 0, "", mapParams);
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
                    notifyEvent(510, 0, 0, "", null);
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

}
