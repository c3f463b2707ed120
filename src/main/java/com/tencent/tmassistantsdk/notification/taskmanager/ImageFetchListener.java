package com.tencent.tmassistantsdk.notification.taskmanager;

import com.tencent.tmassistantsdk.notification.cache2.ThumbnailRequest;
import com.tencent.tmassistantsdk.notification.cache2.ThumbnailRequestListener2;

/**
 * Maps fetch outcomes to codes: 0 usable bitmap, -4 null request, -5 missing or recycled bitmap,
 * -2 failure.
 */
class ImageFetchListener
  implements ThumbnailRequestListener2
{
  final ImageTask task;

  ImageFetchListener(ImageTask paramImageTask)
  {
    this.task = paramImageTask;
  }

  @Override
  public void onCompleted(ThumbnailRequest paramThumbnailRequest)
  {
    if (paramThumbnailRequest == null)
      this.task.deliver(-4, null);
    else if ((paramThumbnailRequest.bitmap != null) && (!paramThumbnailRequest.bitmap.isRecycled()))
      this.task.deliver(0, paramThumbnailRequest.bitmap);
    else
      this.task.deliver(-5, paramThumbnailRequest.bitmap);
  }

  @Override
  public void onFailed(ThumbnailRequest paramThumbnailRequest)
  {
    this.task.deliver(-2, null);
  }
}
