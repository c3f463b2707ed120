/*
 * Holds only a listener type: success passes the picture and its size, and failure passes an error
 * code.
 */
package com.tencent.moka.mediaplayer.capture;

import android.graphics.Bitmap;

/** Captures of the playing video's pictures. */
public class ImageCapture {

    public interface Listener {
        void onCaptureSucceed(int id, long time, int width, int height, Bitmap bitmap, int times);

        void onCaptureFailed(int id, int errCode);
    }
}
