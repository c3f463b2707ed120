package com.tencent.tmassistantsdk.notification.manager;

/**
 * Told when memory runs low and caches should be trimmed.
 */
public interface Callback {
    void onChanged();
}
