/*
 * Declares a frame source that reports frames as bitmaps to a FrameListener, which gets callbacks
 * for the frame size and for each frame's index, time, rotation, count and flag.
 */
package com.tencent.moka.mediaplayer.frame;

import android.graphics.Bitmap;

public interface FrameSource {

    public static interface FrameListener {

        void onFrameSize(int width, int height);


        void onFrameReady(int index,
                          long timestampMs,
                          int rotation,
                          int frameCount,
                          Bitmap bitmap,
                          int flag);
    }


    int getFrameCount();

    void stop();

    void release();

}
