package com.tencent.moka.config;

/**
 * Fixed limits of the editor.
 */
public class AppConfig {

    /** The longest segment the editor takes, in milliseconds (its timeline's visible span). */
    public static long getMaxSegmentDuration() {
        return 15000;
    }
}
