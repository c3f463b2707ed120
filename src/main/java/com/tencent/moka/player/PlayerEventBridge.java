/*
 * Connects a media player and an EventBus in both directions. Subscribed events drive the player:
 * ControllerHolder opens the video it carries, PlayerTrack starts playback, PlayerFormat stops it,
 * and PlayerSubtitle releases it and unregisters. Player callbacks are reposted to the main
 * looper, where each becomes an event posted on the same bus. Because onPrepared posts
 * PlayerTrack, preparation loops back into start. A shared PlayerState is set visible on load,
 * ready on start, and cleared on stop.
 */
package com.tencent.moka.player;

import android.os.Handler;
import android.os.Looper;

import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.mediaplayer.api.MediaPlayerApi;
import com.tencent.moka.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.moka.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.moka.mediaplayer.api.TVK_UserInfo;
import com.tencent.moka.component.login.LoginManager;
import com.tencent.qqlive.logger.Logger;
import com.tencent.moka.player.events.ControllerHolder;
import com.tencent.moka.player.events.PlayerConfig;
import com.tencent.moka.player.events.PlayerEvent;
import com.tencent.moka.player.events.PlayerFormat;
import com.tencent.moka.player.events.PlayerHolder;
import com.tencent.moka.player.events.PlayerQuality;
import com.tencent.moka.player.events.PlayerSession;
import com.tencent.moka.player.events.PlayerSpeed;
import com.tencent.moka.player.events.PlayerStatus;
import com.tencent.moka.player.events.PlayerSubtitle;
import com.tencent.moka.player.events.PlayerTrack;
import com.tencent.moka.report.EventReporter;
import com.tencent.moka.utils.AppUtils;
import com.tencent.qqlive.utils.ListUtils;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 将播放器事件转发到EventBus
 */
public class PlayerEventBridge implements
    MediaPlayerApi.AdListener2,
    MediaPlayerApi.OnStateChangeListener,
    MediaPlayerApi.OnErrorListener,
    MediaPlayerApi.OnCompletionListener,
    MediaPlayerApi.InfoListener,
    MediaPlayerApi.ErrorListener
{

    /**
     * Null until the first ControllerHolder event, then replaced on each one; startPlayback and
     * the reporting case in onInfo read it.
     */
    private Player videoInfo;
    private TVK_NetVideoInfo netVideoInfo;
    /**
     * Handler on the main looper; every player callback below hands its work to it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private EventBus eventBus;
    private PlayerState playerState;

    private MediaPlayerApi player;

    /**
     * Registers on the bus before adding itself as six kinds of player callback; a PlayerSubtitle
     * event is the only shown path that unregisters it from the bus.
     */
    public PlayerEventBridge(MediaPlayerApi player, EventBus eventBus, PlayerState playerState) {
        this.eventBus = eventBus;
        this.eventBus.register(this);
        this.playerState = playerState;
        this.player = player;
        player.addVideoCallback(this);
        player.addInfoCallback(this);
        player.addLoadCallback(this);
        player.addProgressCallback(this);
        player.addGestureCallback(this);
        player.addDataCallback(this);
    }

    /**
     * Passes the value to switchDefinition unchanged.
     */
    public void selectDefinition(int params) {
        player.switchDefinition(params);
    }

    @Subscribe
    public void onLoadVideoEvent(ControllerHolder event) {
        // Stored before startPlayback, which reads the local path from this field rather than from
        // its parameters.
        videoInfo = event.getController();
        startPlayback(buildUserInfo(), buildPlayerVideoInfo(videoInfo), videoInfo.getTitle());
        playerState.setVisible(true);
    }

    @Subscribe
    public void onVideoPreparedEvent(PlayerTrack event) {
        // Ready is set only after start; this event comes from onPrepared below.
        player.start();
        playerState.setReady(true);
    }

    @Subscribe
    public void onStopEvent(PlayerFormat event) {
        player.stop();
        playerState.setReady(false);
        playerState.setVisible(false);
    }

    @Subscribe
    public void onReleaseEvent(PlayerSubtitle event) {
        player.release();
        eventBus.unregister(this);
    }

    /**
     * userInfo and playerVideoInfo are used only in the online branch, and both open calls pass 0
     * for the two trailing long arguments.
     */
    private void startPlayback(TVK_UserInfo userInfo, TVK_PlayerVideoInfo playerVideoInfo, String title) {
        player.setAutoPlay(true);
        // A local path opens that file. An empty one opens the online vid through the user info
        // and video info built for it.
        if(!AppUtils.isBlank(videoInfo.getLocalPath())) {
            player.openUrl(MokaApplication.getInstance(), videoInfo.getLocalPath(), 0L, 0L);
        } else {
            player.openMediaPlayer(MokaApplication.getInstance(), userInfo, playerVideoInfo, title, 0L, 0L);
        }
    }

    @Override
    public void onStopped(MediaPlayerApi iMediaPlayer) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                PlayerUtils.postEvent(eventBus, new PlayerSession());
            }
        });
    }

    @Override
    public void onPrepared(MediaPlayerApi iMediaPlayer) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
        PlayerUtils.postEvent(eventBus, new PlayerTrack());
            }
        });
    }

    @Override
    public void onNetVideoInfo(MediaPlayerApi iMediaPlayer, final TVK_NetVideoInfo netVideoInfo) {
        // These log lines run on the callback's own thread, before the hand-off to the main
        // thread.
        Logger.infoFormatted("PlayerManager", "onNetVideoInfo: format = %s", netVideoInfo.getCurrentDefinition().getFormat());
        ListUtils.forEach(netVideoInfo.getDefinitionList(), new ListUtils.ItemCallback<TVK_NetVideoInfo.DefnInfo>() {
            @Override
            public void onItem(TVK_NetVideoInfo.DefnInfo defnInfo) {
                Logger.infoFormatted("PlayerManager", "    all format: %s %s %s",defnInfo.getDefinition(),defnInfo.getDefinitionName(),defnInfo.getFormat());
            }
        });

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
        // The field is written on the main thread before PlayerQuality is posted, so subscribers
        // see the new value.
        PlayerEventBridge.this.netVideoInfo = netVideoInfo;
        PlayerUtils.postEvent(eventBus, new PlayerQuality());
            }
        });
    }

    @Override
    public boolean onError(MediaPlayerApi iMediaPlayer, final int category, final int what, final int extra, final String detailInfo, final Object obj) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                PlayerUtils.postEvent(eventBus, new PlayerHolder(new ErrorInfo(category, what, extra, detailInfo, obj)));
            }
        });
        // Returns false after queuing a PlayerHolder that wraps every error argument.
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayerApi iMediaPlayer, final int what, Object obj) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only codes 21, 22 and 50 post an event; any other code is dropped.
                switch (what) {
                    case 21:
                        PlayerUtils.postEvent(eventBus, new PlayerStatus());
                        break;
                    case 22:
                        PlayerUtils.postEvent(eventBus, new PlayerConfig());
                        break;
                    case 50:
                        PlayerUtils.postEvent(eventBus, new PlayerSpeed());
                        // Reads videoInfo, so this case depends on an earlier ControllerHolder
                        // event.
                        EventReporter.trackEventWithParams("boss_cmd_loop", // 闭环上报
                                "reportKey", videoInfo.getReportKey(),
                                "reportParams", videoInfo.getReportParams());
                        break;
                    default:
                        break;
                }
            }
        });
        // Returns true for every info code, whether it was handled or not.
        return true;
    }

    @Override
    public void onPlayEvent(MediaPlayerApi iMediaPlayer) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                PlayerUtils.postEvent(eventBus, new PlayerEvent());
            }
        });
    }


    /**
     * 构建播放器上报统计使用的用户信息：微信openid、qq号、cookie、vuserid和登陆类型
     *
     * @return 用户信息
     */
    public static TVK_UserInfo buildUserInfo() {
        // Each identity field is set only when its login check passes, so a logged-out user gets
        // only a login type.
        TVK_UserInfo userInfo = new TVK_UserInfo();
        if (LoginManager.getInstance().isWXLogined()) {
            userInfo.setWxOpenId(LoginManager.getInstance().getWXOpenId());
        }
        if (LoginManager.getInstance().isQQLogined()) {
            userInfo.setUin(LoginManager.getInstance().getQQUin());//qq登陆态
        }
        if (LoginManager.getInstance().isLogined()) {
            userInfo.setLoginCookie(LoginManager.getInstance().getAllCookies());
            userInfo.setVuserId(LoginManager.getInstance().getVuserId());//vuserid
        }
        // 登陆类型
        int type = LoginManager.getInstance().getMajorLoginType();
        // Type 2 maps to LOGIN_QQ and 1 to LOGIN_WX; any other value, such as 0, maps to OTHERS.
        if (type == 2) {
            userInfo.setLoginType(TVK_UserInfo.LOGINTYPE.LOGIN_QQ);
        } else if (type == 1) {
            userInfo.setLoginType(TVK_UserInfo.LOGINTYPE.LOGIN_WX);
        } else {
            userInfo.setLoginType(TVK_UserInfo.LOGINTYPE.OTHERS);
        }
        return userInfo;
    }

    private TVK_PlayerVideoInfo buildPlayerVideoInfo(Player videoInfo) {
        TVK_PlayerVideoInfo info = new TVK_PlayerVideoInfo();
        // Play type 2 is paired with the video id and a report map built from the same Player.
        info.setPlayType(2);
        info.setVid(videoInfo.getId());
        info.setReportParams(buildReportMap(videoInfo));
        return info;
    }

    private Map<String, String> buildReportMap(Player videoInfo) {
        // Starts from a fresh shared report map and adds reportKey and reportParams only when
        // non-null, so a null field leaves its key out.
        Map<String,String> map = PlayerUtils.buildReportParams();
        if(videoInfo.getReportKey() != null) {
            map.put("reportKey", videoInfo.getReportKey());
        }
        if(videoInfo.getReportParams() != null) {
            map.put("reportParams", videoInfo.getReportParams());
        }
        return map;
    }
}
