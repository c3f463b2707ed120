package com.tencent.moka.mediaplayer.videoad;


/**
 * An interactive ad shown over the video.
 * Ads come from the vendor's ad service, which can't be had here: no ad is ever loaded, so the
 * controls below have nothing to act on.
 */
public class IvbAd {
    public void close() {
    }

    public void release() {
    }

    public interface Listener {
        void onReceivedAd();

        void onGetAdError(int errorCode, boolean isVip);

        long getPlayerPosition();

        void onAdCompletion();

        void onLandingViewClosed();

        void onLandingViewWillPresent();

        void onPauseAdApplied();

        void onResumeAdApplied();

        Object onCustomCommand(String command, Object param);
    }
}
