/*
 * Receives the bitmap an ImageTask delivers, which may be null.
 */
package com.tencent.tmassistantsdk.notification.taskmanager;

import android.graphics.Bitmap;

public abstract interface BitmapCallback
{
  public abstract void onBitmapReady(Bitmap bitmap);
}
