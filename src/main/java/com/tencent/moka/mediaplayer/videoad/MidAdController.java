package com.tencent.moka.mediaplayer.videoad;

import com.tencent.moka.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.moka.mediaplayer.api.TVK_UserInfo;

/**
 * The midroll ad player.
 * Ads come from the vendor's ad service, which can't be had here: no ad is ever loaded, so the
 * controls below have nothing to act on.
 */
public class MidAdController {
    public void loadAd(Object adInfo, TVK_PlayerVideoInfo videoInfo, String definition, TVK_UserInfo userInfo) {
    }

    public void start() {
    }

    public void stop() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void release() {
    }

    public void onMainVideoStart() {
    }

    public void setAdEnabled(boolean enabled) {
    }

    public void setPaused(boolean paused) {
    }

    public void setDisplay(Object surface) {
    }

    public void setUserInfo(TVK_UserInfo userInfo) {
    }

    public void setListener(MidAdCallback listener) {
    }

    public void setCallback(MidAdCallback callback) {
    }

    public boolean isAdReady() {
        return false;
    }

    public boolean isContinuePlaying() {
        return false;
    }

    public boolean isPlaying() {
        return false;
    }

    public boolean isPaused() {
        return false;
    }

    public long getAdDuration() {
        return 0;
    }

    public long getAdCurrentPosition() {
        return 0;
    }

    public interface MidAdCallback {
    }
}
