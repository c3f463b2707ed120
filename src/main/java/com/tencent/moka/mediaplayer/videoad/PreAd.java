package com.tencent.moka.mediaplayer.videoad;

public class PreAd {
    public static interface Listener {
    }
}
