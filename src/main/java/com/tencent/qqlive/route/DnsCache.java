/*
 * Caches one DnsLookupHandler per host name, so repeated resolveHost calls for a host share its
 * lookup state. clearCache wakes threads waiting inside those handlers and then drops every entry,
 * so the next call starts a fresh lookup.
 */
package com.tencent.qqlive.route;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DnsCache {
    // 保存host和DnsLookupHandler之间的映射关系
    private static volatile ConcurrentHashMap<String, DnsLookupHandler> cache = new ConcurrentHashMap<String, DnsLookupHandler>();

    public static String resolveHost(String host) {
        DnsLookupHandler item = cache.get(host);
        // Double-checked creation under the class lock makes two threads asking for a new host get
        // the same handler instead of starting two lookups.
        if (item == null) {
            synchronized (DnsCache.class) {
                item = cache.get(host);
                if (item == null) {
                    item = new DnsLookupHandler(host);
                    cache.put(host, item);
                }
            }
        }
        return item.resolve();
    }

    public static void clearCache() {
        synchronized (DnsCache.class) {
            for (Map.Entry<String, DnsLookupHandler> entry : cache.entrySet()) {
                entry.getValue().notifyWaiters();
            }
            cache.clear();
        }
    }
}
