package com.tencent.moka.mediaplayer.videoad;

import com.tencent.moka.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.moka.mediaplayer.api.TVK_UserInfo;

/**
 * An interactive ad taking over the view.
 * Ads come from the vendor's ad service, which can't be had here: no ad is ever loaded, so the
 * controls below have nothing to act on.
 */
public class SuperIvbAd {
    public void loadAd(TVK_PlayerVideoInfo videoInfo, String definition, TVK_UserInfo userInfo) {
    }

    public void setListener(Listener listener) {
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
