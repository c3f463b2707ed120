package com.tencent.moka.mediaplayer.videoad;

public class AdPlaybackListener {
    public static interface AdPlaybackCallback {
    }
}
