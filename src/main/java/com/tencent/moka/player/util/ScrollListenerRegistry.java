/*
 * Static registry of scroll listeners per view, guarded by the class lock. dispatchScroll turns
 * absolute scroll positions into deltas for each listener.
 */
package com.tencent.moka.player.util;

import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 按视图登记滚动监听，由视图的滚动回调统一分发
 */
public class ScrollListenerRegistry {

    public interface OnScrollListener {
        void onScrolled(View view, int dx, int dy, int dScrollX, int dScrollY);
    }

    /**
     * Weak keys let a view be garbage-collected without an explicit remove; the lists themselves
     * are strongly held.
     */
    private static final Map<View, List<OnScrollListener>> listeners = new WeakHashMap<>();

    public static synchronized void addListener(View view, OnScrollListener listener) {
        List<OnScrollListener> list = listeners.get(view);
        // The list is created even when the listener is null, leaving an empty entry until the
        // view is collected.
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(view, list);
        }
        // A listener already in the list, by equals, is not added twice, so it is called once per
        // scroll.
        if (listener != null && !list.contains(listener)) {
            list.add(listener);
        }
    }

    public static synchronized void removeListener(View view, OnScrollListener listener) {
        List<OnScrollListener> list = listeners.get(view);
        if (list != null) {
            list.remove(listener);
            // The view's entry is dropped once the last listener is removed.
            if (list.isEmpty()) {
                listeners.remove(view);
            }
        }
    }

    public static void dispatchScroll(View view, int l, int t, int oldl, int oldt) {
        List<OnScrollListener> list;
        synchronized (ScrollListenerRegistry.class) {
            list = listeners.get(view);
            if (list == null) {
                return;
            }
            // The list is copied under the lock and listeners run outside it, so a listener may
            // add or remove listeners during dispatch.
            list = new ArrayList<>(list);
        }
        for (OnScrollListener listener : list) {
            // Example: l=120, oldl=100 gives dx=20 and dScrollX=120; dy and dScrollY follow the
            // same pattern.
            listener.onScrolled(view, l - oldl, t - oldt, l, t);
        }
    }
}
