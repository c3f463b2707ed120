/*
 * Turns the outcome of a thumbnail request into an ImageTask result code: 0 with a usable bitmap,
 * -4 for a null request, -5 for a missing or recycled bitmap, and -2 on failure.
 */
package com.tencent.tmassistantsdk.notification.taskmanager;

import com.tencent.tmassistantsdk.notification.cache2.ThumbnailRequest;
import com.tencent.tmassistantsdk.notification.cache2.ThumbnailRequestListener2;

class ImageFetchListener
  implements ThumbnailRequestListener2
{
  final ImageTask task;

  ImageFetchListener(ImageTask task)
  {
    this.task = task;
  }

  @Override
  public void onCompleted(ThumbnailRequest request)
  {
    if (request == null)
      this.task.deliver(-4, null);
    else if ((request.bitmap != null) && (!request.bitmap.isRecycled()))
      this.task.deliver(0, request.bitmap);
    else
      this.task.deliver(-5, request.bitmap);
  }

  @Override
  public void onFailed(ThumbnailRequest request)
  {
    this.task.deliver(-2, null);
  }
}
