package com.tencent.moka.mediaplayer.videoad;

import android.content.Context;
import com.tencent.moka.mediaplayer.view.VideoRenderer;

/**
 * Makes the ad players; with no ad service there is none to make.
 * Ads come from the vendor's ad service, which can't be had here: no ad is ever loaded, so the
 * controls below have nothing to act on.
 */
public class AdPlayerFactory {
    public static PreAdPlayer createPreAd(Context context, VideoRenderer view, Object extra) {
        return null;
    }

    public static PreAdPlayer createPreAdPlayer(Context context, VideoRenderer view, Object extra) {
        return null;
    }

    public static MidAdController createMidAdController(Context context, VideoRenderer view, Object extra) {
        return null;
    }

    public static AdCallback createMidAdPlayer(Context context, Object view, Object extra) {
        return null;
    }
}
