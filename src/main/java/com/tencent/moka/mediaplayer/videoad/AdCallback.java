package com.tencent.moka.mediaplayer.videoad;

import com.tencent.moka.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.moka.mediaplayer.api.TVK_UserInfo;


/**
 * The midroll ad player.
 * Ads come from the vendor's ad service, which can't be had here: no ad is ever loaded, so the
 * controls below have nothing to act on.
 */
public class AdCallback {
    public void setListener(IvbAdCallback listener) {
    }

    public void loadAd(int adType, long startTime, long duration, TVK_PlayerVideoInfo videoInfo, String definition, TVK_UserInfo userInfo) {
    }

    public void close() {
    }

    public void release() {
    }

    public interface IvbAdCallback {
    }
}
