/*
 * Declares what the manager drives on either player kind and what playback hands back through a
 * listener. An implementation supplies only the abstract core; each other method is a default that
 * forwards to one core call, or returns 0 for a measure the player lacks. PlayerListener links its
 * own names through defaults that end in no-ops or -1. PlayerCallback reroutes play time and
 * frames onto the manager's two methods.
 */
package com.tencent.moka.mediaplayer.player;

import java.util.Map;

/**
 * A player under the manager: SystemMediaPlayer over Android's MediaPlayer, or
 * SelfMediaPlayerAdapter over the native player. It posts its events to the handler it was made
 * with (what: 0 complete, 1 seek done, 2 prepared, 3 size changed, 21/22 buffering start/end,
 * 1000+ system player errors, 2000+ self player errors; arg2 of a state message is a PlayerState
 * ordinal). Options are numbered: setExtraParameter(key, value). The callers' other names for
 * the same operations are kept as default methods.
 */
public interface IPlayerBase {

    /**
     * Ordinals travel as arg2 of state messages, so reordering or inserting values changes what
     * receivers decode.
     */
    enum PlayerState {
        IDLE,
        INITIALIZED,
        PREPARING,
        PREPARED,
        STARTED,
        PAUSED,
        STARTED_SEEKING,
        PAUSED_SEEKING,
        STOPPED
    }

    /**
     * What the player hands back while it plays: play time, decoded frames (in frame output
     * mode), and reads of encrypted files. Implementations that know the other names get the
     * calls under them.
     */
    interface PlayerListener {
        /**
         * Each default forwards to another name whose own default does nothing, so a listener may
         * override either name and still get the call.
         */
        default void onTimeUpdate(long timeMs) {
            onPositionUpdate(timeMs);
        }

        default void onPositionUpdate(long timeMs) {
        }

        void onFrameData(byte[] data, int width, int height, int format, long timestamp);

        /**
         * The decrypt calls end at -1 by default: open goes through onQueryLong, read through
         * onSetLong and close through onQueryInt.
         */
        default long decryptIOOpen(String url) {
            return onQueryLong(url);
        }

        default long onQueryLong(String key) {
            return -1;
        }

        default long decryptIORead(String url, byte[] buffer, int size, long offset) {
            return onSetLong(url, buffer, size, offset);
        }

        default long onSetLong(String key, byte[] buffer, int size, long offset) {
            return -1;
        }

        default long decryptIOClose(String url) {
            return onQueryInt(url);
        }

        default long onQueryInt(String key) {
            return -1;
        }
    }

    /** The manager's listener: play time and frames under its names. */
    interface PlayerCallback extends PlayerListener {
        /**
         * An implementer supplies these two; the overrides below send onTimeUpdate and onFrameData
         * to them, so onPositionUpdate is no longer reached through onTimeUpdate.
         */
        void onPlayTime(long timeMs);

        void onVideoFrame(byte[] data, int width, int height, int format, long timestamp);

        @Override
        default void onTimeUpdate(long timeMs) {
            onPlayTime(timeMs);
        }

        @Override
        default void onFrameData(byte[] data, int width, int height, int format, long timestamp) {
            // All arguments pass through in the same order.
            onVideoFrame(data, width, height, format, timestamp);
        }
    }

    /**
     * The setConfig and setPlayerOption defaults all land here with their numbered key.
     */
    void setExtraParameter(int key, String value);

    void setExtraParameters(int key, String value1, String value2, String value3);

    /** Frames go to the listener (true) instead of the view. */
    void setHardwareMode(boolean isHardwareMode);

    void open(String url, String[] backupUrls, long startPosition, long endPosition) throws Exception;

    void switchDefForUrl(String url, String[] backupUrls);

    void onSurfaceChanged(Object surface);

    void start() throws Exception;

    void pause();

    void stop();

    void stopAsync();

    void seekTo(int positionMs, int type);

    void seekToNextClip();

    int setPlaySpeed(float speed);

    long getDuration();

    long getCurrentPosition();

    long getBufferedTime();

    int getBufferSize();

    int getBitrate();

    int getVideoWidth();

    int getVideoHeight();

    boolean isBufferingNow();

    boolean isEndOfStream();

    int getPlayerType();

    void setListener(PlayerListener listener);

    void setBufferDuration(long duration);

    void setVolume(float volume);

    boolean setMuted(boolean muted);

    void setLoopback(boolean loopback, long start, long end);

    String getStreamDumpInfo2();

    void setHeaders(Map<String, String> headers);

    /**
     * getDecoderType and getVideoDecoderType forward to getCurrentDecoderType, not to this method.
     */
    int getFirstDecoderType();

    int getCurrentDecoderType();

    int getStrategyCode();

    int getLastErrorCode();

    void setForceSoftware(boolean force);

    int getProgressPercent();

    int setEncoderOutputPath(String path);

    int setEncoderVideoFrame(byte[] frame, int dataLength, int dataSize, int errCode, long pts, int videoWidth, int videoHeight, int rotation);

    long getFileSize();

    boolean isPlaying();

    boolean isPaused();

    /** Ends the play for good: the player stops and resets. */
    default void release() {
        // By default only stop runs; a player with more to free overrides release.
        stop();
    }

    default boolean isPausing() {
        return isPaused();
    }

    default void setConfig(int key, String value) {
        setExtraParameter(key, value);
    }

    /**
     * The Integer key is unboxed, so a null key throws NullPointerException before
     * setExtraParameter is reached.
     */
    default void setConfig(Integer key, String value) {
        setExtraParameter(key, value);
    }

    default void setPlayerOption(int key, String value) {
        setExtraParameter(key, value);
    }

    default void setMultiConfig(int key, String value1, String value2, String value3) {
        setExtraParameters(key, value1, value2, value3);
    }

    default void setConfigValues(int key, String value1, String value2, String value3) {
        setExtraParameters(key, value1, value2, value3);
    }

    default void setPlayerOptionWithValues(int key, String value1, String value2, String value3) {
        setExtraParameters(key, value1, value2, value3);
    }

    default void openMediaPlayer(String url, String[] backupUrls, long startPosition, long endPosition) throws Exception {
        open(url, backupUrls, startPosition, endPosition);
    }

    default void openPlayer(String url, String[] backupUrls, long startPosition, long endPosition) throws Exception {
        open(url, backupUrls, startPosition, endPosition);
    }

    default void switchDefinition(String url, String[] backupUrls) {
        switchDefForUrl(url, backupUrls);
    }

    default void setDisplay(Object surface) {
        onSurfaceChanged(surface);
    }

    default void setPlaySpeedRatio(float speed) {
        setPlaySpeed(speed);
    }

    default void setPlaybackSpeed(float speed) {
        setPlaySpeed(speed);
    }

    default void setPlayerListener(PlayerListener listener) {
        setListener(listener);
    }

    default void setDecryptIoCallback(PlayerListener listener) {
        setListener(listener);
    }

    default void setForceSoftwareDecode(boolean force) {
        setForceSoftware(force);
    }

    default void setSoftwareMode(boolean force) {
        setForceSoftware(force);
    }

    /**
     * setVideoFrameOutput, setExternalVideoOutput and setCaptureMode all pass their flag on to
     * setHardwareMode unchanged.
     */
    default void setVideoFrameOutput(boolean enable) {
        setHardwareMode(enable);
    }

    default void setExternalVideoOutput(boolean enable) {
        setHardwareMode(enable);
    }

    default void setCaptureMode(boolean enable) {
        setHardwareMode(enable);
    }

    default void setOutputMute(boolean mute) {
        setMuted(mute);
    }

    default boolean setPaused(boolean mute) {
        return setMuted(mute);
    }

    default void setAdEnabled(boolean mute) {
        setMuted(mute);
    }

    default void setSkipPosition(boolean skip, long start, long end) {
        setLoopback(skip, start, end);
    }

    /**
     * This sets the buffer duration through setBufferDuration, not the media's length.
     */
    default void setDuration(long duration) {
        setBufferDuration(duration);
    }

    /**
     * The map goes on to setHeaders as it is.
     */
    default void setExtraParams(Map<String, String> params) {
        setHeaders(params);
    }

    default void setOutputFile(String path) {
        setEncoderOutputPath(path);
    }

    default void setEncoderVideoData(byte[] frame, int dataLength, int dataSize, int errCode, long pts, int videoWidth, int videoHeight, int rotation) {
        setEncoderVideoFrame(frame, dataLength, dataSize, errCode, pts, videoWidth, videoHeight, rotation);
    }

    default long getBufferLength() {
        return getBufferedTime();
    }

    default long getBufferedDuration() {
        return getBufferedTime();
    }

    /**
     * The buffer percent is the player's progress percent.
     */
    default int getBufferPercent() {
        return getProgressPercent();
    }

    default int getDecoderType() {
        return getCurrentDecoderType();
    }

    default int getVideoDecoderType() {
        return getCurrentDecoderType();
    }

    default int getErrorCode() {
        return getLastErrorCode();
    }

    default String getStreamInfo() {
        return getStreamDumpInfo2();
    }

    /** The measures below are 0 for a player that doesn't take them. */
    default int getAudioDecoderType() {
        return 0;
    }

    default int getAudioCodecId() {
        return 0;
    }

    default int getVideoCodecId() {
        return 0;
    }

    default int getVideoFormat() {
        return 0;
    }

    default int getVideoFrameRate() {
        return 0;
    }

    default int getRenderType() {
        return 0;
    }

    default int getCurrentClipNo() {
        return 0;
    }

    default int getDecodeFrameCount() {
        return 0;
    }

    default int getRenderFrameCount() {
        return 0;
    }

    default int getDropFrameCount() {
        return 0;
    }

    /**
     * Both dropped-frame names read getDropFrameCount, so overriding that method alone covers all
     * three names.
     */
    default int getDroppedFrameCount() {
        return getDropFrameCount();
    }

    default int getDroppedFrames() {
        return getDropFrameCount();
    }

    default int getSkipFrameCount() {
        return 0;
    }

    /**
     * The timing measures default to 0, like the counts above.
     */
    default long getOpenDuration() {
        return 0;
    }

    default long getReadHeaderTime() {
        return 0;
    }
}
