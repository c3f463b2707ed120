/*
 * Decodes and shapes bitmaps for notification images. decodeSampled is the main path. A
 * bounds-only decode using createDecodeOptions reads the image size. computeSampleOptions then
 * turns those options into a real decode at the largest integer sample size that keeps both sides
 * at or above the target. MemoryInfo.scale may shrink the result further. The other methods decode
 * raw bytes, render a drawable into a bitmap, or cut an oval from a bitmap's centre.
 */
package com.tencent.tmassistantsdk.notification.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.tencent.tmassistantsdk.notification.manager.MonitorManager;

import java.lang.reflect.Field;

public class BitmapUtils
{
  public static BitmapFactory.Options createDecodeOptions()
  {
    BitmapFactory.Options options = new BitmapFactory.Options();
    // The first decode only fills outWidth and outHeight; computeSampleOptionsInternal turns this
    // off before the real decode.
    options.inJustDecodeBounds = true;
    options.inPurgeable = true;
    options.inInputShareable = true;
    options.inSampleSize = 1;
    try
    {
      // The field is set through reflection, and any failure is ignored, so the options are then
      // returned without it.
      Field f = BitmapFactory.Options.class.getField("inNativeAlloc");
      f.setBoolean(options, true);
    }
    catch (IllegalArgumentException e) {}catch (SecurityException e) {}catch (IllegalAccessException e) {}catch (NoSuchFieldException e) {}
    return options;
  }
  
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
      // A requested size of 0 means the original dimension, which drives the sample size to 1
      // below.
      if (reqWidth == 0) {
        dw = options.outWidth;
      }
      int dh = reqHeight;
      if (reqHeight == 0) {
        dh = options.outHeight;
      }
      // If the bounds decode found no size, the method returns null without a second decode.
      if ((options.outHeight > 0) && (options.outWidth > 0))
      {
        options = computeSampleOptions(options, dw, dh);
        try
        {
          ret = BitmapFactory.decodeByteArray(bytes, 0, 0 + bytes.length, options);
        }
        catch (OutOfMemoryError e)
        {
          // There is one retry after running out of memory, with a sample size one larger; a
          // second failure reaches the caller.
          MonitorManager.getInstance().clearMemory();
          
          options.inSampleSize += 1;
          ret = BitmapFactory.decodeByteArray(bytes, 0, 0 + bytes.length, options);
        }
        if (ret != null)
        {
          float scale = MemoryInfo.scale;
          // Runs only when 0 < scale < 2, and sizes from the original, not the sampled,
          // dimensions. With a scale of 1.0, an 800x600 image becomes 400x300 whatever sample size
          // was used. At MemoryInfo's default of 0, this step is skipped.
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
            // createScaledBitmap can return the same bitmap when the size already matches, so the
            // input is recycled only when a new one was made.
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
  
  private static BitmapFactory.Options computeSampleOptionsInternal(BitmapFactory.Options options, int targetW, int targetH, boolean or)
  {
    options.inJustDecodeBounds = false;
    // The size grows from 2 while both scaled sides stay at or above the target; the final
    // decrement leaves the last size that passed. Example: 1000x800 toward 200x200 stops at 5 (160
    // < 200) and returns 4, which decodes to 250x200. If 2 already fails, the result is 1.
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
  
  /*
   * Bitmaps for notification images: decoded bytes, a drawable drawn into a bitmap, a round crop.
   */
    public static Bitmap decodeBitmap(byte[] data) {
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // Returns the drawable's own bitmap rather than a copy.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report -1, so each side is clamped to at least 1 pixel.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /** The centre of source, scaled into a width x height oval. */
    public static Bitmap createCircleBitmap(Bitmap source, int width, int height, Bitmap.Config config) {
        Bitmap output = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF oval = new RectF(0, 0, width, height);
        canvas.drawOval(oval, paint);
        // The oval is drawn first; SRC_IN then keeps source pixels only where the oval is opaque,
        // which makes the round mask.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Takes the largest centred square: a 300x200 source gives side 200, left 50 and top 0,
        // which is then stretched over the oval.
        int side = Math.min(source.getWidth(), source.getHeight());
        int left = (source.getWidth() - side) / 2;
        int top = (source.getHeight() - side) / 2;
        canvas.drawBitmap(source, new Rect(left, top, left + side, top + side), oval, paint);
        return output;
    }
}
