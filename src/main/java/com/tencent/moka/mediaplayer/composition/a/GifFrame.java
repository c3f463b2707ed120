/*
 * Holds one decoded frame of a GIF animation as an Android Bitmap.
 */
package com.tencent.moka.mediaplayer.composition.a;

import android.graphics.Bitmap;

/**
 * Gif动画帧
 */
public class GifFrame {
    public Bitmap bitmap;
}
