package com.tencent.moka.mediaplayer.plugin;

/** Something the plugin manager hands the player's events to. */
public interface IPlugin {

    void onEvent(int what, int arg1, int arg2, String msg, Object obj);
}
