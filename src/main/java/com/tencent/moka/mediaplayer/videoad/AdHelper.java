package com.tencent.moka.mediaplayer.videoad;

public class AdHelper {
    public static interface MidAdCountdownCallback {
    }
}
