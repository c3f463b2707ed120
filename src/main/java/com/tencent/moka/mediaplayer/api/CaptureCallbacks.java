package com.tencent.moka.mediaplayer.api;

/**
 * A frame capture of a clip (capture.VideoFrameCapture) and its listeners. A listener that knows
 * an event under another name gets it there through the default methods.
 */
public interface CaptureCallbacks {

    /** Captured frames. */
    interface CompletionListener {
        default void onFrame(byte[] data, int width, int height, int format, int rotation, long timeMs) {
            onVideoFrame(data, width, height, format, rotation, timeMs);
        }

        default void onVideoFrame(byte[] data, int width, int height, int format, int rotation, long timeMs) {
        }
    }

    /** Returns whether the error was handled. */
    interface ErrorListener {
        boolean onError(CaptureCallbacks capture, int code, String description);
    }

    /** The capture reached the end of its range. */
    interface PlayerStateListener {
        default void onComplete(CaptureCallbacks capture) {
            onCompletion(capture);
        }

        default void onCompletion(CaptureCallbacks capture) {
        }
    }

    interface PrepareListener {
        void onPrepared(CaptureCallbacks capture);
    }

    interface BufferingListener {
        void onBufferingStart(CaptureCallbacks capture);

        void onBufferingEnd(CaptureCallbacks capture);
    }

    interface SeekListener {
        void onSeekComplete(CaptureCallbacks capture);
    }
}
