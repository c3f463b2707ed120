/*
 * Copies each read-back frame row by row into one reused array with no row padding and passes it
 * to the encoder; with no callback or no pixels, pushFrame does nothing.
 */
package com.tencent.moka.mediaplayer.gpupostprocessor.tools;

import com.tencent.moka.mediaplayer.gpupostprocessor.ImageEncoder;

import java.nio.ByteBuffer;

/** Hands read-back RGBA frames, rows packed, to the encoder that records them. */
public class PixelBufferPool {

    private ImageEncoder callback;
    private byte[] frame;

    public void setCallback(ImageEncoder callback) {
        this.callback = callback;
    }

    public void initPool() {
        frame = null;
    }

    public void pushFrame(ByteBuffer pixels, int width, int height, int bytesPerPixel, int rowStride, long timestamp) {
        ImageEncoder encoder = callback;
        if (encoder == null || pixels == null) {
            return;
        }
        // 720 pixels at 4 bytes give a rowBytes of 2880; with a rowStride of 3072, the last 192
        // bytes of each source row are skipped.
        int rowBytes = width * bytesPerPixel;
        if (frame == null || frame.length != rowBytes * height) {
            frame = new byte[rowBytes * height];
        }
        ByteBuffer src = pixels.duplicate();
        for (int row = 0; row < height; row++) {
            src.position(row * rowStride);
            src.get(frame, row * rowBytes, rowBytes);
        }
        // The same array is overwritten by the next pushFrame of the same size.
        encoder.writeFrame(frame, width, height);
    }

    public void release() {
        callback = null;
        frame = null;
    }
}
