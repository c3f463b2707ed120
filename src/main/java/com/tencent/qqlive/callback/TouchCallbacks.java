/*
 * Holds touch callbacks; the nested listener receives the MotionEvent of an up event.
 */
package com.tencent.qqlive.callback;

import android.view.MotionEvent;

public interface TouchCallbacks {

    interface OnUpEventListener {
        void onUpEvent(MotionEvent event);
    }
}
