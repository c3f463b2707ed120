package com.tencent.moka.mediaplayer.videoad;

public class PreAdPlayer {
    public static class AdListener2 {
    }

    public static interface PostrollAdCallback {
    }
}
