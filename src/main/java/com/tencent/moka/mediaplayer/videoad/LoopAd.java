package com.tencent.moka.mediaplayer.videoad;

public class LoopAd {
    public static interface Listener {
    }
}
