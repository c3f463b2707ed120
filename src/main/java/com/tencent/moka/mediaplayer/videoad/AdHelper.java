package com.tencent.moka.mediaplayer.videoad;


/**
 * The midroll countdown.
 * Ads come from the vendor's ad service, which can't be had here: no ad is ever loaded, so the
 * controls below have nothing to act on.
 */
public class AdHelper {
    public void setListener(MidAdCountdownCallback listener) {
    }

    public void stop() {
    }

    public void reset() {
    }

    public void close() {
    }

    public void release() {
    }

    public interface MidAdCountdownCallback {
    }
}
