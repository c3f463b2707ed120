package com.tencent.moka.mediaplayer.videoad;

import android.content.Context;

/**
 * Makes the interactive ads; with no ad service there is none to make.
 * Ads come from the vendor's ad service, which can't be had here: no ad is ever loaded, so the
 * controls below have nothing to act on.
 */
public class AdFactory {
    public static SuperIvbAd createSuperIvbAd(Context context, Object view, Object extra) {
        return null;
    }
}
