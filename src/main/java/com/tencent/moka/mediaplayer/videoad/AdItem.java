package com.tencent.moka.mediaplayer.videoad;


/**
 * One ad video.
 * Ads come from the vendor's ad service, which can't be had here: no ad is ever loaded, so the
 * controls below have nothing to act on.
 */
public class AdItem {
    public String getUrl() {
        return null;
    }
}
