package com.tencent.moka.mediaplayer.videoad;

public class SuperIvbAd {
    public static interface Listener {
    }
}
