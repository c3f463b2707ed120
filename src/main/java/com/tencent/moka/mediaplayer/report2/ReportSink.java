package com.tencent.moka.mediaplayer.report2;

import com.tencent.moka.mediaplayer.plugin.PlayerEventListener;

// Common type of the report managers created by ReportFactory.
public interface ReportSink extends PlayerEventListener {

    /** An event posted to the report outside the player's event stream. */
    default void postEvent(int id, Object params) {
        onEvent(id, 0, 0, "", params);
    }
}
