/*
 * Keeps listeners through weak references, so registering does not keep them alive, and invokes a
 * callback on each one still reachable. add and the snapshot step of dispatch lock the same queue.
 * dispatch then calls listeners outside the lock on a copy, so a listener added during a pass is
 * not called in that pass.
 */
package com.tencent.qqlive.modules.login;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

class WeakListenerList<T> {

    public interface ListenerCallback<T> {
        void invoke(T listener);
    }

    private final ConcurrentLinkedQueue<WeakReference<T>> listeners;

    public WeakListenerList() {
        listeners = new ConcurrentLinkedQueue<WeakReference<T>>();
    }

    /**
     * Null is ignored; the scan drops cleared references and compares by identity, so adding the
     * same object twice keeps a single entry.
     */
    public void add(T listener) {
        if (listener == null) {
            return;
        }
        synchronized (listeners) {
            boolean isListenerRegistered = false;
            Iterator<WeakReference<T>> iter = listeners.iterator();
            while (iter.hasNext()) {
                WeakReference<T> ref = iter.next();
                T registeredListener = ref.get();
                if (registeredListener == null) {
                    iter.remove();
                } else if (registeredListener == listener) {
                    isListenerRegistered = true;
                }
            }
            if (!isListenerRegistered) {
                WeakReference<T> listenerRef = new WeakReference<T>(listener);
                listeners.add(listenerRef);
            }
        }
    }

    public void dispatch(ListenerCallback<T> callback) {
        // 如果没有人监听，不触发dispatch动作
        ConcurrentLinkedQueue<WeakReference<T>> listenersSnapshot = null;
        synchronized (listeners) {
            if (listeners.size() > 0) {
                listenersSnapshot = new ConcurrentLinkedQueue<WeakReference<T>>(listeners);
            }
        }

        if (listenersSnapshot != null) {
            for (WeakReference<T> ref : listenersSnapshot) {
                T listener = ref.get();
                if (listener != null) {
                    callback.invoke(listener);
                }
            }
        }
    }
}
