package com.tencent.moka.mediaplayer.videoad;

/**
 * Shows an ad's views over the video.
 * Ads come from the vendor's ad service, which can't be had here: no ad is ever loaded.
 */
public class AdPresenter {
}
