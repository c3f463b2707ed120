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

/**
 * Two-level memory cache of bitmaps with an optional count-limited disk cache. Every key is turned
 * into a file path under the cache directory, and that path is the key in both maps and on disk.
 */
public class ThumbnailCache
{
  protected FileLruCache diskCache;
  long memorySize;
  protected int memoryMaxEntries = 0;
  protected int diskCountLimit = 0;
  private Object diskLock = new Object();
  private boolean external = false;
  long memoryLimit = 4096L;
  private float memoryRatio = 0.05F;
  protected int mode;
  protected LinkedHashMap memoryCache;
  protected LinkedHashMap softCache;
  protected ReferenceQueue referenceQueue;
  String cacheName;
  private String externalDir;
  private String internalDir;

  public ThumbnailCache(String paramString1, String paramString2, int paramInt1, int paramInt2, int paramInt3, boolean paramBoolean)
  {
    // memoryLimit is in KB: max heap MB × 1024 × ratio. A 256 MB heap gives 256 × 1024 × 0.05 ≈
    // 13107 KB, replacing the 4096 default.
    this.memoryLimit = ((long)(MemoryInfo.getMaxHeapMb() * 1024 * this.memoryRatio));
    this.mode = paramInt3;
    // Both maps use access order, so get moves an entry to the newest end and the eldest is the
    // least recently used.
    this.memoryCache = new BitmapLruMap(this, paramInt1, 0.75F, true);
    // The soft map also evicts once it holds more than memoryMaxEntries entries.
    this.softCache = new CountLruMap(this, paramInt1 * 2, 0.75F, true);
    this.referenceQueue = new ReferenceQueue();
    this.memoryMaxEntries = paramInt1;
    this.diskCountLimit = paramInt2;
    this.external = paramBoolean;
    this.cacheName = paramString1;
    // Only the directory for the chosen storage is set; the other stays null.
    if (this.external)
    {
      String str2 = FileUtils.getExternalDir();
      this.externalDir = FileUtils.ensureDir(str2 + "ThumbnailCache" + File.separator + paramString2, true);
    }
    else
    {
      String str1 = FileUtils.getInternalDir();
      this.internalDir = FileUtils.ensureDir(str1 + File.separator + "ThumbnailCache" + File.separator + paramString2, true);
    }
  }

  // Looks in the strong map first, then in the soft references.
  public Bitmap getThumbnail(String paramString)
  {
    Bitmap localBitmap = null;
    if (paramString == null)
      return localBitmap;
    // Creates the cache directory if it is missing.
    String str = getCachePath(paramString);
    TMLog.d("GodFather", "ThumbnailCache getThumbnail key is " + paramString + " dest is " + str);
    try
    {
      if (this.memoryCache != null)
        synchronized (this.memoryCache)
        {
          localBitmap = (Bitmap)this.memoryCache.get(str);
          Log.d("GodFather", "ThumbnailCache getThumbnail key is " + paramString + " dest is " + str + " by mBitmapLinkedHashMap " + (localBitmap == null ? "missing" : "get it"));
        }
      if (localBitmap == null)
        synchronized (this.softCache)
        {
          if (this.softCache.containsKey(str))
          {
            // get returns null once the bitmap has been collected; such an entry is removed so
            // later lookups skip it.
            localBitmap = (Bitmap)((BitmapReference)this.softCache.get(str)).get();
            if (localBitmap == null)
            {
              if (DebugConfig.isLogEnabled())
                Log.d("GodFather", "ThumbnailCache getThumbnail key is " + paramString + " dest is " + str + " by mBitmapSoftReferenceLinkedHashMap Bitmap already released.");
              this.softCache.remove(str);
            }
            else if (DebugConfig.isLogEnabled())
            {
              Log.d("GodFather", "ThumbnailCache getThumbnail key is " + paramString + " dest is " + str + " by mBitmapSoftReferenceLinkedHashMap Bitmap get it");
            }
          }
          else if (DebugConfig.isLogEnabled())
          {
            Log.d("GodFather", "ThumbnailCache getThumbnail key is " + paramString + " dest is " + str + " by mBitmapSoftReferenceLinkedHashMap missing");
          }
        }
    }
    catch (Exception localException)
    {
      // Exceptions are only printed; the lookup returns what was found before the failure.
      localException.printStackTrace();
    }
    finally
    {
      // A hit in either map refreshes the file's usage in the disk cache, when one exists.
      if ((localBitmap != null) && (this.diskCache != null))
        this.diskCache.markUsed(str);
    }
    return localBitmap;
  }

  public void putThumbnail(String paramString, Bitmap paramBitmap)
  {
    // A null bitmap is ignored, and a key already present keeps its old bitmap.
    if (paramBitmap != null)
    {
      String str = getCachePath(paramString);
      if (DebugConfig.isLogEnabled())
        Log.d("GodFather", "ThumbnailCache putThumbnail key is " + paramString + " dest is " + str);
      if (this.diskCache != null)
        this.diskCache.markUsed(str);
      try
      {
        // Drains the queue first so collected entries stop holding soft-map slots.
        cleanReferenceQueue();
        // With a strong map present, the soft map gains entries only from its evictions.
        if (this.memoryCache != null)
        {
          synchronized (this.memoryCache)
          {
            if (!this.memoryCache.containsKey(str))
            {
              this.memoryCache.put(str, paramBitmap);
              if (DebugConfig.isLogEnabled())
                Log.d("GodFather", "ThumbnailCache putThumbnail key is " + paramString + " dest is " + str + " add to mBitmapLinkedHashMap");
              // Size in bytes is rowBytes × height; a 100×100 ARGB_8888 bitmap adds 400 × 100 =
              // 40000. Eviction runs inside put, before this addition, so the new bitmap counts
              // from the next put on.
              this.memorySize += (long)(paramBitmap.getRowBytes() * paramBitmap.getHeight());
            }
          }
        }
        else
        {
          synchronized (this.softCache)
          {
            if (!this.softCache.containsKey(str))
            {
              BitmapReference localBitmapReference = new BitmapReference(str, paramBitmap, this.referenceQueue);
              this.softCache.put(str, localBitmapReference);
              if (DebugConfig.isLogEnabled())
                Log.d("GodFather", "ThumbnailCache putThumbnail key is " + paramString + " dest is " + str + " add to mBitmapSoftReferenceLinkedHashMap");
            }
          }
        }
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
  }

  // Drops soft-map entries whose bitmaps were collected.
  private void cleanReferenceQueue()
  {
    // Uses the soft map as its lock, the same one getThumbnail takes.
    synchronized (this.softCache)
    {
      while (true)
      {
        Reference localReference = this.referenceQueue.poll();
        if (localReference == null)
          return;
        if (DebugConfig.isLogEnabled())
          Log.d("GodFather", "ThumbnailCache cleanReferenceQueue uri is " + ((BitmapReference)localReference).key + " remove from mBitmapSoftReferenceLinkedHashMap");
        this.softCache.remove(((BitmapReference)localReference).key);
      }
    }
  }

  public void clear()
  {
    synchronized (this.memoryCache)
    {
      synchronized (this.softCache)
      {
        this.memoryCache.clear();
        this.softCache.clear();
        this.memorySize = 0L;
        // Each clear lowers the ratio by 0.0002, e.g. 0.05 to 0.0498; memoryLimit is computed from
        // it only in the constructor.
        this.memoryRatio = ((float)(this.memoryRatio - 0.0002D));
        return;
      }
    }
  }

  /**
   * Does nothing unless diskCountLimit > 0; the first call builds the disk LRU over the cache
   * directory, later calls re-init it.
   */
  public void limitDiskCache()
  {
    if (this.diskCountLimit > 0)
    {
      if (this.diskCache == null)
      {
        File localFile = new File(this.external ? this.externalDir : this.internalDir);
        if (DebugConfig.isLogEnabled())
          Log.d("GodFather", "ThumbnailCache doThumbnailCacheLimit do ThumbnailCountLimitedDiskCacheLRU for " + localFile.getPath());
        this.diskCache = new FileLruCache(localFile, this.diskCountLimit);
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
   * Does nothing until limitDiskCache has built the disk cache.
   */
  public void flushDisk()
  {
    if (this.diskCache != null)
      this.diskCache.persistLastUsage();
  }

  /**
   * Returns the storage directory plus the hashed key and creates the directory on every call if
   * missing. A null key throws.
   */
  public String getCachePath(String paramString)
  {
    String str;
    if (this.external)
    {
      str = this.externalDir + File.separator + hashKey(paramString.toString());
      File localFile2 = new File(this.externalDir);
      if (!localFile2.exists())
        localFile2.mkdirs();
    }
    else
    {
      str = this.internalDir + File.separator + hashKey(paramString.toString());
      File localFile1 = new File(this.internalDir);
      if (!localFile1.exists())
        localFile1.mkdirs();
    }
    if (DebugConfig.isLogEnabled())
      Log.d("GodFather", "ThumbnailCache getCachePath path is " + str);
    return str;
  }

  private String hashKey(String paramString)
  {
    return HashUtil.hash(paramString);
  }

  /**
   * Returns 0, as the key-based disk methods return null or false, when diskCountLimit is 0 or
   * less; all file access shares diskLock.
   */
  public long getFileSizeForKey(String paramString)
  {
    long l = 0L;
    if (this.diskCountLimit > 0)
    {
      String str = getCachePath(paramString);
      synchronized (this.diskLock)
      {
        l = FileUtils.getFileSize(str);
      }
      if (DebugConfig.isLogEnabled())
        Log.d("GodFather", "ThumbnailCache getFileSizeForKey key is " + paramString + " path is " + str + " fileSize is " + l);
    }
    return l;
  }

  public byte[] readDataForKey(String paramString)
  {
    byte[] arrayOfByte = null;
    if (this.diskCountLimit > 0)
    {
      String str = getCachePath(paramString);
      ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
      synchronized (this.diskLock)
      {
        // A failed read leaves the result null; the stream is closed either way.
        if ((localByteArrayOutputStream != null) && (FileUtils.readFile(str, localByteArrayOutputStream)))
        {
          arrayOfByte = localByteArrayOutputStream.toByteArray();
          if (DebugConfig.isLogEnabled())
            Log.d("GodFather", "ThumbnailCache readeDataForPath is " + str + (arrayOfByte != null ? " successful." : " failure."));
        }
        try
        {
          localByteArrayOutputStream.close();
        }
        catch (IOException localIOException)
        {
          localIOException.printStackTrace();
        }
      }
    }
    return arrayOfByte;
  }

  /**
   * Reads any path and ignores diskCountLimit.
   */
  public byte[] readDataForPath(String paramString)
  {
    ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
    byte[] arrayOfByte = null;
    synchronized (this.diskLock)
    {
      if ((localByteArrayOutputStream != null) && (FileUtils.readFile(paramString, localByteArrayOutputStream)))
      {
        arrayOfByte = localByteArrayOutputStream.toByteArray();
        if (DebugConfig.isLogEnabled())
          Log.d("GodFather", "ThumbnailCache readeDataForPath is " + paramString + (arrayOfByte != null ? " successful." : " failure."));
      }
      try
      {
        localByteArrayOutputStream.close();
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
      }
      return arrayOfByte;
    }
  }

  public boolean writeFileForKey(String paramString, byte[] paramArrayOfByte)
  {
    boolean bool = false;
    if (this.diskCountLimit > 0)
    {
      String str = getCachePath(paramString);
      // Low free space is only logged; the write still goes ahead.
      if ((FileUtils.getFreeSpace() < 30) && (DebugConfig.isLogEnabled()))
        Log.d("GodFather", "ThumbnailCache writeFileForkey key is " + paramString + " path is " + str + " SD Low Space : " + FileUtils.getFreeSpace());
      // A null array writes nothing and returns false.
      if (paramArrayOfByte != null)
        synchronized (this.diskLock)
        {
          bool = FileUtils.writeFile(paramArrayOfByte, str);
          if (DebugConfig.isLogEnabled())
            Log.d("GodFather", "ThumbnailCache writeFileForkey key is " + paramString + " path is " + str + (bool ? " successful." : " failure."));
        }
    }
    return bool;
  }

  public boolean deleteFileForKey(String paramString)
  {
    boolean bool = false;
    if (this.diskCountLimit > 0)
    {
      String str = getCachePath(paramString);
      synchronized (this.diskLock)
      {
        bool = FileUtils.deleteFile(str);
        if (DebugConfig.isLogEnabled())
          Log.d("GodFather", "ThumbnailCache deleteFileForkey key is " + paramString + " path is " + str + (bool ? " successful." : " failure."));
      }
    }
    return bool;
  }
}
