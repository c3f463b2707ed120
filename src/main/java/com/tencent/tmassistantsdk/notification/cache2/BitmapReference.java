/*
 * Soft reference to a bitmap that carries its cache key, so that an enqueued reference can be
 * removed from the soft map by that key.
 */
package com.tencent.tmassistantsdk.notification.cache2;

import android.graphics.Bitmap;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;

public class BitmapReference extends SoftReference
{
  public String key = null;

  public BitmapReference(String key, Bitmap bitmap, ReferenceQueue queue)
  {
    super(bitmap, queue);
    this.key = key;
  }
}
