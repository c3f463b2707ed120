package com.tencent.moka.mediaplayer.videoad;

import com.tencent.moka.mediaplayer.api.TVK_UserInfo;

/**
 * The postroll ad player.
 * Ads come from the vendor's ad service, which can't be had here: no ad is ever loaded, so the
 * controls below have nothing to act on.
 */
public class AdLoader {
    public void loadAd() {
    }

    public void prepare() {
    }

    public void start() {
    }

    public void playAd() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void reset() {
    }

    public void close() {
    }

    public void release() {
    }

    public void reportClose() {
    }

    public void onMainVideoComplete() {
    }

    public void setPaused(boolean paused) {
    }

    public void setDisplay(Object surface) {
    }

    public void setUserInfo(TVK_UserInfo userInfo) {
    }

    public void setListener(PostrollAdCallback listener) {
    }

    public boolean hasAd() {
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

    public long getDuration() {
        return 0;
    }

    public long getAdCurrentPosition() {
        return 0;
    }

    public interface PostrollAdCallback {
    }
}
