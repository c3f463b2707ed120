package com.tencent.moka.mediaplayer.plugin;

import android.content.Context;

import com.tencent.moka.mediaplayer.api.MediaPlayerApi;

/**
 * Shows the ad logo of a video over the view. Ads come from the vendor's ad service, which can't
 * be had here, so there is no ad logo to show.
 */
public class AdPlugin implements PlayerEventListener {

    private final Context context;
    private final MediaPlayerApi player;

    public AdPlugin(Context context, MediaPlayerApi player) {
        this.context = context;
        this.player = player;
    }

    @Override
    public void onEvent(int what, int arg1, int arg2, String msg, Object obj) {
    }
}
