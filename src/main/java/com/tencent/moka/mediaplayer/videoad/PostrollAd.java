package com.tencent.moka.mediaplayer.videoad;

public class PostrollAd {
    public static interface Listener {
    }
}
