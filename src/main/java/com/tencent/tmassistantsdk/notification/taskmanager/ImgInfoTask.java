/*
 * ImageTask built from an ImgInfo, taking its data as the url and folding its type into image
 * types 1, 2 or 3. Other types keep 0, and a null ImgInfo leaves the url empty, so start ends with
 * -3.
 */
package com.tencent.tmassistantsdk.notification.taskmanager;

import com.tencent.tmassistantsdk.notification.protocol.jce.ImgInfo;

public class ImgInfoTask extends ImageTask
{
  public ImgInfoTask(ImgInfo imgInfo)
  {
    super("", 0);
    if (imgInfo != null)
    {
      this.url = imgInfo.data;
      switch (imgInfo.type)
      {
      default:
        break;
      case 1:
      case 3:
      case 4:
        this.imageType = 1;
        break;
      case 5:
      case 6:
        this.imageType = 2;
        break;
      case 2:
        this.imageType = 3;
      }
    }
  }
}
