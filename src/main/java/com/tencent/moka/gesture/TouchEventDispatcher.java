/*
 * Fans out touch and lifecycle events to every TouchListener registered in one static
 * CallbackList. Callers pass raw MotionEvent objects and a vertical scroll distance. Each dispatch
 * method wraps one interface call in a Notifier that the list runs for each listener. Every
 * listener gets the same MotionEvent instance, not a copy.
 */
package com.tencent.moka.gesture;

import android.view.MotionEvent;

import com.tencent.qqlive.utils.CallbackList;

/**
 * 触摸事件分发.
 */
public class TouchEventDispatcher {
    public interface TouchListener {
        void onResume2();
        void onPause2();
        void onDownEvent(MotionEvent e);
        void onMoveEvent(MotionEvent e);
        void onScroll2(MotionEvent e, float distanceY);
    }

    /**
     * Static, so registrations made anywhere in the process receive every dispatch.
     */
    private static CallbackList<TouchListener> listeners = new CallbackList<TouchListener>();

    public static void addListener(TouchListener listener) {
        listeners.register(listener);
    }

    public static void dispatchPause() {
        listeners.startNotify(new CallbackList.Notifier<TouchListener>() {
            @Override
            public void onNotify(TouchListener l) {
                l.onPause2();
            }
        });
    }

    public static void dispatchResume() {
        listeners.startNotify(new CallbackList.Notifier<TouchListener>() {
            @Override
            public void onNotify(TouchListener l) {
                l.onResume2();
            }
        });
    }

    public static void onDownEvent(final MotionEvent e) {
        listeners.startNotify(new CallbackList.Notifier<TouchListener>() {
            @Override
            public void onNotify(TouchListener l) {
                l.onDownEvent(e);
            }
        });
    }

    public static void onMoveEvent(final MotionEvent e) {
        listeners.startNotify(new CallbackList.Notifier<TouchListener>() {
            @Override
            public void onNotify(TouchListener l) {
                l.onMoveEvent(e);
            }
        });
    }

    /**
     * distanceY is passed through unchanged, together with the event that produced it.
     */
    public static void dispatchScroll(final MotionEvent e, final float distanceY) {

        listeners.startNotify(new CallbackList.Notifier<TouchListener>() {
            @Override
            public void onNotify(TouchListener l) {
                l.onScroll2(e, distanceY);
            }
        });
    }
}
