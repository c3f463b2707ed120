/*
 * Declares an encoder for raw frame bytes and for a bitmap, which is encoded to a string.
 */
package com.tencent.moka.mediaplayer.gpupostprocessor;

import android.graphics.Bitmap;

public interface ImageEncoder {
    void writeFrame(byte framebuffer[], int width, int height);
    String encodeBitmap(Bitmap bitmap);
}
