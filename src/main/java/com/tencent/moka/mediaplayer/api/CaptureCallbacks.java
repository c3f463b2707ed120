package com.tencent.moka.mediaplayer.api;

public interface CaptureCallbacks {
    public interface CompletionListener {
    }

    public interface ErrorListener {
    }

    public interface PlayerStateListener {
    }
}
