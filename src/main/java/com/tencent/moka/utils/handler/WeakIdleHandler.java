/*
 * Base for message-queue idle callbacks that hold their target only weakly, so getReferent returns
 * null once the target has been garbage-collected.
 */
package com.tencent.moka.utils.handler;

import android.os.MessageQueue;

import java.lang.ref.WeakReference;

/**
 * MessageQueue.IdleHandler with WeakReference
 */
public abstract class WeakIdleHandler<T> implements MessageQueue.IdleHandler {
    private WeakReference<T> reference;

    public WeakIdleHandler(T referent) {
        reference = new WeakReference<>(referent);
    }

    protected T getReferent() {
        return reference.get();
    }
}
