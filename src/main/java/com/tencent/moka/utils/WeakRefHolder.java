/*
 * Base for classes that keep an object through a weak reference, so holding it does not stop
 * garbage collection. getReferent returns null once the object has been collected.
 */
package com.tencent.moka.utils;

import java.lang.ref.WeakReference;

/**
 * 简化弱引用持有
 *
 */
public abstract class WeakRefHolder<T> {

    private WeakReference<T> ref;

    protected WeakRefHolder(T ref) {
        this.ref = new WeakReference<T>(ref);
    }

    protected T getReferent() {
        return ref.get();
    }
}
