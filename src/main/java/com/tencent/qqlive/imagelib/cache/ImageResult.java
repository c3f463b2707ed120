/*
 * Pairs a loaded bitmap with the key it was requested under, as passed to onSuccess.
 */
package com.tencent.qqlive.imagelib.cache;

import android.graphics.Bitmap;

public class ImageResult {
    public Bitmap bitmap;
    public String key;

    public ImageResult (Bitmap bitmap, String key) {
        this.bitmap = bitmap;
        this.key = key;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public String getKey() {
        return this.key;
    }
}
