// Stand-in for QQ connect's listener manager (com.tencent.connect.common): keeps the listener of each pending request
// code until the QQ app's answer comes back through the activity result.
package com.tencent.connect.common;

import android.util.SparseArray;

import com.tencent.tauth.IUiListener;

public final class b {
    private static final b INSTANCE = new b();
    private final SparseArray<IUiListener> listeners = new SparseArray<>();

    private b() {
    }

    public static b a() {
        return INSTANCE;
    }

    /** Sets (or with null clears) the listener of a request code; returns the one it replaces. */
    public synchronized IUiListener a(int requestCode, IUiListener listener) {
        IUiListener old = listeners.get(requestCode);
        if (listener == null) {
            listeners.remove(requestCode);
        } else {
            listeners.put(requestCode, listener);
        }
        return old;
    }

    public synchronized IUiListener b(int requestCode) {
        return listeners.get(requestCode);
    }
}
