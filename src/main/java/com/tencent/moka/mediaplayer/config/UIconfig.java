package com.tencent.moka.mediaplayer.config;

/** Whether the player draws its own UI (ads, logos) over the video. This app draws its own. */
public class UIconfig {

    public static class Options {
        public static boolean notifyNearEnd = false;
    }

    public static boolean hasUI() {
        return false;
    }
}
