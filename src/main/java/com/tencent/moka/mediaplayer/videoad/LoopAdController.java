package com.tencent.moka.mediaplayer.videoad;

public class LoopAdController {
    public static interface LoopAdCallback {
    }
}
