/*
 * Minimal start and stop control with string key-value options and an integer status.
 */
package com.tencent.moka.mediaplayer.composition.api;

public interface PlaybackControl {
    void start();
    void setOption(String key, String value);
    void stop();
    int getStatus();
}
