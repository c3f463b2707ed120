/*
 * Parses the API level from the Build.VERSION.SDK string, returning 0 when it is not a number.
 */
package com.tencent.tmassistantsdk.notification.util;

import android.os.Build;

public class SdkVersion
{
  protected static int cachedSdkVersion = 0;
  
  public static int getSdkVersion()
  {
    int version = 0;
    try
    {
      version = Integer.valueOf(Build.VERSION.SDK).intValue();
    }
    catch (NumberFormatException e) {}
    return version;
  }
}
