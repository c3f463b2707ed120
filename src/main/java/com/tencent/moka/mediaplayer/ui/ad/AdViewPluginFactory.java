package com.tencent.moka.mediaplayer.ui.ad;

import android.content.Context;
import android.view.ViewGroup;

import com.tencent.moka.mediaplayer.plugin.PlayerEventListener;

/**
 * Makes the ad views' plugin. Ads come from the vendor's ad service, which can't be had here, so
 * there is no ad view to make.
 */
public class AdViewPluginFactory {

    public static PlayerEventListener create(Context context, ViewGroup parent) {
        return null;
    }
}
