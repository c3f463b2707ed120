package com.tencent.moka.mediaplayer.videoad;

public class AdLoader {
    public static interface PostrollAdCallback {
    }
}
