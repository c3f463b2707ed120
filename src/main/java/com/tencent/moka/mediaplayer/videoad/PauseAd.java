package com.tencent.moka.mediaplayer.videoad;

public class PauseAd {
    public static interface Listener {
    }
}
