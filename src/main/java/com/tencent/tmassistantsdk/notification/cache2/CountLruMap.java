package com.tencent.tmassistantsdk.notification.cache2;

import java.util.LinkedHashMap;
import java.util.Map;

class CountLruMap extends LinkedHashMap
{
  final ThumbnailCache cache;

  CountLruMap(ThumbnailCache paramThumbnailCache, int paramInt, float paramFloat, boolean paramBoolean)
  {
    super(paramInt, paramFloat, paramBoolean);
    this.cache = paramThumbnailCache;
  }

  @Override
  protected boolean removeEldestEntry(Map.Entry paramEntry)
  {
    // Caps the soft map at memoryMaxEntries, dropping the least recently accessed entry first.
    return size() > this.cache.memoryMaxEntries;
  }
}
