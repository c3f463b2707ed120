/*
 * Plain holder for an image path, target size and quality; a quality of 0 is replaced by
 * MemoryInfo.reserved at construction.
 */
package com.tencent.tmassistantsdk.notification.cache2;

import com.tencent.tmassistantsdk.notification.util.MemoryInfo;

public class ImageSpec
{
  public String path;
  public int width;
  public int height;
  public int quality;

  public ImageSpec(String path, int width, int height, int quality)
  {
    this.path = path;
    this.width = width;
    this.height = height;
    if (quality == 0)
      quality = MemoryInfo.reserved;
    this.quality = quality;
  }
}
