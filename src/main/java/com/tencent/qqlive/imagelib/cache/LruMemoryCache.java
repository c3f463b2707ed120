/*
 * Wraps Android's LruCache with a byte budget equal to the heap limit divided by factor, sizing
 * bitmaps and drawables that wrap them by their pixel bytes. Each instance also empties itself
 * when NotifyHub notifies its listeners.
 */
package com.tencent.qqlive.imagelib.cache;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;

import com.tencent.qqlive.imagelib.view.TXImageShapeDrawable;
import com.tencent.qqlive.utils.NotifyHub;

public class LruMemoryCache<T> {

    private LruCache<String, T> cache;

    public LruMemoryCache(int factor) {
        long availableMemory = Runtime.getRuntime().maxMemory();
        // With a 256 MB heap limit and a factor of 15, this gives about 17.9 million bytes.
        int memorySize = (int) (availableMemory / factor);

        cache = new LruCache<String, T>(memorySize) {
            @Override
            protected int sizeOf(String key, T value) {
                return computeSize(key, value);
            }
            protected int computeSize(String key, T value) {
                if (value == null) {
                    return 0;
                }
                int size = estimateSize(value);
                // Values of other types are sized by defaultSize, which is 0 here, so they never
                // count toward the budget.
                if (size == 0) {
                    size = defaultSize(value);
                }
                return size;
            }
        };
        NotifyHub.getInstance().addListener(new NotifyHub.OnNotifyListener() {
            @Override
            public void onNotified() {
                cache.evictAll();
            }
        });
    }

    private int estimateSize(T value) {
        if (value instanceof Bitmap) {
            return bitmapSize((Bitmap) value);
        } else if (value instanceof BitmapDrawable) {
            return bitmapSize(((BitmapDrawable) value).getBitmap());
        } else if (value instanceof TXImageShapeDrawable) {
            return bitmapSize(((TXImageShapeDrawable) value).getBitmap());
        }
        return 0;
    }

    private static int bitmapSize(Bitmap bitmap) {
        int size = 0;
        if (bitmap != null) {
            // Bytes per row times rows: a 100×100 ARGB_8888 bitmap has 400-byte rows, giving
            // 40,000 bytes.
            size = bitmap.getRowBytes() * bitmap.getHeight();
        }
        return size;
    }

    /**
     * 获取object的默认大小
     * 子类可以override
     * @param value object
     * @return 默认的大小为0
     */
    protected int defaultSize(T value) {
        return 0;
    }

    public T get(String key) {
        return cache.get(key);
    }

    public void put(String key, T value) {
        cache.put(key, value);
    }
}
