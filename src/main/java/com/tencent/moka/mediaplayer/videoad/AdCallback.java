package com.tencent.moka.mediaplayer.videoad;

public class AdCallback {
    public static interface IvbAdCallback {
    }
}
