package com.tencent.moka.mediaplayer.videoad;

public class IvbAd {
    public static interface Listener {
    }
}
