/*
 * Loads the native player at most once per process. The first preload() asks the native wrapper
 * for an instance and caches whether one came back. Every later call returns that cached answer.
 */
package com.tencent.moka.mediaplayer.player;

import com.tencent.moka.mediaplayer.config.TencentVideo;
import com.tencent.moka.mediaplayer.playernative.PlayerNativeWrapper;
import com.tencent.moka.mediaplayer.util.Logger;

/** Loads the self player's native library once; whether it could be loaded. */
public class PlayerLoader {

    /**
     * Null until the first preload() runs, so "not tried yet" stays apart from "tried and failed".
     */
    private static Boolean loaded;

    /**
     * Synchronized so that two threads calling at once can't both try to load the library.
     */
    public static synchronized boolean preload() {
        if (loaded == null) {
            try {
                loaded = PlayerNativeWrapper.GetPlayerInstance(TencentVideo.getApplicationContext()) != null;
            } catch (Throwable e) {
                Logger.log("PlayerLoader.java", 0, 10, "MediaPlayerMgr", "self player library can't load: " + e);
                loaded = false;
            }
        }
        return loaded;
    }
}
