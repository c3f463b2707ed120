package com.tencent.moka.mediaplayer.core;

import android.content.Context;

import com.tencent.moka.mediaplayer.config.TencentVideo;
import com.tencent.moka.mediaplayer.player.PlayerLoader;

/** Readies the player before an open: the app context and the self player's library. */
public class PlayerInit {

    public static void init(Context context) {
        if (TencentVideo.getApplicationContext() == null && context != null) {
            TencentVideo.setApplicationContext(context);
        }
        PlayerLoader.preload();
    }
}
