package com.tencent.qqlive.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of listeners. A listener is held once; notifying walks a copy of the list, so listeners
 * may add or remove listeners while being notified. One removed during a notify is not called
 * afterwards in that notify; one added during a notify is called from the next notify on.
 */
public class CallbackList<T> {

    public interface Notifier<T> {
        void onNotify(T listener);
    }

    private final List<T> listeners = new ArrayList<T>();

    public void add(T listener) {
        if (listener == null) {
            return;
        }
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void register(T listener) {
        add(listener);
    }

    public void remove(T listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void unregister(T listener) {
        remove(listener);
    }

    public void clear() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    public void kill() {
        clear();
    }

    public int size() {
        synchronized (listeners) {
            return listeners.size();
        }
    }

    public void startNotify(Notifier<T> notifier) {
        List<T> copy;
        synchronized (listeners) {
            copy = new ArrayList<T>(listeners);
        }
        for (T listener : copy) {
            boolean present;
            synchronized (listeners) {
                present = listeners.contains(listener);
            }
            if (present) {
                notifier.onNotify(listener);
            }
        }
    }

    public void dispatch(Notifier<T> notifier) {
        startNotify(notifier);
    }

    public void notifyListeners(Notifier<T> notifier) {
        startNotify(notifier);
    }

    public void notifyAll(Notifier<T> notifier) {
        startNotify(notifier);
    }

    public void broadcast(Notifier<T> notifier) {
        startNotify(notifier);
    }
}
