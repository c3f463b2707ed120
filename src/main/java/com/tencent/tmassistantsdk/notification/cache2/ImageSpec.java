package com.tencent.tmassistantsdk.notification.cache2;

import com.tencent.tmassistantsdk.notification.util.MemoryInfo;

public class ImageSpec
{
  public String path;
  public int width;
  public int height;
  public int quality;

  public ImageSpec(String paramString, int paramInt1, int paramInt2, int paramInt3)
  {
    this.path = paramString;
    this.width = paramInt1;
    this.height = paramInt2;
    // A quality of 0 means unset and takes MemoryInfo.reserved instead.
    if (paramInt3 == 0)
      paramInt3 = MemoryInfo.reserved;
    this.quality = paramInt3;
  }
}
