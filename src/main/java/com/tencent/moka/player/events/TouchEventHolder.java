/*
 * Wraps one Android MotionEvent, stored by the constructor and returned unchanged by getEvent().
 */
package com.tencent.moka.player.events;

import android.view.MotionEvent;

public class TouchEventHolder {

    private MotionEvent event;

    public TouchEventHolder(MotionEvent event) {
        this.event = event;
    }

    public MotionEvent getEvent() {
        return event;
    }
}
