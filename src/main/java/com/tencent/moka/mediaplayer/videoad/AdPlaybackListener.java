/*
 * The player hands the ad a callback, then loads, closes and releases it; the callback carries the
 * ad's events back and answers its queries for play position and custom commands.
 */
package com.tencent.moka.mediaplayer.videoad;

import com.tencent.moka.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.moka.mediaplayer.api.TVK_UserInfo;

/** An ad shown over the playing video (IvbAdManager), and what it tells the player. */
public interface AdPlaybackListener {

    /**
     * Has the same nine methods and signatures as IvbAd.Listener, under other names.
     */
    interface AdPlaybackCallback {
        void onAdReceived();

        void onAdFailed(int errorCode, boolean isVip);

        void onLandingViewClosed();

        void onLandingViewWillPresent();

        void onPauseApplied();

        void onResumeApplied();

        void onAdFinished();

        long getPlayPosition();

        Object onCustomCommand(String cmd, Object extra);
    }

    void setAdCallback(AdPlaybackCallback callback);

    void loadAd(TVK_PlayerVideoInfo videoInfo, String lid, TVK_UserInfo userInfo);

    void closeAd();

    void release();
}
