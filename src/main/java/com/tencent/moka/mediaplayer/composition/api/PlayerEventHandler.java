/*
 * Handle to a clip renderer: start, seek to an int position, release, and register state, error
 * and completion listeners from CaptureCallbacks, each returning a boolean.
 */
package com.tencent.moka.mediaplayer.composition.api;

import com.tencent.moka.mediaplayer.api.CaptureCallbacks;

public interface PlayerEventHandler {
    void start();
    void seekTo(int position);
    boolean registerStateListener(CaptureCallbacks.PlayerStateListener cb);
    boolean registerErrorListener(CaptureCallbacks.ErrorListener cb);
    boolean registerProgressListener(CaptureCallbacks.CompletionListener cb);
    void release();
}
