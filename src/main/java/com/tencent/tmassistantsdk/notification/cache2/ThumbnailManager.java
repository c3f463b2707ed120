/*
 * Singleton that turns thumbnail lookups into queued load requests. getThumbnail answers from the
 * downloader's cache when it can. Otherwise it builds a request carrying the manager's own
 * listener plus the caller's, and adds it to a waiting queue keyed by URL, merging duplicates. The
 * constructor starts a daemon dispatch thread that is handed this manager. getRequestToRunning
 * hands out queued requests in FIFO order under the waitingQueue lock, the same monitor that
 * putRequestToWaitingQueue notifies. Network and memory events from MonitorManager are forwarded
 * to the downloader.
 */
package com.tencent.tmassistantsdk.notification.cache2;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.tmassistantbase.network.NetworkInfo2;
import com.tencent.tmassistantbase.common.DebugConfig;
import com.tencent.tmassistantsdk.notification.manager.Callback;
import com.tencent.tmassistantsdk.notification.manager.MonitorManager;
import com.tencent.tmassistantsdk.notification.manager.NetworkChangeListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class ThumbnailManager
  implements Callback, NetworkChangeListener
{
  /**
   * Created on the first getInstance call; getInstance itself takes no lock.
   */
  private static ThumbnailManager instance = null;

  ThumbnailDownloader downloader = new ThumbnailDownloader();

  /**
   * FIFO of pending requests. Its monitor also guards waitingMap and is notified whenever work is
   * added.
   */
  ArrayList waitingQueue = new ArrayList();

  /**
   * Maps each URL to its pending request, so a second request for a URL that is already waiting
   * merges its listeners instead of queuing again.
   */
  private Map waitingMap = new LinkedHashMap();

  /**
   * Running requests by URL. ThumbnailRequestListener removes entries here and uses this map's
   * monitor as the lock for both this map and repeatMap.
   */
  Map runningMap = new LinkedHashMap();

  /**
   * Holds one request per URL, and later duplicates merge their listeners into it. The entry is
   * finished when the matching running request completes or fails.
   */
  Map repeatMap = new LinkedHashMap();

  boolean cacheEnabled = true;
  private ThumbnailRequestListener2 requestListener;
  /**
   * Next time at which a completed request triggers persistCache. It starts 60 s after
   * construction and is advanced by ThumbnailRequestListener.
   */
  long persistDeadline;

  private ThumbnailManager()
  {
    // The internal listener is added first on every request, so completions reach the runningMap
    // and repeatMap bookkeeping.
    this.requestListener = new ThumbnailRequestListener(this);

    ThumbnailDispatchThread dispatchThread = new ThumbnailDispatchThread(this);
    dispatchThread.setDaemon(true);
    dispatchThread.start();
    MonitorManager.getInstance().addNetworkListener(this);
    MonitorManager.getInstance().addListener(this);
    this.persistDeadline = (System.currentTimeMillis() + 60000L);
  }

  public static ThumbnailManager getInstance() {
    if (instance == null) {
      instance = new ThumbnailManager();
    }
    return instance;
  }

  private void putRequestToLoading(String url, int type, ThumbnailRequestListener2 listener) {
    ThumbnailRequest request = new ThumbnailRequest(url, type);
    request.addRequestListener(this.requestListener);

    if (DebugConfig.isDebugEnabled()) {
      Log.d("GodFather", "ThumbnailManager putRequestToLoading url is " + url + " add listener " + this.requestListener.getClass().getName());
    }
    request.addRequestListener(listener);
    if (DebugConfig.isDebugEnabled()) {
      Log.d("GodFather", "ThumbnailManager putRequestToLoading url is " + url + " add listener " + (listener != null ? listener.getClass().getName() : "null"));
    }
    putRequestToWaitingQueue(request);
  }

  /**
   * waitingQueue and waitingMap must stay in step, so both are changed only while holding the
   * waitingQueue lock. Null requests are ignored.
   */
  void putRequestToWaitingQueue(ThumbnailRequest request) {
    if (request != null)
      synchronized (this.waitingQueue) {
      	ThumbnailRequest holdRequest = (ThumbnailRequest)this.waitingMap.get(request.getUrl());
        if (holdRequest != null) {
          holdRequest.mergeRequestListener(request);
          if (DebugConfig.isDebugEnabled())
            Log.d("GodFather", "ThumbnailManager doPutRequestToWaitingQueue url is " + request.getUrl() + " type is " + request.getType() + " mergeRequestListener to mThumbnailWaitingRequestsMap.size is " + this.waitingMap.size());
          return;
        }
        this.waitingQueue.add(request);
        this.waitingMap.put(request.getUrl(), request);
        // Wakes one thread waiting on waitingQueue for new work.
        this.waitingQueue.notify();
        if (DebugConfig.isDebugEnabled())
          Log.d("GodFather", "ThumbnailManager doPutRequestToWaitingQueue url is " + request.getUrl() + " type is " + request.getType() + " add to mThumbnailWaitingRequests.size is " + this.waitingQueue.size());
    }
  }

  void putRequestToRunningRepeatQueue(ThumbnailRequest request) {
    if (request != null) {
      // Detaches the duplicate from the manager's listener, leaving only the listeners that
      // callers added.
      request.removeRequestListener(this.requestListener);
      ThumbnailRequest holdRequest = (ThumbnailRequest)this.repeatMap.get(request.getUrl());
      if (holdRequest != null) {
        holdRequest.mergeRequestListener(request);
        if (DebugConfig.isDebugEnabled())
          Log.d("GodFather", "ThumbnailManager doPutRequestToRunningRepeateQueue url is " + request.getUrl() + " type is " + request.getType() + " do mergeRequestListener to mThumbnailRunningRequestRepeateMap.size is " + this.repeatMap.size());
      } else {
        this.repeatMap.put(request.getUrl(), request);
        if (DebugConfig.isDebugEnabled())
          Log.d("GodFather", "ThumbnailManager doPutRequestToRunningRepeateQueue url is " + request.getUrl() + " type is " + request.getType() + " do add to mThumbnailRunningRequestRepeateMap.size is " + this.repeatMap.size());
      }
    }
  }

  /**
   * Pops requests from the head until it finds one with more than one listener. A request left
   * with a single listener is logged as canceled and dropped. Returns null once the queue is empty
   * and never waits.
   */
  final ThumbnailRequest getRequestToRunning()
  {
    synchronized (this.waitingQueue) {
      while (this.waitingQueue.size() != 0) {
        ThumbnailRequest request = (ThumbnailRequest)this.waitingQueue.get(0);
        this.waitingQueue.remove(0);
        this.waitingMap.remove(request.getUrl());
        if (1 == request.getListenerCount()) {
          if (DebugConfig.isDebugEnabled()) {
            Log.d("GodFather", "ThumbnailManager getRequestToRunning url is " + request.getUrl() + " already canceled, mThumbnailWaitingRequests.size is " + this.waitingQueue.size());
          }
        } else {
          if (DebugConfig.isDebugEnabled()) {
            Log.d("GodFather", "ThumbnailManager getRequestToRunning url is " + request.getUrl() + " mThumbnailWaitingRequests.size is " + this.waitingQueue.size());
          }
          return request;
        }
      }
      return null;
    }
  }

  /**
   * Returns the cached bitmap, or null on a miss after queuing a load for the listener. A null or
   * empty URL returns null without queuing anything.
   */
  public Bitmap getThumbnail(String url, int type, ThumbnailRequestListener2 listener) {
    if (TextUtils.isEmpty(url)) {
      if (DebugConfig.isDebugEnabled()) {
        Log.d("GodFather", "ThumbnailManager getThumbnail url is null invalid");
      }
      return null;
    }
    // After normalization, type 9 bypasses both the cache and the queue, so the call returns null
    // and nothing is loaded.
    type = ThumbnailRequest.normalizeType(type);
    Bitmap bitmap = null;
    switch (type) {
    case 9:
      break;
    default:
      bitmap = this.downloader.getCachedBitmap(url, type);
      if (bitmap != null) {
        if (DebugConfig.isDebugEnabled()) {
          Log.d("GodFather", "ThumbnailManager getThumbnail url is " + (url == null ? "url is null" : url) + " successful directly");
        }
      }
      else {
        if (DebugConfig.isDebugEnabled()) {
          Log.d("GodFather", "ThumbnailManager getThumbnail url is " + (url == null ? "url is null" : url) + " do putRequestToLoading");
        }
        putRequestToLoading(url, type, listener);
      }
    }

    return bitmap;
  }

  /**
   * Only unregisters the downloader's memory listener. ThumbnailRequestListener calls it once the
   * persist deadline has passed.
   */
  public void persistCache() {
  	this.downloader.unregisterMemoryListener();
  }

  @Override
  public void onNetworkConnected(NetworkInfo2 net) {
    if (DebugConfig.isDebugEnabled()) {
      Log.d("GodFather", "ThumbnailManager onConnected APN is " + net);
    }
    this.downloader.onAppEvent(net);
  }

  /**
   * Disconnection is ignored. Only connect and switch events reach the downloader, and a switch
   * passes on the new network.
   */
  @Override
  public void onNetworkDisconnected(NetworkInfo2 net)
  {
  }

  @Override
  public void onNetworkSwitched(NetworkInfo2 net1, NetworkInfo2 net2)
  {
    if (DebugConfig.isDebugEnabled()) {
      Log.d("GodFather", "ThumbnailManager onConnectivityChanged APN 1 is " + net1 + " APN 2 is " + net2);
    }
    this.downloader.onAppEvent(net2);
  }

  /**
   * MonitorManager's general change callback is treated as a low-memory signal and forwarded to
   * the downloader as a memory warning.
   */
  @Override
  public void onChanged()
  {
    if (DebugConfig.isDebugEnabled()) {
      Log.d("GodFather", "ThumbnailManager onLowMemory");
    }
    this.downloader.onMemoryWarning();
  }
}
