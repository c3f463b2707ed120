/*
 * Access-ordered map for the soft-reference tier that drops its least recently used entry once its
 * size exceeds the owning cache's memoryMaxEntries.
 */
package com.tencent.tmassistantsdk.notification.cache2;

import java.util.LinkedHashMap;
import java.util.Map;

class CountLruMap extends LinkedHashMap
{
  final ThumbnailCache cache;

  CountLruMap(ThumbnailCache cache, int initialCapacity, float loadFactor, boolean accessOrder)
  {
    super(initialCapacity, loadFactor, accessOrder);
    this.cache = cache;
  }

  @Override
  protected boolean removeEldestEntry(Map.Entry eldest)
  {
    return size() > this.cache.memoryMaxEntries;
  }
}
