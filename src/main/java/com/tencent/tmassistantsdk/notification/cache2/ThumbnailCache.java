/*
 * Two-tier in-memory bitmap cache with a disk area, keyed by hashed file paths. getCachePath turns
 * each key into a path under the chosen internal or external directory, and that path is the key
 * in both maps and on disk. putThumbnail places bitmaps in the strong LRU map, which counts bytes
 * in memorySize and demotes entries to the soft map; getThumbnail reads the strong map and then
 * the soft map. The key-based disk methods run under diskLock and do nothing when diskCountLimit
 * is 0 or less, and the FileLruCache exists only after limitDiskCache.
 */
package com.tencent.tmassistantsdk.notification.cache2;

import android.graphics.Bitmap;
import android.util.Log;

import com.tencent.tmassistantbase.common.DebugConfig;
import com.tencent.tmassistantbase.util.HashUtil;
import com.tencent.tmassistantbase.util.TMLog;
import com.tencent.tmassistantsdk.notification.util.FileUtils;
import com.tencent.tmassistantsdk.notification.util.MemoryInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.LinkedHashMap;

public class ThumbnailCache
{
  protected FileLruCache diskCache;
  /**
   * Running byte total of the bitmaps in the strong map, counted as rowBytes times height;
   * putThumbnail, BitmapLruMap eviction and clear update it.
   */
  long memorySize;
  /**
   * Entry cap for the strong map; the soft map uses the same cap, though its initial capacity is
   * twice this value.
   */
  protected int memoryMaxEntries = 0;
  /**
   * Zero or below disables the key-based disk methods and limitDiskCache.
   */
  protected int diskCountLimit = 0;
  /**
   * Serialises file reads, writes, deletes and size checks across threads.
   */
  private Object diskLock = new Object();
  private boolean external = false;
  /**
   * Byte budget of the strong map, in kilobytes; the constructor overwrites this default.
   */
  long memoryLimit = 4096L;
  /**
   * Share of the maximum heap that the constructor gives to the strong map when it sizes
   * memoryLimit.
   */
  private float memoryRatio = 0.05F;
  protected int mode;
  protected LinkedHashMap memoryCache;
  protected LinkedHashMap softCache;
  /**
   * Receives each BitmapReference once its bitmap has been collected; cleanReferenceQueue drains
   * it.
   */
  protected ReferenceQueue referenceQueue;
  String cacheName;
  private String externalDir;
  private String internalDir;

  public ThumbnailCache(String cacheName, String dirName, int memoryMaxEntries, int diskCountLimit, int mode, boolean external)
  {
    // Heap megabytes times 1024 gives kilobytes; with a 256 MB heap and a ratio of 0.05 this is
    // 13107 KB, after the cast truncates 13107.2.
    this.memoryLimit = ((long)(MemoryInfo.getMaxHeapMb() * 1024 * this.memoryRatio));
    this.mode = mode;
    // The maps are built before memoryMaxEntries is assigned, but their eviction checks read that
    // field only when entries are added later.
    this.memoryCache = new BitmapLruMap(this, memoryMaxEntries, 0.75F, true);
    this.softCache = new CountLruMap(this, memoryMaxEntries * 2, 0.75F, true);
    this.referenceQueue = new ReferenceQueue();
    this.memoryMaxEntries = memoryMaxEntries;
    this.diskCountLimit = diskCountLimit;
    this.external = external;
    this.cacheName = cacheName;
    if (this.external)
    {
      String externalRoot = FileUtils.getExternalDir();
      this.externalDir = FileUtils.ensureDir(externalRoot + "ThumbnailCache" + File.separator + dirName, true);
    }
    else
    {
      String internalRoot = FileUtils.getInternalDir();
      this.internalDir = FileUtils.ensureDir(internalRoot + File.separator + "ThumbnailCache" + File.separator + dirName, true);
    }
  }

  // Looks in the strong map first, then in the soft references.
  public Bitmap getThumbnail(String key)
  {
    Bitmap bitmap = null;
    if (key == null)
      return bitmap;
    // Both maps use the full hashed path as their key, never the raw key.
    String str = getCachePath(key);
    TMLog.d("GodFather", "ThumbnailCache getThumbnail key is " + key + " dest is " + str);
    try
    {
      if (this.memoryCache != null)
        synchronized (this.memoryCache)
        {
          bitmap = (Bitmap)this.memoryCache.get(str);
          Log.d("GodFather", "ThumbnailCache getThumbnail key is " + key + " dest is " + str + " by mBitmapLinkedHashMap " + (bitmap == null ? "missing" : "get it"));
        }
      // A soft hit is returned as it is and stays in the soft map; it is not moved back into the
      // strong map.
      if (bitmap == null)
        synchronized (this.softCache)
        {
          if (this.softCache.containsKey(str))
          {
            bitmap = (Bitmap)((BitmapReference)this.softCache.get(str)).get();
            if (bitmap == null)
            {
              if (DebugConfig.isLogEnabled())
                Log.d("GodFather", "ThumbnailCache getThumbnail key is " + key + " dest is " + str + " by mBitmapSoftReferenceLinkedHashMap Bitmap already released.");
              // A cleared reference means the bitmap was collected, so the stale entry is removed
              // at once instead of waiting for cleanReferenceQueue.
              this.softCache.remove(str);
            }
            else if (DebugConfig.isLogEnabled())
            {
              Log.d("GodFather", "ThumbnailCache getThumbnail key is " + key + " dest is " + str + " by mBitmapSoftReferenceLinkedHashMap Bitmap get it");
            }
          }
          else if (DebugConfig.isLogEnabled())
          {
            Log.d("GodFather", "ThumbnailCache getThumbnail key is " + key + " dest is " + str + " by mBitmapSoftReferenceLinkedHashMap missing");
          }
        }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      // Any hit, strong or soft, refreshes this path's disk LRU usage when a disk cache exists.
      if ((bitmap != null) && (this.diskCache != null))
        this.diskCache.markUsed(str);
    }
    return bitmap;
  }

  /**
   * Stores a bitmap under the hashed path of key. A null bitmap is ignored, and a path that is
   * already present is left unchanged, so a second put with a new bitmap does not replace the
   * first.
   */
  public void putThumbnail(String key, Bitmap bitmap)
  {
    if (bitmap != null)
    {
      String str = getCachePath(key);
      if (DebugConfig.isLogEnabled())
        Log.d("GodFather", "ThumbnailCache putThumbnail key is " + key + " dest is " + str);
      if (this.diskCache != null)
        this.diskCache.markUsed(str);
      try
      {
        // Purging collected soft entries first keeps the soft map from holding dead references.
        cleanReferenceQueue();
        if (this.memoryCache != null)
        {
          synchronized (this.memoryCache)
          {
            if (!this.memoryCache.containsKey(str))
            {
              // put may trigger BitmapLruMap eviction before the next line adds this bitmap's
              // bytes, so the budget check sees the total without the new bitmap.
              this.memoryCache.put(str, bitmap);
              if (DebugConfig.isLogEnabled())
                Log.d("GodFather", "ThumbnailCache putThumbnail key is " + key + " dest is " + str + " add to mBitmapLinkedHashMap");
              // Example: a 100 by 100 ARGB_8888 bitmap has 400 row bytes, which adds 40000.
              this.memorySize += (long)(bitmap.getRowBytes() * bitmap.getHeight());
            }
          }
        }
        else
        {
          synchronized (this.softCache)
          {
            if (!this.softCache.containsKey(str))
            {
              BitmapReference reference = new BitmapReference(str, bitmap, this.referenceQueue);
              this.softCache.put(str, reference);
              if (DebugConfig.isLogEnabled())
                Log.d("GodFather", "ThumbnailCache putThumbnail key is " + key + " dest is " + str + " add to mBitmapSoftReferenceLinkedHashMap");
            }
          }
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  // Drops soft-map entries whose bitmaps were collected.
  private void cleanReferenceQueue()
  {
    synchronized (this.softCache)
    {
      while (true)
      {
        // poll does not block, so the loop ends as soon as the queue is empty.
        Reference reference = this.referenceQueue.poll();
        if (reference == null)
          return;
        if (DebugConfig.isLogEnabled())
          Log.d("GodFather", "ThumbnailCache cleanReferenceQueue uri is " + ((BitmapReference)reference).key + " remove from mBitmapSoftReferenceLinkedHashMap");
        this.softCache.remove(((BitmapReference)reference).key);
      }
    }
  }

  public void clear()
  {
    // Holding both locks means no reader sees one map cleared and the other not.
    synchronized (this.memoryCache)
    {
      synchronized (this.softCache)
      {
        this.memoryCache.clear();
        this.softCache.clear();
        this.memorySize = 0L;
        // Lowers memoryRatio by 0.0002 on each call, for example from 0.05 to 0.0498.
        this.memoryRatio = ((float)(this.memoryRatio - 0.0002D));
        return;
      }
    }
  }

  /**
   * Creates the disk LRU over the cache directory on the first call and re-runs its init on later
   * calls; with diskCountLimit at 0 or less it does nothing.
   */
  public void limitDiskCache()
  {
    if (this.diskCountLimit > 0)
    {
      if (this.diskCache == null)
      {
        File dir = new File(this.external ? this.externalDir : this.internalDir);
        if (DebugConfig.isLogEnabled())
          Log.d("GodFather", "ThumbnailCache doThumbnailCacheLimit do ThumbnailCountLimitedDiskCacheLRU for " + dir.getPath());
        this.diskCache = new FileLruCache(dir, this.diskCountLimit);
      }
      else
      {
        this.diskCache.init();
        if (DebugConfig.isLogEnabled())
          Log.d("GodFather", "ThumbnailCache doThumbnailCacheLimit do ThumbnailCountLimitedDiskCacheLRU.reload for " + (this.external ? this.externalDir : this.internalDir));
      }
    }
  }

  /**
   * Asks the disk LRU to persist its usage record; has no effect before limitDiskCache has created
   * the disk cache.
   */
  public void flushDisk()
  {
    if (this.diskCache != null)
      this.diskCache.persistLastUsage();
  }

  /**
   * Builds the storage path as the active directory plus the HashUtil hash of key, and recreates
   * the directory if it is missing; a null key throws NullPointerException at key.toString().
   */
  public String getCachePath(String key)
  {
    String str;
    if (this.external)
    {
      str = this.externalDir + File.separator + hashKey(key.toString());
      File dir = new File(this.externalDir);
      if (!dir.exists())
        dir.mkdirs();
    }
    else
    {
      str = this.internalDir + File.separator + hashKey(key.toString());
      File dir = new File(this.internalDir);
      if (!dir.exists())
        dir.mkdirs();
    }
    if (DebugConfig.isLogEnabled())
      Log.d("GodFather", "ThumbnailCache getCachePath path is " + str);
    return str;
  }

  private String hashKey(String key)
  {
    return HashUtil.hash(key);
  }

  /**
   * Returns the size FileUtils reports for the key's file, or 0 when disk use is disabled.
   */
  public long getFileSizeForKey(String key)
  {
    long l = 0L;
    if (this.diskCountLimit > 0)
    {
      String str = getCachePath(key);
      synchronized (this.diskLock)
      {
        l = FileUtils.getFileSize(str);
      }
      if (DebugConfig.isLogEnabled())
        Log.d("GodFather", "ThumbnailCache getFileSizeForKey key is " + key + " path is " + str + " fileSize is " + l);
    }
    return l;
  }

  /**
   * Reads the whole file for key into memory; returns null when disk use is disabled or when
   * FileUtils.readFile reports failure.
   */
  public byte[] readDataForKey(String key)
  {
    byte[] arrayOfByte = null;
    if (this.diskCountLimit > 0)
    {
      String str = getCachePath(key);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      synchronized (this.diskLock)
      {
        if ((out != null) && (FileUtils.readFile(str, out)))
        {
          arrayOfByte = out.toByteArray();
          if (DebugConfig.isLogEnabled())
            Log.d("GodFather", "ThumbnailCache readeDataForPath is " + str + (arrayOfByte != null ? " successful." : " failure."));
        }
        try
        {
          // Runs whether the read succeeded or not; closing a ByteArrayOutputStream has no effect
          // on bytes already taken from it.
          out.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    }
    return arrayOfByte;
  }

  /**
   * Works like readDataForKey but takes a ready path and skips the diskCountLimit check, so it
   * reads even when disk use is disabled.
   */
  public byte[] readDataForPath(String path)
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] arrayOfByte = null;
    synchronized (this.diskLock)
    {
      if ((out != null) && (FileUtils.readFile(path, out)))
      {
        arrayOfByte = out.toByteArray();
        if (DebugConfig.isLogEnabled())
          Log.d("GodFather", "ThumbnailCache readeDataForPath is " + path + (arrayOfByte != null ? " successful." : " failure."));
      }
      try
      {
        out.close();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      return arrayOfByte;
    }
  }

  /**
   * Writes data to the key's file under diskLock and returns FileUtils.writeFile's result; returns
   * false when disk use is disabled or data is null.
   */
  public boolean writeFileForKey(String key, byte[] data)
  {
    boolean bool = false;
    if (this.diskCountLimit > 0)
    {
      String str = getCachePath(key);
      // Low free space is only logged; the write still goes ahead.
      if ((FileUtils.getFreeSpace() < 30) && (DebugConfig.isLogEnabled()))
        Log.d("GodFather", "ThumbnailCache writeFileForkey key is " + key + " path is " + str + " SD Low Space : " + FileUtils.getFreeSpace());
      if (data != null)
        synchronized (this.diskLock)
        {
          bool = FileUtils.writeFile(data, str);
          if (DebugConfig.isLogEnabled())
            Log.d("GodFather", "ThumbnailCache writeFileForkey key is " + key + " path is " + str + (bool ? " successful." : " failure."));
        }
    }
    return bool;
  }

  /**
   * Deletes the key's file and returns FileUtils.deleteFile's result, or false when disk use is
   * disabled.
   */
  public boolean deleteFileForKey(String key)
  {
    boolean bool = false;
    if (this.diskCountLimit > 0)
    {
      String str = getCachePath(key);
      synchronized (this.diskLock)
      {
        bool = FileUtils.deleteFile(str);
        if (DebugConfig.isLogEnabled())
          Log.d("GodFather", "ThumbnailCache deleteFileForkey key is " + key + " path is " + str + (bool ? " successful." : " failure."));
      }
    }
    return bool;
  }
}
