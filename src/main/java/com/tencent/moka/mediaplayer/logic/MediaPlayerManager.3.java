package com.tencent.moka.mediaplayer.logic;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import com.tencent.moka.mediaplayer.api.MediaPlayerApi;
import com.tencent.moka.mediaplayer.api.PlayerOptions;
import com.tencent.moka.mediaplayer.frame.FrameSource;
import com.tencent.moka.mediaplayer.live.LivePlayer;
import com.tencent.moka.mediaplayer.live.LiveProgInfo;
import com.tencent.moka.mediaplayer.plugin.PluginManager;
import com.tencent.moka.mediaplayer.player.IPlayerBase;
import com.tencent.moka.mediaplayer.report.LivePlayerQualityReport;
import com.tencent.moka.mediaplayer.util.ExecutorHolder;
import com.tencent.moka.mediaplayer.util.Logger;
import com.tencent.moka.mediaplayer.util.NetworkUtil;
import com.tencent.moka.mediaplayer.util.NumberParser;
import com.tencent.moka.mediaplayer.videoad.AdCallback;
import com.tencent.moka.mediaplayer.videoad.AdHelper;
import com.tencent.moka.mediaplayer.videoad.AdLoader;
import com.tencent.moka.mediaplayer.videoad.AdPlaybackListener;
import com.tencent.moka.mediaplayer.videoad.LoopAdController;
import com.tencent.moka.mediaplayer.videoad.MidAdController;
import com.tencent.moka.mediaplayer.videoad.PreAdPlayer;
import com.tencent.moka.mediaplayer.view.VideoRenderer;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

/**
 * The lint warning is suppressed for the non-static handler declared here.
 */
@SuppressLint("HandlerLeak")
public class MediaPlayerManager implements MediaPlayerApi {
    private AdLoader adLoader;
    private MediaPlayerManager.PlayerHandler handler;

    /**
     * Static, so the registered receiver holds no implicit reference to the manager. The manager
     * is reached only through the weak reference below.
     */
    static class NetworkChangeReceiver extends BroadcastReceiver{

        private WeakReference<MediaPlayerManager> managerRef;
        public NetworkChangeReceiver(MediaPlayerManager mgr){
            managerRef = new WeakReference<MediaPlayerManager>(mgr);
        }

        @Override
        public void onReceive(final Context context, Intent intent) {
            // Refreshing and reporting the network state are handed to the executor, and onReceive
            // does not wait for them. The manager's onNetworkSwitch call below is therefore not
            // ordered after updateNetworkState.
            ExecutorHolder.executor.execute(new Runnable() {
                @Override
                public void run() {
                    // A failed state refresh is swallowed so that the log line and the
                    // network-change report still run.
                    try {
                        NetworkUtil.updateNetworkState(context);
                    } catch (Exception e) {
                        // ignored
                    }
                    Logger.log("MediaPlayerManager.java", 0, 40, "mediaplayermgr", "Network type change.");
                    NetworkUtil.reportNetworkChange(context);

                }
            });
            // The weak reference lets the manager be collected while the receiver is still
            // registered. In that case the broadcast still updates and reports the network state,
            // but no manager is told about the switch.
            MediaPlayerManager mgr = managerRef.get();
            if (mgr != null) {
                mgr.onNetworkSwitch(context);
            }
        }
    }

    class PositionInfo{

        int start;
        int end;
        int duration;
    }

    public enum PlayerMgrState
    {
        /** player is inited or reseted. */
        STATE_IDLE,
        /** player is making cgi call */
        STATE_CGIING,
        /** cgi call is succeeded, waiting next step */
        STATE_CGIED,

        /** player is preparing */
        STATE_PREPARING,
        /** player is preprared */
        STATE_PREPARED,
        /** player is playing */
        STATE_RUNNING,

        /** player play complete */
        STATE_COMPLETE,
        /** some error happen */
        STATE_ERROR,

        /** player is stoped but can continue */
        STATE_STOPPED_CAN_CONTINUE
    }

    LivePlayer.LivePlayerListener liveProgListener = new LivePlayer.LivePlayerListener() {
        @Override
        public void onLiveProgInfoSuccess(int contentType, LiveProgInfo progInfo) {
            // Success and failure both stamp event 34 with the current time. With no listener, the
            // stamp is skipped but the result is still posted.
            if (listener != null) {
                listener.dispatchVr(MediaPlayerManager.this, 34, Long.valueOf(System.currentTimeMillis()));
            }
            // The result is posted to the handler instead of being handled inline. Success and
            // failure are told apart only by the message code (900006 and 900007).
            NumberParser.sendMessage(handler, 900006, 0, 0, progInfo);
        }

        @Override
        public void onLiveProgInfoFailure(int contentType, LiveProgInfo progInfo) {
            if (listener != null) {
                listener.dispatchVr(MediaPlayerManager.this, 34, Long.valueOf(System.currentTimeMillis()));
            }
            NumberParser.sendMessage(handler, 900007, 0, 0, progInfo);
        }
    };

    private ManagerPollTask playInfoHolder = null;
    private int retryCounter = 0;
    private int maxRetryCount = 5;
    private int failCount = 0;
    private LinkedList<Integer> errorCodes = new LinkedList<Integer>();
    private long startTimeMillis = 0;
    private final int defaultTimeout;
    private int preloadAdTimeMs;
    private int cgiRetryTimes;
    private AdCallback.IvbAdCallback ivbAdCallback;
    private AdHelper.MidAdCountdownCallback midAdCountdownCallback;
    private AdLoader.PostrollAdCallback insertAdController;
    private AdPlaybackListener.AdPlaybackCallback bannerAdController;
    private MidAdController.MidAdCallback midAdCallback;
    private PreAdPlayer.AdListener2 preAdCallback;
    private LoopAdController.LoopAdCallback loopAdCallback;
    FrameSource.FrameListener captureCallback;
    private CgiRequester defaultPlayConfig;
    private NetworkChangeReceiver networkReceiver;
    private MediaPlayerApi.EventCallback eventCallback;
    private IPlayerBase.PlayerListener decryptIoCallback;
    private int frameCount;
    private PlayerOptions.PlayerCallback playerOptions;
    private BufferCheck.BufferCheckCallback bufferCheckCallback;
    private PlayerMgrState state;
    private Context context;
    private VideoRenderer playerView;
    private ListenerManager listener;
    private PlayerCodeTable formatResolver;
    private PlayerQualityReport qualityReport;
    private LivePlayerQualityReport reporter;
    PositionInfo counters;
    private PluginManager pluginManager;
    private BufferCheck bufferCheck;
}
