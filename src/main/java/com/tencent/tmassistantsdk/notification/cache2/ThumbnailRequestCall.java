/*
 * Loads one thumbnail request as a Callable and reports the outcome through the downloader. It
 * tries the per-type memory cache first, then data persisted under the URL. On a miss it uses a
 * local loader for types 3–8 and 11, or a resumable download for http URLs, and persists whatever
 * it decodes. Type 10 results are cropped to a circle before caching. The finally block always
 * dispatches either status 0 with the bitmap, or status 2 after deleting the persisted file.
 */
package com.tencent.tmassistantsdk.notification.cache2;

import android.graphics.Bitmap;
import android.os.Process;
import android.util.Log;

import com.tencent.tmassistantbase.common.DebugConfig;
import com.tencent.tmassistantsdk.notification.util.BitmapUtils;

import java.util.concurrent.Callable;

class ThumbnailRequestCall implements Callable
{
  final ThumbnailDownloader downloader;
  final ThumbnailRequest request;

  ThumbnailRequestCall(ThumbnailDownloader downloader, ThumbnailRequest request)
  {
    this.downloader = downloader;
    this.request = request;
  }

  @Override
  public Object call()
  {
    return loadThumbnail();
  }

  /**
   * Runs at background priority, below normal threads.
   */
  public ThumbnailRequest loadThumbnail() {
    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
    // refCount holds the wait in ms between createTime and the start of loading; progress later
    // subtracts it to give the load time alone. Example: created at 1000, started at 1300 and
    // finished at 1800 gives refCount 300 and progress 500.
    this.request.refCount = (int)(System.currentTimeMillis() - this.request.createTime);
    Bitmap bitmap = null;
    try
    {
      bitmap = this.downloader.caches[this.request.getType()].getThumbnail(this.request.getUrl());
      // A recycled cached bitmap counts as a miss, since it can no longer be drawn.
      if ((bitmap == null) || (bitmap.isRecycled())) {
        if (DebugConfig.isDebugEnabled()) {
          Log.d("GodFather", "ThumbnailDownloader newRequestCall do load resources " + this.request.getUrl() + " type is " + this.request.getType() + " memory missing.");
        }
        // The cache's mode is passed as both decode dimensions.
        bitmap = BitmapUtils.decodeSampled(this.downloader.caches[this.request.getType()].readDataForKey(this.request.getUrl()), this.downloader.caches[this.request.getType()].mode, this.downloader.caches[this.request.getType()].mode);
        if (bitmap == null)  {
          if (DebugConfig.isDebugEnabled()) {
            Log.d("GodFather", "ThumbnailDownloader newRequestCall do load resources " + this.request.getUrl() + " type is " + this.request.getType() + " persistance missing.");
          }
          switch (this.request.getType()) {
          case 3:
          case 4:
          case 5:
          case 6:
          case 7:
          case 8:
          case 11:
            bitmap = this.downloader.loadByType(this.request);
            if (bitmap != null)
              this.downloader.caches[this.request.getType()].writeFileForKey(this.request.getUrl(), this.downloader.bitmapToBytes(bitmap));
            if (DebugConfig.isDebugEnabled()) {
              Log.d("GodFather", "ThumbnailDownloader newRequestCall do load resources " + this.request.getUrl() + " type is " + this.request.getType() + " from local resouces " + (bitmap != null ? "successful." : "failure."));
            }
            break;
          default:
            // URLs of other types that do not start with http are not loaded, so bitmap stays null
            // and the request fails.
            if ((!this.request.getUrl().startsWith("http")) && (!this.request.getUrl().startsWith("https"))) {
              break;
            }
            byte[] buffer = this.downloader.downloadResuming(this.request.getUrl(), this.request.getUrl(), this.request.getType());
            if (DebugConfig.isDebugEnabled()) {
              Log.d("GodFather", "ThumbnailDownloader newRequestCall do load resources " + this.request.getUrl() + " type is " + this.request.getType() + " server return buff length is " + buffer.length + " LoadingDelay is " + (System.currentTimeMillis() - this.request.createTime - this.request.refCount) + " ms");
            }
            // A one-byte buffer is the downloader's error signal, and its single byte is the code
            // logged below. Any other length is treated as image data.
            if (1 != buffer.length) {
              // Decoding prefers what is persisted under the URL and falls back to the returned
              // buffer. The buffer is written to the cache file only when one of these decodes
              // succeeds.
              bitmap = BitmapUtils.decodeSampled(this.downloader.caches[this.request.getType()].readDataForKey(this.request.getUrl()), this.downloader.caches[this.request.getType()].mode, this.downloader.caches[this.request.getType()].mode);
              if (bitmap == null) {
                bitmap = BitmapUtils.decodeSampled(buffer, this.downloader.caches[this.request.getType()].mode, this.downloader.caches[this.request.getType()].mode);
              }
              if (bitmap != null) {
                this.downloader.caches[this.request.getType()].writeFileForKey(this.request.getUrl(), buffer);
                break;
              }
              if (DebugConfig.isDebugEnabled())
                Log.d("GodFather", "ThumbnailDownloader newRequestCall do load resources " + this.request.getUrl() + " type is " + this.request.getType() + " server return buff convert to Bitmap failure.");
            } else {
              if (DebugConfig.isDebugEnabled())
                Log.d("GodFather", "ThumbnailDownloader newRequestCall do load resources " + this.request.getUrl() + " type is " + this.request.getType() + " server return error code is " + (int)buffer[0]);
            }
            break;
          }
        }
        if (bitmap != null) {
          // Type 10 is cropped to a circle whose side is the shorter edge; for example, 120x80
          // gives 80x80 in ARGB_4444. The source is recycled only when a different bitmap came
          // back, so the result itself is never recycled.
          if (this.request.getType() == 10) {
            Bitmap source = bitmap;
            int size = Math.min(source.getWidth(), source.getHeight());
            bitmap = BitmapUtils.createCircleBitmap(source, size, size, Bitmap.Config.ARGB_4444);
            if (bitmap != source) {
              source.recycle();
            }
          }
          // Every non-null result, whether it came from disk, a local loader or the network, lands
          // in the memory cache.
          this.downloader.caches[this.request.getType()].putThumbnail(this.request.getUrl(), bitmap);
        }
      }
    } catch (Exception e) {
      bitmap = null;
      e.printStackTrace();
    } catch (OutOfMemoryError e) {
      bitmap = null;
      this.downloader.onMemoryWarning();
      e.printStackTrace();
    }
    finally {
      if (bitmap != null) {
        this.request.progress = ((int)(System.currentTimeMillis() - this.request.createTime) - this.request.refCount);
        this.request.bitmap = bitmap;
        if (DebugConfig.isDebugEnabled())
          Log.d("GodFather", "ThumbnailDownloader newRequestCall do load resources " + this.request.getUrl() + " type is " + this.request.getType() + " successful. LoadingDelay is " + this.request.progress + " ms");
        this.downloader.dispatchResult(this.request, 0);
      } else {
        if (DebugConfig.isDebugEnabled()) {
          Log.d("GodFather", "ThumbnailDownloader newRequestCall do load resources " + this.request.getUrl() + " type is " + this.request.getType() + " failure.");
        }
        // Failure removes any persisted file for the URL, so a later attempt does not start from
        // that data.
        this.downloader.caches[this.request.getType()].deleteFileForKey(this.request.getUrl());
        this.downloader.dispatchResult(this.request, 2);
      }
    }
    return this.request;
  }
}
