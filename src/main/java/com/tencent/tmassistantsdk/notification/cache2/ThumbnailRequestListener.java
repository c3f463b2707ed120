/*
 * The manager's own listener, called when a running load completes or fails. Under the runningMap
 * lock it drops the URL from runningMap and finishes any duplicate parked in repeatMap with the
 * same outcome. It then notifies that lock when fewer requests run than the downloader has
 * threads, so a waiting thread can start more. A completion also triggers persistCache once
 * persistDeadline has passed.
 */
package com.tencent.tmassistantsdk.notification.cache2;

import android.util.Log;

import com.tencent.tmassistantbase.common.DebugConfig;

class ThumbnailRequestListener
  implements ThumbnailRequestListener2
{
  final ThumbnailManager manager;

  ThumbnailRequestListener(ThumbnailManager manager)
  {
    this.manager = manager;
  }

  @Override
  public void onCompleted(ThumbnailRequest request) {
    // The notify calls below require holding this monitor, and the same lock also covers repeatMap
    // here.
    synchronized (this.manager.runningMap) {
      ThumbnailRequest holdRequest = (ThumbnailRequest)this.manager.runningMap.remove(request.getUrl());
      // A URL that is not in runningMap is only logged; nothing else changes.
      if (holdRequest != null) {
        if (DebugConfig.isDebugEnabled()) {
          Log.d("GodFather", "ThumbnailManager thumbnailRequestCompleted url is " + request.getUrl());
        }

        holdRequest = (ThumbnailRequest)this.manager.repeatMap.remove(request.getUrl());
        if (holdRequest != null) {
          if (DebugConfig.isDebugEnabled()) {
            Log.d("GodFather", "ThumbnailManager thumbnailRequestCompleted url is " + request.getUrl() + " type is " + request.getType() + " do repeate request callback. mThumbnailRunningRequestRepeateMap.size is " + this.manager.repeatMap.size());
          }
          // The duplicate receives the same bitmap instead of loading it again.
          holdRequest.bitmap = request.bitmap;
          holdRequest.finishRequest(0);
        }

        if (this.manager.runningMap.size() < this.manager.downloader.getThreadCount()) {
          if (DebugConfig.isDebugEnabled()) {
            Log.d("GodFather", "ThumbnailManager thumbnailRequestCompleted mThumbnailRunningRequestMap.size () is " + this.manager.runningMap.size() + " do mThumbnailRunningRequests.notify");
          }
          this.manager.runningMap.notify();
        }

        long currentTime = System.currentTimeMillis();
        if (this.manager.persistDeadline < currentTime) {
          if (DebugConfig.isDebugEnabled()) {
            Log.d("GodFather", "ThumbnailManager thumbnailRequestCompleted doThumbnailCacheLimitDataPersistance for currentTime " + currentTime + " bigger than mThumbnailCacheLRUPersistanceTimer " + this.manager.persistDeadline);
          }

          // The deadline is advanced from its old value, not from now. If it passed 5 minutes ago,
          // the next five completions each call persistCache until it catches up.
          this.manager.persistDeadline += 60000L;
          this.manager.persistCache();
        }
      } else if (DebugConfig.isDebugEnabled()) {
        Log.d("GodFather", "ThumbnailManager thumbnailRequestCompleted url is " + request.getUrl() + " not existed in mThumbnailRunningRequests.");
      }
    }
  }

  @Override
  public void onFailed(ThumbnailRequest request) {
    synchronized (this.manager.runningMap) {
      ThumbnailRequest holdRequest = (ThumbnailRequest)this.manager.runningMap.remove(request.getUrl());
      if (holdRequest != null) {
        if (DebugConfig.isDebugEnabled()) {
          Log.d("GodFather", "ThumbnailManager thumbnailRequestFailed url is " + request.getUrl());
        }

        holdRequest = (ThumbnailRequest)this.manager.repeatMap.remove(request.getUrl());
        if (holdRequest != null) {
          // Failure is passed on with status 2, the same code ThumbnailRequestCall dispatches for
          // failure, and no bitmap is copied.
          holdRequest.finishRequest(2);
          if (DebugConfig.isDebugEnabled())
            Log.d("GodFather", "ThumbnailManager thumbnailRequestFailed url is " + request.getUrl() + " type is " + request.getType() + "  mThumbnailRunningRequestRepeateMap.size is " + this.manager.repeatMap.size());
        }
        if (this.manager.runningMap.size() < this.manager.downloader.getThreadCount()) {
          if (DebugConfig.isDebugEnabled()) {
            Log.d("GodFather", "ThumbnailManager thumbnailRequestFailed mThumbnailRunningRequests.size () is " + this.manager.runningMap.size() + " do mThumbnailRunningRequests.notify");
          }
          this.manager.runningMap.notify();
        }
      } else if (DebugConfig.isDebugEnabled()) {
        Log.d("GodFather", "ThumbnailManager thumbnailRequestFailed url is " + request.getUrl() + " not existed in mThumbnailRunningRequests.");
      }
    }
  }
}
