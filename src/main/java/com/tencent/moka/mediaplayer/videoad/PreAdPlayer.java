/*
 * Lists the preroll player's controls: each body is empty or returns 0, false or null, and both
 * nested listener interfaces declare no methods, so a registered listener is never called.
 */
package com.tencent.moka.mediaplayer.videoad;

import com.tencent.moka.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.moka.mediaplayer.api.TVK_UserInfo;

/**
 * The preroll ad player.
 * Ads come from the vendor's ad service, which can't be had here: no ad is ever loaded, so the
 * controls below have nothing to act on.
 */
public class PreAdPlayer {
    public void loadAd(TVK_PlayerVideoInfo videoInfo, String definition, TVK_UserInfo userInfo) {
    }

    public void preload(TVK_PlayerVideoInfo videoInfo, String definition, TVK_UserInfo userInfo) {
    }

    public void start() {
    }

    public void stop() {
    }

    public void stopAd() {
    }

    public void cancelAd() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void close() {
    }

    public void release() {
    }

    public void reportClose() {
    }

    public void setAdEnabled(boolean enabled) {
    }

    public void setPaused(boolean paused) {
    }

    public void setDisplay(Object surface) {
    }

    public void setUserInfo(TVK_UserInfo userInfo) {
    }

    /**
     * Overloaded on two interfaces, so a bare null argument matches both and won't compile without
     * a cast.
     */
    public void setListener(AdListener2 listener) {
    }

    /**
     * This PostrollAdCallback is nested in PreAdPlayer and is a different type from
     * AdLoader.PostrollAdCallback.
     */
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

    public boolean isReadyToPlay() {
        return false;
    }

    public long getAdCurrentPosition() {
        return 0;
    }

    public long getRemainTime() {
        return 0;
    }

    /**
     * Returns null, not an empty string, so callers must null-check before using it.
     */
    public String getAdReportInfo() {
        return null;
    }

    public interface AdListener2 {
    }

    public interface PostrollAdCallback {
    }
}
