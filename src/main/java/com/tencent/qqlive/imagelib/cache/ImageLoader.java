/*
 * Loads images by URL into a shared in-memory bitmap cache, going to the Fresco pipeline on a
 * miss. A load first checks the LRU cache and, on a hit, calls the listener at once on the
 * caller's thread. Otherwise it subscribes a LoadSubscriber to a Fresco data source on the IO
 * executor and records it in pendingRequests. The subscriber's callbacks, or an optional timeout,
 * end the request: a decoded bitmap or animated preview frame goes through cacheAndDeliver into
 * the cache and to the listener, while failures and cancellations go straight to the listener.
 */
package com.tencent.qqlive.imagelib.cache;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.animated.base.AnimatedImageResult;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableAnimatedImage;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.tencent.qqlive.imagelib.util.BitmapUtil;
import com.tencent.qqlive.utils.NotifyHub;
import com.tencent.qqlive.utils.ThreadManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ImageLoader extends CacheBase {

    /**
     * Maps each URL to its most recent subscriber, so a second load of the same URL replaces the
     * entry; every access locks on the map itself.
     */
    public HashMap<String, LoadSubscriber> pendingRequests = new HashMap<>();
    /**
     * No-op callbacks, so loadBitmapDefault can fill the cache without the caller handling
     * results.
     */
    private LoadListener defaultListener = new LoadListener() {
        @Override
        public void onSuccess(ImageResult result) {
        }

        @Override
        public void onCancel(String key) {
        }

        @Override
        public void onFailure(String key) {
        }
    };

    /**
     * ImageLoaderHolder's class initialization creates the one instance the first time this is
     * called.
     */
    public static ImageLoader getInstance() {
        return ImageLoaderHolder.instance;
    }

    private ImageLoader() {
    }

    /**
     * the cache of bitmap
     */
    private LruMemoryCache<Bitmap> memoryCache = new LruMemoryCache<>(15);

    /**
     * Cache lookup only: returns the cached bitmap when BitmapUtil accepts it, and null on an
     * empty URL or a miss, never starting a fetch.
     */
    public Bitmap getBitmap (String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Bitmap cachedBitmap = memoryCache.get(url);
        if (BitmapUtil.isBitmapValid(cachedBitmap)) {
            return cachedBitmap;
        }
        return null;
    }

    public Bitmap loadBitmapDefault (String url) {
        return loadBitmap(url, defaultListener);
    }

    public Bitmap loadBitmap (String url, final LoadListener listener) {
        return loadBitmapWithTimeout(url, listener, 0);
    }

    /**
     * Returns the cached bitmap on a hit, after calling onSuccess. When it fetches, it returns
     * null and the result arrives later through the listener, so null here is not a failure. A
     * timeout of 0 or less sets no timer.
     */
    public Bitmap loadBitmapWithTimeout (String url, final LoadListener listener, int timeout) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Bitmap cachedBitmap = memoryCache.get(url);
        if (BitmapUtil.isBitmapValid(cachedBitmap)) {
            notifySuccess(cachedBitmap, url, listener);
            return cachedBitmap;
        }
        Uri imgUri;
        // A URL that cannot be parsed or built into a request is reported through onFailure
        // straight away, with no fetch.
        try {
            imgUri = Uri.parse(url);
            // building a request validates the uri
            ImageRequestBuilder.newBuilderWithSource(imgUri).build();
        } catch (Exception ignore) {
            imgUri = null;
        }

        if (imgUri == null) {
            notifyFailure(listener, url);
        } else {
            // Decoding a preview frame gives animated images a still bitmap, which deliverResult's
            // animated branch reads.
            ImageDecodeOptions imageDecodeOptions = ImageDecodeOptions.newBuilder().setDecodePreviewFrame(true).build();
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(imgUri)
                    .setImageDecodeOptions(imageDecodeOptions)
                    .build();
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, url);
            LoadSubscriber dataSourceSubscriber = new LoadSubscriber(this, listener, url, timeout);
            // Recording the subscriber before subscribing means a fast callback cannot run its
            // removePending before the put and leave a stale entry.
            synchronized (pendingRequests) {
                pendingRequests.put(url, dataSourceSubscriber);
            }
            dataSource.subscribe(dataSourceSubscriber, ThreadManager.getInstance().getIoExecutor());
        }
        return null;
    }

    /**
     * A plain bitmap is delivered directly, and an animated image contributes its preview frame.
     * Any other image type, or an invalid bitmap, reports failure. When the data source has no
     * result, no listener call is made. Both references are closed in finally blocks after
     * cacheAndDeliver has run.
     */
    private void deliverResult(DataSource<CloseableReference<CloseableImage>> dataSource, LoadListener listener, String url) {
        CloseableReference<CloseableImage> imageReference = dataSource.getResult();
        if (imageReference != null) {
            try {
                CloseableImage closeableImage = imageReference.get();
                if (closeableImage instanceof CloseableBitmap) {
                    Bitmap bitmap = ((CloseableBitmap) closeableImage).getUnderlyingBitmap();

                    if (BitmapUtil.isBitmapValid(bitmap)) {
                        cacheAndDeliver(bitmap, url, listener);
                        return;
                    } else {
                        notifyFailure(listener, url);
                    }
                } else if (closeableImage instanceof CloseableAnimatedImage) {
                    AnimatedImageResult animatedImageResult = ((CloseableAnimatedImage) closeableImage).getImageResult();
                    CloseableReference<Bitmap> bitmapReference = animatedImageResult == null ? null : animatedImageResult.getPreviewBitmap();
                    try {
                        Bitmap bitmap = bitmapReference == null ? null : bitmapReference.get();
                        if (BitmapUtil.isBitmapValid(bitmap)) {
                            cacheAndDeliver(bitmap, url, listener);
                            return;
                        } else {
                            notifyFailure(listener, url);
                        }
                    } finally {
                        CloseableReference.closeSafely(bitmapReference);
                    }
                } else {
                    notifyFailure(listener, url);
                }
            } finally {
                imageReference.close();
            }
        }
    }

    private void notifyFailure(LoadListener listener, String url) {
        if (listener != null) {
            listener.onFailure(url);
        }
    }

    /**
     * Removes the entry only if it still belongs to this subscriber, so a finished older request
     * does not drop a newer request for the same URL.
     */
    private void removePending(String url, LoadSubscriber subscriber) {
        synchronized (pendingRequests) {
            if (pendingRequests.get(url) == subscriber) {
                pendingRequests.remove(url);
            }
        }
    }

    /**
     * deliverResult closes the pipeline reference right after this returns, so the cache and
     * listener get the bitmap returned by BitmapUtil.copyBitmap. On OutOfMemoryError the listener
     * gets onFailure, NotifyHub is fired (each LruMemoryCache evicts everything on that signal),
     * and a GC is requested. A null URL returns without any callback.
     */
    private void cacheAndDeliver(Bitmap bitmap, String url, LoadListener listener) {
        try {
            Bitmap newBitmap = BitmapUtil.copyBitmap(bitmap);
            if (url == null)
                return;
            memoryCache.put(url, newBitmap);
            notifySuccess(newBitmap, url, listener);
        } catch (OutOfMemoryError error) {
            notifyFailure(listener, url);
            NotifyHub.getInstance().notifyAllListeners();
            System.gc();
        } catch (NullPointerException e) {
            notifyFailure(listener, url);
            e.printStackTrace();
        }
    }

    private void notifySuccess(Bitmap bitmap, String url, LoadListener listener) {
        if (listener == null) {
            return;
        }
        ImageResult imageResult = new ImageResult(bitmap, url);
        listener.onSuccess(imageResult);
    }

    /**
     * Bridges one Fresco data source to one listener. The loader and listener are held weakly, so
     * a pending request keeps neither reachable; a cleared reference makes the callbacks skip that
     * party.
     */
    public static class LoadSubscriber extends BaseDataSubscriber<CloseableReference<CloseableImage>> {
        WeakReference<ImageLoader> imageLoaderRef;
        WeakReference<LoadListener> listenerRef;
        String url;
        Handler timeoutHandler;

        /**
         * new Handler() binds to the calling thread's Looper, so a positive timeout needs a Looper
         * thread, and onTimeout runs on that thread.
         */
        public LoadSubscriber (ImageLoader imageLoader, LoadListener listener, String url, int timeout) {
            this.imageLoaderRef = new WeakReference<>(imageLoader);
            this.listenerRef = new WeakReference<>(listener);
            this.url = url;
            if (timeout > 0) {
                timeoutHandler = new Handler();
                timeoutHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onTimeout();
                    }
                }, timeout);
            }
        }

        /**
         * Clears both weak references after dropping the pending entry; any later callback then
         * finds null and reports nothing.
         */
        public void release() {
            ImageLoader imageLoader = imageLoaderRef.get();
            if (imageLoader != null) {
                imageLoader.removePending(url, this);
            }
            imageLoaderRef.clear();
            listenerRef.clear();
        }

        private void cancelTimeout() {
            if (timeoutHandler != null) {
                timeoutHandler.removeCallbacksAndMessages(null);
            }
        }

        /**
         * Reports onFailure. Since release has cleared the references, a result that arrives
         * afterwards from the data source is neither cached nor delivered.
         */
        private void onTimeout() {
            // Every callback locks the same object and reads the references before release clears
            // them, so of timeout, result, failure and cancellation only the first to run reaches
            // the listener.
            synchronized(imageLoaderRef) {
                ImageLoader imageLoader = imageLoaderRef.get();
                LoadListener listener = listenerRef.get();
                release();
                if (imageLoader != null && listener != null) {
                    imageLoader.notifyFailure(listener, url);
                }
                if (imageLoader != null) {
                    imageLoader.removePending(url, this);
                }
            }
        }

        @Override
        protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
            synchronized (imageLoaderRef) {
                ImageLoader imageLoader = imageLoaderRef.get();
                LoadListener listener = listenerRef.get();
                cancelTimeout();
                release();
                if (imageLoader != null) {
                    imageLoader.removePending(url, this);
                    imageLoader.deliverResult(dataSource, listener, url);
                }
            }
        }

        @Override
        protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
            synchronized (imageLoaderRef) {
                ImageLoader imageLoader = imageLoaderRef.get();
                LoadListener listener = listenerRef.get();
                cancelTimeout();
                release();
                if (imageLoader != null && listener != null) {
                    imageLoader.notifyFailure(listener, url);
                }
                if (imageLoader != null) {
                    imageLoader.removePending(url, this);
                }
            }
        }

        @Override
        public void onCancellation(DataSource<CloseableReference<CloseableImage>> dataSource) {
            synchronized (imageLoaderRef) {
                LoadListener listener = listenerRef.get();
                cancelTimeout();
                release();
                if (listener != null) {
                    listener.onCancel(url);
                }
                ImageLoader imageLoader = imageLoaderRef.get();
                if (imageLoader != null) {
                    imageLoader.removePending(url, this);
                }
            }
        }
    }

    private static class ImageLoaderHolder {
        private static ImageLoader instance = new ImageLoader();
    }
}
