package com.tencent.moka.mediaplayer.videoad;

public class MidAd {
    public static interface Listener {
    }
}
