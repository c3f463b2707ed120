/*
 * Static memory helpers: the heap limit and a scale factor derived from it, plus total and
 * available RAM parsed from /proc/meminfo as byte counts. The public scale field is read by
 * BitmapUtils.decodeSampled, which skips rescaling while it is at its default of 0.
 */
package com.tencent.tmassistantsdk.notification.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class MemoryInfo
{
  public static boolean enabled = true;
  public static float scale = 0.0F;
  public static int reserved = 0;
  private static boolean verbose = true;
  
  public static int getCoreCount()
  {
    if (verbose) {
    }
    return 4;
  }
  
  public static final int getMaxHeapMb()
  {
    return (int)(Runtime.getRuntime().maxMemory() / 1024L / 1024L);
  }
  
  public static final float getScaleFactor()
  {
    // Expresses the heap limit relative to 48 MB: a 192 MB limit gives 4.0, and a 24 MB limit
    // gives 0.5.
    return getMaxHeapMb() / 48.0F;
  }
  
  public static long getTotalMemory()
  {
    FileReader fr = null;BufferedReader bf = null;
    try
    {
      fr = new FileReader("/proc/meminfo");
      bf = new BufferedReader(fr, 8192);
      
      String strLine = bf.readLine();
      if (strLine != null)
      {
        // Takes the text between ':' and 'k' on the first line and converts kB to bytes:
        // "MemTotal: 2048 kB" gives 2097152.
        long l = Long.parseLong(strLine.substring(strLine.indexOf(':') + 1, strLine.indexOf('k')).trim()) * 1024L;return l;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (fr != null) {
        try
        {
          fr.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
      if (bf != null) {
        try
        {
          bf.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    }
    // Reached on a read or parse error, or on an empty file.
    return 0L;
  }
  
  /**
   * Skips the first /proc/meminfo line and sums the next three values in bytes, or returns the
   * MemAvailable value alone when the third line holds it. A missing line adds 0.
   */
  public static long getAvailableMemory()
  {
    FileReader fr = null;BufferedReader bf = null;
    try
    {
      fr = new FileReader("/proc/meminfo");
      bf = new BufferedReader(fr, 8192);
      
      bf.readLine();
      long available = 0L;
      String availableMem = bf.readLine();
      String freeMem = bf.readLine();
      String cachedMem = bf.readLine();
      
      // When the third line starts with MemAvailable, that value alone is returned.
      if (freeMem != null && freeMem.startsWith("MemAvailable")) {
        return parseMemInfoValue(freeMem);
      }
      
      available += parseMemInfoValue(availableMem);
      available += parseMemInfoValue(freeMem);
      available += parseMemInfoValue(cachedMem);
      
      return available;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      StreamUtils.closeQuietly(fr);
      StreamUtils.closeQuietly(bf);
    }
    return 0L;
  }
  
  private static long parseMemInfoValue(String value)
  {
    if (value != null)
    {
      // A line with no 'k' makes substring throw outside the try below; getAvailableMemory's catch
      // then returns 0.
      value = value.substring(value.indexOf(':') + 1, value.indexOf('k')).trim();
      try
      {
        return Long.parseLong(value) * 1024L;
      }
      catch (Exception e) {}
    }
    return 0L;
  }
}
