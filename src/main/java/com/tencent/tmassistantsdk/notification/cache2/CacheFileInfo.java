/*
 * Pairs a cached path with its timestamp so FileLruCache can sort entries; the natural order puts
 * larger timestamps first.
 */
package com.tencent.tmassistantsdk.notification.cache2;

class CacheFileInfo
  implements Comparable
{
  public String path;
  public Long lastModified;
  final FileLruCache cache;

  public CacheFileInfo(FileLruCache cache, String path, Long lastModified)
  {
    this.cache = cache;
    this.path = path;
    this.lastModified = lastModified;
  }

  // Newest first
  public int compareModified(CacheFileInfo other)
  {
    // Negating flips the Long order, so a timestamp of 300 sorts before 100.
    return -this.lastModified.compareTo(other.lastModified);
  }

  @Override
  public int compareTo(Object o) {
    return compareModified((CacheFileInfo)o);
  }
}
