/*
 * Loader task that fetches one image through ThumbnailManager by url and type, passes the bitmap
 * to an optional BitmapCallback, and then reports the result code to its listener through
 * LoaderTask.
 */
package com.tencent.tmassistantsdk.notification.taskmanager;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.tmassistantsdk.notification.cache2.ThumbnailManager;
import com.tencent.tmassistantsdk.notification.cache2.ThumbnailRequestListener2;

public class ImageTask extends LoaderTask
{
  public int imageType = -1;
  public String url = null;
  public BitmapCallback callback = null;
  public ThumbnailRequestListener2 fetchListener = new ImageFetchListener(this);

  public ImageTask(String url, int imageType)
  {
    this.imageType = imageType;
    this.url = url;
  }

  public synchronized void setCallback(BitmapCallback callback)
  {
    this.callback = callback;
  }

  @Override
  public void start()
  {
    // An image type of -1 or an empty url ends the task at once with -3.
    if ((this.imageType != -1) && (!TextUtils.isEmpty(this.url)))
    {
      // A cached bitmap is delivered at once; otherwise the fetch listener reports later.
      Bitmap bitmap = ThumbnailManager.getInstance().getThumbnail(this.url, this.imageType, this.fetchListener);
      if ((bitmap != null) && (!bitmap.isRecycled()))
        deliver(0, bitmap);
    }
    else
      deliver(-3, null);
  }

  /**
   * Synchronized with setCallback so the callback is read consistently; the callback is called
   * before the task listener is told the result.
   */
  protected synchronized void deliver(int result, Bitmap bitmap)
  {
    if (this.callback != null)
      this.callback.onBitmapReady(bitmap);
    super.notifyResult(result);
  }
}
