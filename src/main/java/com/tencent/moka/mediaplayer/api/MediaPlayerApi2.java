package com.tencent.moka.mediaplayer.api;

import android.content.Context;

import com.tencent.moka.mediaplayer.config.TencentVideo;
import com.tencent.moka.mediaplayer.wrapper.AuthChecker;

/**
 * The player SDK's entry: init with the app's licence key, debug mode, the log sink, the carrier
 * free-flow flag, and the VideoPlayer that makes render views. createPlayer, getInstance and
 * getVideoPlayer return the one VideoPlayer.
 */
public class MediaPlayerApi2 {

    public static interface LogListener {
        int warning(String tag, String msg);

        int error(String tag, String msg);

        int debug(String tag, String msg);

        int info(String tag, String msg);

        int verbose(String tag, String msg);
    }

    private static VideoPlayer videoPlayer;

    private static LogListener logListener;

    public static void init(Context context, String appKey, String extra) {
        TencentVideo.setApplicationContext(context);
    }

    public static void setDebugMode(boolean debug) {
        AuthChecker.debugEnabled = debug;
    }

    public static void setLogListener(LogListener listener) {
        logListener = listener;
    }

    public static LogListener getLogListener() {
        return logListener;
    }

    public static void setFreeFlag(String freeFlag) {
        TencentVideo.upc = freeFlag == null ? "" : freeFlag;
    }

    public static synchronized VideoPlayer createPlayer() {
        if (videoPlayer == null) {
            videoPlayer = new VideoPlayer();
        }
        return videoPlayer;
    }

    public static VideoPlayer getInstance() {
        return createPlayer();
    }

    public static VideoPlayer getVideoPlayer() {
        return createPlayer();
    }
}
