package com.tencent.qqlive.imagelib.cache;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.qqlive.imagelib.util.BitmapUtil;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class WeakBitmapCache {

    public static WeakBitmapCache getInstance() {
        return WeakBitmapCacheHolder.instance;
    }

    private WeakBitmapCache() {
    }

    /**
     * Only grows, and only under the weakBitmaps lock, so each new key in this instance is
     * distinct.
     */
    private long counter;
    /**
     * Guards itself and the counter; entries whose bitmap has been collected are pruned in
     * addBitmap and getBitmap.
     */
    private final Map<String, WeakReference<Bitmap>> weakBitmaps = new LinkedHashMap<String, WeakReference<Bitmap>>();

    private LruMemoryCache<Bitmap> lruCache = new LruMemoryCache<>(20);

    public Bitmap getBitmap (String memcachedUrl) {
        if (TextUtils.isEmpty(memcachedUrl)) {
            return null;
        }
        Bitmap cachedBitmap = lruCache.get(memcachedUrl);
        if (BitmapUtil.isBitmapValid(cachedBitmap)) {
            return cachedBitmap;
        }
        synchronized (weakBitmaps) {
            // On an LRU miss the weak entry is used while its bitmap is still alive; otherwise it
            // is dropped too, so that bitmap gets a new key next time it is added.
            WeakReference<Bitmap> ref = weakBitmaps.get(memcachedUrl);
            Bitmap weakBitmap = ref != null ? ref.get() : null;
            if (BitmapUtil.isBitmapValid(weakBitmap)) {
                return weakBitmap;
            }
            weakBitmaps.remove(memcachedUrl);
        }
        return null;
    }

    public String addBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            throw new NullPointerException("bitmap is null");
        }
        String memcachedUrl = null;
        synchronized (weakBitmaps) {
            if (weakBitmaps.size() > 0) {
                Iterator<Map.Entry<String, WeakReference<Bitmap>>> it = weakBitmaps.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, WeakReference<Bitmap>> entry = it.next();
                    Bitmap value = entry.getValue().get();
                    if (value == null) {
                        it.remove();
                    } else if (value == bitmap) {
                        if (memcachedUrl == null) {
                            memcachedUrl = entry.getKey();
                        }
                    }
                }
            }

            if (memcachedUrl == null) {
                memcachedUrl = "memcache://" + (++counter);
                lruCache.put(memcachedUrl, bitmap);
                weakBitmaps.put(memcachedUrl, new WeakReference<>(bitmap));
            }
            return memcachedUrl;
        }
    }

    /**
     * A hit calls onSuccess on the calling thread. A miss is passed to ImageLoader.
     */
    public void loadBitmap(final String memcachedUrl, final LoadListener listener) {
        if (TextUtils.isEmpty(memcachedUrl)) {
            return;
        }
        // getBitmap returns only bitmaps that BitmapUtil accepts, so any non-null value here is a
        // hit.
        Bitmap cachedBitmap = getBitmap(memcachedUrl);
        if (cachedBitmap != null)
        notifyListener(new ImageResult(cachedBitmap, memcachedUrl), listener);
        if (cachedBitmap != null) {
            return;
        } 
        
        // On a miss, the key itself is given to ImageLoader as the URL. A success is stored in
        // both caches under that key before the caller's listener is told, and cancel and failure
        // pass straight through.
        ImageLoader.getInstance().loadBitmap(memcachedUrl, new LoadListener() {
            @Override
            public void onSuccess(ImageResult result) {
                Bitmap bitmap = result.getBitmap();
                synchronized (weakBitmaps) {
                    lruCache.put(memcachedUrl, bitmap);
                    weakBitmaps.put(memcachedUrl, new WeakReference<>(bitmap));
                }
                notifyListener(result, listener);
            }

            @Override
            public void onCancel(String key) {
                if (listener != null) listener.onCancel(key);
            }

            @Override
            public void onFailure(String key) {
                if (listener != null) listener.onFailure(key);
            }
        });
    }

    private void notifyListener(ImageResult result, LoadListener listener) {
        if (listener == null) {
            return;
        }
        listener.onSuccess(result);
    }

    private static class WeakBitmapCacheHolder {
        private static WeakBitmapCache instance = new WeakBitmapCache();
    }
}
