/*
 * Access-ordered LinkedHashMap that holds the strong bitmaps of a ThumbnailCache and trims itself
 * after each insertion. It reads and changes the owning cache's shared memorySize counter, and
 * moves evicted entries into that cache's soft map, registered with its reference queue.
 */
package com.tencent.tmassistantsdk.notification.cache2;

import android.graphics.Bitmap;

import com.tencent.tmassistantbase.util.TMLog;

import java.util.LinkedHashMap;
import java.util.Map;

class BitmapLruMap extends LinkedHashMap
{
  final ThumbnailCache cache;

  BitmapLruMap(ThumbnailCache cache, int initialCapacity, float loadFactor, boolean accessOrder)
  {
    super(initialCapacity, loadFactor, accessOrder);
    this.cache = cache;
  }

  // Over the memory budget the eldest entry is dropped; over the entry count it moves to the soft map.
  @Override
  protected boolean removeEldestEntry(Map.Entry eldest)
  {
    boolean bool;
    // memorySize is in bytes and memoryLimit in kilobytes, so dividing by 1024 compares like
    // units; with a 13107 KB limit, eviction starts once memorySize reaches 13108 * 1024 bytes.
    if (this.cache.memorySize / 1024L > this.cache.memoryLimit)
    {
      if ((eldest != null) && (eldest.getValue() != null))
      {
        long l = this.cache.memorySize;
        int rowBytes = ((Bitmap)eldest.getValue()).getRowBytes();
        // Subtracts rowBytes times height, the same figure putThumbnail added, so the counter
        // stays in step with the map.
        this.cache.memorySize = l - ((Bitmap)eldest.getValue()).getHeight() * rowBytes;
      }
      bool = true;
    }
    else if (size() > this.cache.memoryMaxEntries)
    {
      BitmapReference reference = new BitmapReference((String)eldest.getKey(), (Bitmap)eldest.getValue(), this.cache.referenceQueue);
      this.cache.softCache.put(eldest.getKey(), reference);
      TMLog.d("GodFather", "ThumbnailCache mBitmapLinkedHashMap removeEldestEntry key is " + (String)eldest.getKey() + " add to mBitmapSoftReferenceLinkedHashMap");
      bool = true;
    }
    else
    {
      bool = false;
    }
    return bool;
  }
}
