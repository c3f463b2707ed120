package com.tencent.moka.mediaplayer.api;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A player: opens a vid or a URL, plays, stops, and reports its events to the listeners below
 * (kept by logic.ListenerManager). A listener whose event the app handles under another name
 * passes the event on through its default methods, so an implementation overrides the name it
 * knows and gets the event.
 */
public interface MediaPlayerApi {

    /** State changes. */
    interface StateListener {
        void onStateChanged(MediaPlayerApi player);

        void onStateProgress(MediaPlayerApi player, long progressMs);
    }

    /** Progress of ad breaks: range, start, end and ticks. */
    interface ProgressListener {
        void onProgressRange(MediaPlayerApi player, long start, long end);

        void onProgressStart(MediaPlayerApi player, long start);

        void onProgressEnd(MediaPlayerApi player, long end);

        void onProgressTick(MediaPlayerApi player);
    }

    /** Buffering. */
    interface BufferListener {
        void onBufferStart(MediaPlayerApi player);

        void onBufferUpdate(MediaPlayerApi player, long buffer);
    }

    /** The main video is about to be prepared. */
    interface ErrorListener {
        default void onError(MediaPlayerApi player) {
            onPlayEvent(player);
        }

        default void onPlayEvent(MediaPlayerApi player) {
        }
    }

    /** The video is prepared and can start. */
    interface InfoListener {
        default void onInfo(MediaPlayerApi player) {
            onPrepared(player);
        }

        default void onPrepared(MediaPlayerApi player) {
            onVideoPrepared(player);
        }

        default void onVideoPrepared(MediaPlayerApi player) {
            onReady(player);
        }

        default void onReady(MediaPlayerApi player) {
        }
    }

    /** The video info service's answer. */
    interface OnCompletionListener {
        default void onVideoInfo(MediaPlayerApi player, TVK_NetVideoInfo videoInfo) {
            onNetVideoInfo(player, videoInfo);
        }

        default void onNetVideoInfo(MediaPlayerApi player, TVK_NetVideoInfo videoInfo) {
        }
    }

    /** Ad events. */
    interface AdListener2 {
        default void onAdEvent(MediaPlayerApi player) {
            onStopped(player);
        }

        default void onStopped(MediaPlayerApi player) {
        }
    }

    /** Playback reached the end. */
    interface CompletionListener {
        void onCompletion(MediaPlayerApi player);
    }

    interface PermissionListener {
        void onPermissionTimeout(MediaPlayerApi player);
    }

    /** A seek finished. */
    interface OnSeekListener {
        default void onSeek(MediaPlayerApi player) {
            onSeekComplete(player);
        }

        default void onSeekComplete(MediaPlayerApi player) {
        }
    }

    interface TextListener {
        void onText(MediaPlayerApi player, String text);
    }

    interface CaptureListener {
        void onCapture(MediaPlayerApi player, int id, int width, int height, Bitmap bitmap);

        void onCaptureSize(MediaPlayerApi player, int id, int errCode);
    }

    /** Errors: model, what, extra, detail and an object. Returns whether it was handled. */
    interface OnStateChangeListener {
        default boolean onSubtitle(MediaPlayerApi player, int model, int what, int extra, String detail, Object obj) {
            return onError(player, model, what, extra, detail, obj);
        }

        default boolean onError(MediaPlayerApi player, int model, int what, int extra, String detail, Object obj) {
            return false;
        }
    }

    /** Info codes (e.g. 21/22 buffering, 50 loop end). Returns whether it was handled. */
    interface OnErrorListener {
        default boolean onVrEvent(MediaPlayerApi player, int what, Object extra) {
            return onInfo(player, what, extra);
        }

        default boolean onInfo(MediaPlayerApi player, int what, Object extra) {
            return onError(player, what, extra);
        }

        default boolean onError(MediaPlayerApi player, int what, Object extra) {
            return false;
        }
    }

    /** Ad view clicks. */
    interface ViewListener {
        void onViewCreated(MediaPlayerApi player);

        void onViewVisibility(MediaPlayerApi player, boolean visible);

        void onViewShown(MediaPlayerApi player);

        void onViewHidden(MediaPlayerApi player);

        void onViewResized(MediaPlayerApi player);

        void onViewChanged(MediaPlayerApi player);
    }

    interface SizeListener {
        void onSize(MediaPlayerApi player, int windowWidth, int windowHeight, int videoWidth, int videoHeight, boolean isPortrait);

        void onSizeChanged(MediaPlayerApi player, int windowWidth, int windowHeight, int videoWidth, int videoHeight, boolean isPortrait);
    }

    interface TrackListener {
        void onTrack(MediaPlayerApi player, int cmd, int type);
    }

    interface HdrListener {
        void onHdr(MediaPlayerApi player, boolean isDolby, int format);
    }

    interface PlayStateListener {
        void onPlayState(MediaPlayerApi player, int state);

        void onPlayStateExtra(MediaPlayerApi player, int state, Object arg1, Object arg2);
    }

    interface CallListener {
        Object onCustomCall(MediaPlayerApi player, String cmd, Object arg);
    }

    /** Decoded frames, or the position of each output frame in ms. */
    interface FrameListener {
        default void onVideoFrame(byte[] data, int width, int height, int format, int rotation, long position) {
            onVideoOutputFrame(position);
        }

        default void onVideoOutputFrame(long position) {
            onPlaybackProgress(position);
        }

        default void onPlaybackProgress(long position) {
            onPlayPositionChanged(position);
        }

        default void onPlayPositionChanged(long position) {
        }
    }

    /** Seconds played. */
    interface PlayTimeListener {
        void onPlayTime(long seconds);
    }

    /** Handed to the plugins with event 5103 when a view is attached. */
    interface EventCallback {
    }

    interface PlayerDataListener {
    }

    interface OnCompleteListener {
    }

    interface UserInfoProvider {
        TVK_UserInfo getUserInfo(MediaPlayerApi player);
    }

    interface UrlProcessor {
        String processUrl(MediaPlayerApi player, String url);
    }

    void openMediaPlayer(Context context, TVK_UserInfo userInfo, TVK_PlayerVideoInfo playerVideoInfo, String definition, long startPosition, long endPosition);

    void openUrl(Context context, String url, long startPosition, long endPosition);

    void start();

    void pause();

    void stop();

    void release();

    long getDuration();

    void switchDefinition(int index);

    void setAutoPlay(boolean autoPlay);

    boolean isPlaying();

    long getCurrentPosition2();

    void setXYAxis(int xyAxis);

    void setLoopback(boolean loopback);

    void setEventCallback(EventCallback callback);

    void attachView() throws IllegalAccessException;

    void addStateCallback(StateListener listener);

    void addPlayCallback(ProgressListener listener);

    void addAdCallback(ViewListener listener);

    void addVideoCallback(ErrorListener listener);

    void addInfoCallback(InfoListener listener);

    void addDataCallback(AdListener2 listener);

    void addGestureCallback(OnStateChangeListener listener);

    void addLoadCallback(OnErrorListener listener);

    void addProgressCallback(OnCompletionListener listener);
}
