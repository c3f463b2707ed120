/*
 * Null-tolerant iteration over a Map that hands each entry's key and value to a callback.
 */
package com.tencent.moka.utils;

import java.util.Map;

public class MapUtil {
    public interface MapEntryCallback<K, V> {
        void onEntry(K key, V value);
    }

    public static <K, V> void forEach(Map<K, V> map, MapEntryCallback<K, V> callback) {
        // A null map or callback is a no-op; entries arrive in the map's own entrySet order.
        if (map == null || callback == null) {
            return;
        }

        for (Map.Entry<K, V> entry : map.entrySet()) {
            callback.onEntry(entry.getKey(), entry.getValue());
        }
    }
}
