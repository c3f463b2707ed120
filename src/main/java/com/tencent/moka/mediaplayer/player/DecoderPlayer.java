package com.tencent.moka.mediaplayer.player;

import com.tencent.moka.mediaplayer.view.VideoRenderer;

/**
 * The decoding half of the self player: it decodes what the native player demuxes (in software,
 * with MediaCodec, or with the native codec) and controls playback through it.
 */
public interface DecoderPlayer {

    /** What a decoder player tells the self player: native events, play time, frames, file reads. */
    interface DecoderCallback {
        void onEvent(int id, byte[] data, long param1, long param2);

        void onTimeUpdate(long time);

        void onFrameData(byte[] data, int length, int width, int height, long pts);

        long decryptIOOpen(String streamURL);

        long decryptIORead(String streamURL, byte[] buffer, int length, long position);

        long decryptIOClose(String streamURL);

        /** A frame of the given time was shown. */
        default void onVideoFrame(long timeStamp) {
            onTimeUpdate(timeStamp);
        }

        /** The renderer runs late by delayMs. */
        default void onRenderDelay(long delayMs) {
            onEvent(22, null, 0, delayMs);
        }
    }

    /** Sets the decoder up; 0 or above on success. */
    int init() throws Exception;

    void setVideoView(VideoRenderer view);

    void start() throws Exception;

    void pause() throws IllegalAccessException;

    void stop() throws IllegalAccessException;

    void release();

    void seekTo(int msec, int mode) throws IllegalAccessException;

    void seekToNextClip() throws IllegalAccessException;

    void switchDefinition(String url, String[] backupUrls);

    long getDuration();

    long getCurrentPosition();

    long getBufferedTime();

    int getBufferSize();

    int getBitrate();

    int getVideoWidth();

    int getVideoHeight();

    boolean isBuffering();

    boolean isEndOfStream();

    void setLoopback(boolean loopback, long start, long end);

    boolean setMuted(boolean muted);

    void setVolume(float volume);

    int setPlaySpeed(float speed);
}
