package com.tencent.moka.mediaplayer.videoad;


/**
 * Controls loop ads.
 * Ads come from the vendor's ad service, which can't be had here: no ad is ever loaded, so the
 * controls below have nothing to act on.
 */
public class LoopAdController {
    public interface LoopAdCallback {
    }
}
