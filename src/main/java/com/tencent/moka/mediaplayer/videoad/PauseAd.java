package com.tencent.moka.mediaplayer.videoad;


/**
 * An ad shown while paused.
 * Ads come from the vendor's ad service, which can't be had here: no ad is ever loaded, so the
 * controls below have nothing to act on.
 */
public class PauseAd {
    public void close() {
    }

    public interface Listener {
        boolean isPlayerPaused();

        void closeIvbAd();

        boolean onSuccessShowAd();

        boolean onAdClosed();

        Object onCustomCommand(String command, Object param);
    }
}
