package com.tencent.moka.mediaplayer.logic;

import android.annotation.SuppressLint;
import com.tencent.moka.mediaplayer.api.MediaPlayerApi;

/**
 * Silences Android lint warnings about Handler inner classes that may leak this manager.
 */
@SuppressLint("HandlerLeak")
public class MediaPlayerManager implements MediaPlayerApi {

    /***
     * 播放器管理器接口 state
     */
    public static enum PlayerMgrState {
        STATE_IDLE,
        STATE_CGIING,
        STATE_CGIED,
        STATE_PREPARING,
        STATE_PREPARED,
        STATE_RUNNING,
        STATE_COMPLETE,
        STATE_ERROR,
        STATE_STOPPED_CAN_CONTINUE,
        ;
    }

    /***
     * 贴片广告player的state
     */
    public static enum VideoAdState {
        AD_STATE_NONE,
        AD_STATE_CGIING,
        AD_STATE_PREPARING,
        AD_STATE_PREPARED,
        AD_STATE_PLAYING,
        AD_STATE_DONE,
        ;
    }

    /**
     * Non-static inner class, so each instance holds a reference to its enclosing
     * MediaPlayerManager.
     */
    class PositionInfo {
        int start;
        int end;
        int duration;
    }
}
