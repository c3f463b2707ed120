package com.tencent.qqlive.utils;

import java.util.Collection;

/**
 * Walks a collection, handing each non-null item to a callback. A null collection does nothing.
 */
public class ListUtils {

    public interface ItemCallback<T> {
        void onItem(T item);
    }

    public static <T> void forEach(Collection<? extends T> items, ItemCallback<T> callback) {
        if (items == null || callback == null) {
            return;
        }
        for (T item : items) {
            if (item != null) {
                callback.onItem(item);
            }
        }
    }
}
