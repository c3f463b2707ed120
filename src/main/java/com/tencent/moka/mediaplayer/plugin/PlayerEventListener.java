package com.tencent.moka.mediaplayer.plugin;

/** A plugin listening to the player's events (reports, logo, ads). */
public interface PlayerEventListener extends IPlugin {
}
