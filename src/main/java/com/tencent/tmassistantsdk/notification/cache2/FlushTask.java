/*
 * Runnable that, for each of the 12 cacheSpecs slots with positive height, calls limitDiskCache on
 * the owner's cache at that index.
 */
package com.tencent.tmassistantsdk.notification.cache2;

class FlushTask
  implements Runnable
{
  final ThumbnailDownloader owner;

  FlushTask(ThumbnailDownloader owner)
  {
    this.owner = owner;
  }
  @Override
  public void run() {
    for (int i = 0; i < 12; i++)

      if (ThumbnailDownloader.cacheSpecs[i].height > 0)
        this.owner.caches[i].limitDiskCache();
  }
}
