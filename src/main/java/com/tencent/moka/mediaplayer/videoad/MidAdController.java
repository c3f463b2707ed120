package com.tencent.moka.mediaplayer.videoad;

public class MidAdController {
    public static interface MidAdCallback {
    }
}
