package com.tencent.tmassistantsdk.notification.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.tmassistantsdk.notification.manager.MonitorManager;

import java.lang.reflect.Field;

public class BitmapUtils
{
  /**
   * First-pass options decode bounds only. inNativeAlloc is set by reflection where the field
   * exists, and any failure is ignored.
   */
  public static BitmapFactory.Options createDecodeOptions()
  {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    options.inPurgeable = true;
    options.inInputShareable = true;
    options.inSampleSize = 1;
    try
    {
      Field f = BitmapFactory.Options.class.getField("inNativeAlloc");
      f.setBoolean(options, true);
    }
    catch (IllegalArgumentException e) {}catch (SecurityException e) {}catch (IllegalAccessException e) {}catch (NoSuchFieldException e) {}
    return options;
  }
  
  /**
   * A requested width or height of 0 means the original size. Returns null for null bytes or
   * unreadable bounds.
   */
  public static Bitmap decodeSampled(byte[] bytes, int reqWidth, int reqHeight)
  {
    Bitmap ret = null;
    if (bytes != null)
    {
      BitmapFactory.Options options = createDecodeOptions();
      
      BitmapFactory.decodeByteArray(bytes, 0, 0 + bytes.length, options);
      int origWidth = options.outWidth;
      int origHeight = options.outHeight;
      int dw = reqWidth;
      if (reqWidth == 0) {
        dw = options.outWidth;
      }
      int dh = reqHeight;
      if (reqHeight == 0) {
        dh = options.outHeight;
      }
      if ((options.outHeight > 0) && (options.outWidth > 0))
      {
        options = computeSampleOptions(options, dw, dh);
        try
        {
          ret = BitmapFactory.decodeByteArray(bytes, 0, 0 + bytes.length, options);
        }
        catch (OutOfMemoryError e)
        {
          MonitorManager.getInstance().clearMemory();
          
          // After an OutOfMemoryError there is one retry with a sample size one larger. A second
          // error propagates.
          options.inSampleSize += 1;
          ret = BitmapFactory.decodeByteArray(bytes, 0, 0 + bytes.length, options);
        }
        if (ret != null)
        {
          float scale = MemoryInfo.scale;
          // When 0 < scale < 2, the result is sized from the original dimensions, not the sampled
          // ones. For example, an 800x600 original with scale 1.0 becomes 400x300.
          if ((scale > 0.0F) && (scale - 2.0F < 0.0F))
          {
            int nh = (int)(origHeight * scale / 2.0F);
            int nw = (int)(origWidth * scale / 2.0F);
            Bitmap newBmp;
            try
            {
              newBmp = Bitmap.createScaledBitmap(ret, nw, nh, true);
            }
            catch (Throwable e)
            {
              MonitorManager.getInstance().clearMemory();
              newBmp = Bitmap.createScaledBitmap(ret, nw, nh, true);
            }
            // createScaledBitmap can return its input unchanged. Only a distinct source is
            // recycled.
            if (newBmp != ret) {
              ret.recycle();
            }
            return newBmp;
          }
        }
      }
    }
    return ret;
  }
  
  public static BitmapFactory.Options computeSampleOptions(BitmapFactory.Options options, int targetW, int targetH)
  {
    return computeSampleOptionsInternal(options, targetW, targetH, false);
  }
  
  /**
   * Finds the largest sample size that keeps both dimensions at or above the target, with a
   * minimum of 1. For example, 1000x800 with a 300x300 target stops at 3 (333x266) and returns 2.
   */
  private static BitmapFactory.Options computeSampleOptionsInternal(BitmapFactory.Options options, int targetW, int targetH, boolean or)
  {
    options.inJustDecodeBounds = false;
    options.inSampleSize = 2;
    if (or) {
      while ((options.outWidth / options.inSampleSize >= targetW) || (options.outHeight / options.inSampleSize >= targetH)) {
        options.inSampleSize += 1;
      }
    }
    while ((options.outWidth / options.inSampleSize >= targetW) && (options.outHeight / options.inSampleSize >= targetH)) {
      options.inSampleSize += 1;
    }
    options.inSampleSize -= 1;
    return options;
  }
}
