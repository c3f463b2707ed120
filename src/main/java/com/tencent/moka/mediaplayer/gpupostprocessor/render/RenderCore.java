/*
 * Every method that makes GL calls needs the GL context current, so callers run them on the GL
 * thread. The order is onSurfaceCreated first, then onSurfaceChanged, then for each frame
 * updateTexture or a push method followed by drawTargets, and release at the end. onSurfaceCreated
 * makes three textures: an external OES texture given to the listener, a 2D texture that the push
 * methods fill, and a 2D texture for bitmap targets. state chooses which of the first two the
 * video targets and the recorder draw. Before onSurfaceCreated and after release the ids are -1,
 * so the push methods return without GL calls.
 */
package com.tencent.moka.mediaplayer.gpupostprocessor.render;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.tencent.moka.mediaplayer.gpupostprocessor.RenderTarget;
import com.tencent.moka.mediaplayer.gpupostprocessor.effect.SettingsProvider;
import com.tencent.moka.mediaplayer.gpupostprocessor.filters.target.TargetRecorderFilter;
import com.tencent.moka.mediaplayer.gpupostprocessor.filters.target.TargetRenderFilter;
import com.tencent.moka.mediaplayer.gpupostprocessor.renderer.buffer.BufferSet;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GL side of VideoRenderManager: the frame arrives either in a SurfaceTexture (state 1,
 * the decoder draws into it) or as pixels uploaded to a texture (state 0); each render target
 * draws that texture (or its own bitmap) through the target filter, and the recorder filter
 * reads the picture back when recording is on.
 */
public class RenderCore {

    private final FrameListener listener;
    private final SettingsProvider settingsProvider;
    private TargetRenderFilter renderFilter;
    private TargetRecorderFilter recorderFilter;
    private SurfaceTexture surfaceTexture;
    private int externalTexture = -1;
    private int frameTexture = -1;
    private int bitmapTexture = -1;
    /**
     * Defaults to 0, so the pushed-pixel texture is drawn until setState(1).
     */
    private int state;
    private int filterIndex;
    /**
     * Surface size, used for the viewport and passed to every drawFrame.
     */
    private int width;
    private int height;
    private int frameWidth;
    private int frameHeight;

    public RenderCore(FrameListener listener, SettingsProvider settingsProvider) {
        this.listener = listener;
        this.settingsProvider = settingsProvider;
    }

    /**
     * Linear filtering and clamp-to-edge wrapping, the only wrap mode external OES textures allow;
     * the new texture is left bound to target.
     */
    private static int newTexture(int target) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(target, ids[0]);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return ids[0];
    }

    /** Makes the textures and filters, and hands the decoder's texture to the listener. */
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Needs a current GL context; the textures and filters exist before the listener is told
        // the external id.
        externalTexture = newTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        frameTexture = newTexture(GLES20.GL_TEXTURE_2D);
        bitmapTexture = newTexture(GLES20.GL_TEXTURE_2D);
        renderFilter = new TargetRenderFilter(settingsProvider);
        renderFilter.init();
        recorderFilter = new TargetRecorderFilter(settingsProvider);
        recorderFilter.init();
        if (listener != null) {
            listener.onFrameAvailable(externalTexture);
        }
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;
        // The viewport covers the whole surface, and the filters get the same size for their own
        // output size.
        GLES20.glViewport(0, 0, width, height);
        if (renderFilter != null) {
            renderFilter.onOutputSizeChanged(width, height);
        }
        if (recorderFilter != null) {
            recorderFilter.onOutputSizeChanged(width, height);
        }
    }

    /** 0: frames are uploaded as pixels; 1: frames come through the SurfaceTexture. */
    public void setState(int state) {
        this.state = state;
    }

    public void applyFilter(int filterIndex) {
        this.filterIndex = filterIndex;
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
    }

    public void updateTexture() {
        if (surfaceTexture != null) {
            // Latches the newest decoder frame into the external texture; SurfaceTexture needs its
            // owning GL context current here.
            surfaceTexture.updateTexImage();
        }
    }

    /** Uploads the Y plane of a YUV frame (the luminance picture) to the frame texture. */
    public void pushYuvFrame(byte[] y, byte[] u, byte[] v, int strideY, int strideUV, int width, int height) {
        if (y == null) {
            return;
        }
        // Texture width is the row stride, so row padding is uploaded as extra columns: a 1280 by
        // 720 frame with strideY 1344 becomes a 1344 by 720 texture.
        pushLuminance(ByteBuffer.wrap(y), strideY, height);
        frameWidth = width;
        frameHeight = height;
    }

    public void pushPlanarBuffers(ByteBuffer y, ByteBuffer u, ByteBuffer v, int format, int strideY, int strideUV,
            int width, int height) {
        if (y == null) {
            return;
        }
        pushLuminance(y, strideY, height);
        frameWidth = width;
        frameHeight = height;
    }

    /** Uploads an RGBA frame to the frame texture. */
    public void pushByteBuffer(ByteBuffer buffer, int format, int strideY, int strideUV, int width, int height) {
        if (buffer == null || frameTexture < 0) {
            return;
        }
        // glTexImage2D reads from the buffer's position, so the buffer is rewound to read the
        // frame from its first byte.
        buffer.position(0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTexture);
        // strideY is in bytes and RGBA takes 4 per pixel, so a strideY of 5120 gives a texture
        // 1280 texels wide.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, strideY / 4, height, 0, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, buffer);
        frameWidth = width;
        frameHeight = height;
    }

    private void pushLuminance(ByteBuffer plane, int stride, int height) {
        if (frameTexture < 0) {
            return;
        }
        plane.position(0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTexture);
        // Luminance repeats the single byte in red, green and blue, so the frame draws as grey.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, stride, height, 0, GLES20.GL_LUMINANCE,
                GLES20.GL_UNSIGNED_BYTE, plane);
    }

    /** Draws each target in order; the recorder reads the result back when recording is on. */
    public void drawTargets(GL10 gl, ArrayList<RenderTarget> targets) {
        // Clears to opaque black first, so an empty or missing target list still gives a black
        // frame.
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (targets == null || renderFilter == null) {
            return;
        }
        // A state of 1 picks the external texture; any other value picks the pushed-pixel texture.
        int texture = state == 1 ? externalTexture : frameTexture;
        for (RenderTarget target : targets) {
            BufferSet buffers = target.getRenderer();
            if (buffers == null) {
                continue;
            }
            // Bitmap targets draw their own bitmap whatever state is, and it is uploaded again on
            // each draw; a null or recycled bitmap skips the target.
            if (target.getTargetType() == RenderTarget.TargetType.BITMAP_TARGTE) {
                Bitmap bitmap = target.getBitmap();
                if (bitmap == null || bitmap.isRecycled()) {
                    continue;
                }
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, bitmapTexture);
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
                renderFilter.drawFrame(bitmapTexture, width, height, buffers, 0);
            } else {
                renderFilter.drawFrame(texture, width, height, buffers, 0);
            }
        }
        // Recording runs after all targets are drawn and uses the video texture with the first
        // target's buffers, even when that target is a bitmap target.
        if (settingsProvider != null && settingsProvider.getSettings() != null
                && settingsProvider.getSettings().isRecordEnabled() && recorderFilter != null && !targets.isEmpty()) {
            BufferSet buffers = targets.get(0).getRenderer();
            if (buffers != null) {
                recorderFilter.drawFrame(texture, width, height, buffers, 0);
            }
        }
    }

    /** Drops the frame so far: the next frame starts a new picture. */
    public void reset() {
        frameWidth = 0;
        frameHeight = 0;
    }

    public void release() {
        if (renderFilter != null) {
            renderFilter.destroy();
            renderFilter = null;
        }
        if (recorderFilter != null) {
            recorderFilter.destroy();
            recorderFilter = null;
        }
        // glDeleteTextures ignores names that aren't textures, so a second release deletes
        // nothing.
        int[] ids = {externalTexture, frameTexture, bitmapTexture};
        GLES20.glDeleteTextures(ids.length, ids, 0);
        externalTexture = frameTexture = bitmapTexture = -1;
        // The SurfaceTexture is only dropped here, not released.
        surfaceTexture = null;
    }
}
