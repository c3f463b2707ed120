/*
 * Converts planar YUV 4:2:0 frames to ARGB pixels in Java, wraps each frame in a Bitmap and draws
 * it on the canvas of whichever target the constructor received: a SurfaceHolder, a SurfaceTexture
 * or a Surface. The ByteBuffer overload copies its planes into arrays and then takes the
 * byte-array path. The running flag, switched by stopRender and prepareRender, decides whether a
 * frame is drawn at all. The size passed to the constructor or to onSurfaceSizeChanged sets the
 * box the picture is fitted into.
 */
package com.tencent.moka.mediaplayer.renderview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.nio.ByteBuffer;

/**
 * Draws YUV 4:2:0 frames into the view's surface with a Canvas, fitted to the surface. Filters,
 * tint and flips need the GL renderer (VideoRenderManager) and are not applied here.
 */
public class SoftwareRenderMgr implements IRenderMgr {

    /**
     * The target exactly as handed in. Any type other than the three that draw checks for yields
     * no canvas, so nothing is drawn.
     */
    private final Object surface;
    /**
     * When this or the height is 0 or less, draw uses the locked canvas's own width or height
     * instead.
     */
    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * Starts true, so frames are drawn even before prepareRender is called. After stopRender,
     * drawFrame drops frames until prepareRender runs again.
     */
    private boolean running = true;
    private int rotation;
    private int flip;

    public SoftwareRenderMgr(Object surface, int width, int height) {
        this.surface = surface;
        this.surfaceWidth = width;
        this.surfaceHeight = height;
    }

    @Override
    public void prepareRender() {
        running = true;
    }

    @Override
    public void stopRender() {
        running = false;
    }

    @Override
    public void refreshRender() {
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    @Override
    public void drawFrame(byte[] y, byte[] u, byte[] v, int width, int height, int strideY, int strideUV, float ratio,
            boolean rgb, int orientation, int flip) {
        // A null plane or a non-positive size drops the frame without any error.
        if (!running || y == null || u == null || v == null || width <= 0 || height <= 0) {
            return;
        }
        // The output is packed row-major with no padding, so pixel (row, col) sits at
        // row*width+col even when strideY is larger than width.
        int[] argb = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                // Luma is offset by 16 and chroma by 128 before conversion. For example, Y=235
                // with U=V=128 gives yy=219, and each channel is (298*219+128)>>8 = 255, which is
                // white.
                int yy = (y[row * strideY + col] & 0xff) - 16;
                // Each U/V sample covers a 2x2 block of pixels. Pixels (0,0), (0,1), (1,0) and
                // (1,1) all read chroma index 0.
                int uu = (u[(row / 2) * strideUV + col / 2] & 0xff) - 128;
                int vv = (v[(row / 2) * strideUV + col / 2] & 0xff) - 128;
                // This is the integer form of the BT.601 studio-range YUV-to-RGB conversion, with
                // coefficients scaled by 256. Adding 128 rounds the result before the shift.
                int r = clamp((298 * yy + 409 * vv + 128) >> 8);
                int g = clamp((298 * yy - 100 * uu - 208 * vv + 128) >> 8);
                int b = clamp((298 * yy + 516 * uu + 128) >> 8);
                // Alpha is forced to opaque, and the channels are packed as 0xAARRGGBB to match
                // ARGB_8888.
                argb[row * width + col] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        draw(Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888));
    }

    /**
     * The conversion can leave 0..255, so each channel is clamped. For example, yy=219 with vv=127
     * gives red far above 255, which is clamped to 255.
     */
    private static int clamp(int c) {
        return c < 0 ? 0 : c > 255 ? 255 : c;
    }

    @Override
    public void drawFrame(ByteBuffer y, ByteBuffer u, ByteBuffer v, int format, int width, int height, int strideY,
            int strideUV, float ratio, boolean rgb, int orientation, int flip) {
        // A null buffer becomes a null plane, so that frame is dropped.
        drawFrame(bytes(y), bytes(u), bytes(v), width, height, strideY, strideUV, ratio, rgb, orientation, flip);
    }

    private static byte[] bytes(ByteBuffer buffer) {
        if (buffer == null) {
            return null;
        }
        // The duplicate shares the bytes but has its own position, so the caller's buffer position
        // is not moved. The rewind then copies from index 0 up to the limit.
        ByteBuffer copy = buffer.duplicate();
        copy.rewind();
        byte[] out = new byte[copy.remaining()];
        copy.get(out);
        return out;
    }

    /** Draws the picture fitted inside the surface, centred. */
    private void draw(Bitmap picture) {
        Surface target = null;
        // A SurfaceTexture is wrapped in a new Surface that finally releases. A Surface passed in
        // is locked directly and is not released here.
        SurfaceHolder holder = surface instanceof SurfaceHolder ? (SurfaceHolder) surface : null;
        Canvas canvas = null;
        try {
            if (holder != null) {
                canvas = holder.lockCanvas();
            } else if (surface instanceof SurfaceTexture) {
                target = new Surface((SurfaceTexture) surface);
                canvas = target.lockCanvas(null);
            } else if (surface instanceof Surface) {
                target = (Surface) surface;
                canvas = target.lockCanvas(null);
            }
            // With no canvas nothing is drawn, but finally still releases any wrapper made above.
            if (canvas == null) {
                return;
            }
            int cw = surfaceWidth > 0 ? surfaceWidth : canvas.getWidth();
            int ch = surfaceHeight > 0 ? surfaceHeight : canvas.getHeight();
            // The smaller ratio makes the whole picture fit. For a 640x360 picture on a 1080x1920
            // surface: scale = min(1.6875, 5.33) = 1.6875, w=1080, h=round(607.5)=608, and the
            // rect is (0, 656, 1080, 1264).
            float scale = Math.min((float) cw / picture.getWidth(), (float) ch / picture.getHeight());
            int w = Math.round(picture.getWidth() * scale);
            int h = Math.round(picture.getHeight() * scale);
            // The canvas is cleared to black so the bars around a fitted picture hold no old
            // content.
            canvas.drawColor(0xff000000);
            canvas.drawBitmap(picture, null, new Rect((cw - w) / 2, (ch - h) / 2, (cw + w) / 2, (ch + h) / 2), null);
        } catch (Exception e) {
            // A null canvas makes finally skip posting a partly drawn frame.
            canvas = null;
        } finally {
            if (canvas != null) {
                if (holder != null) {
                    holder.unlockCanvasAndPost(canvas);
                } else if (target != null) {
                    target.unlockCanvasAndPost(canvas);
                }
            }
            // Only the Surface created here for a SurfaceTexture is released.
            if (target != null && surface instanceof SurfaceTexture) {
                target.release();
            }
        }
    }

    @Override
    public void setFilterIndex(int filterIndex) {
    }

    @Override
    public void setColorBlindnessType(String colorType) {
    }

    @Override
    public void setTint(float degree, int typeIndex) {
    }

    @Override
    public void setRotation(int rotate) {
        rotation = rotate;
    }

    @Override
    public void setScale(int width, int height, float ratio) {
    }

    @Override
    public void setFlip(int flip) {
        this.flip = flip;
    }

    @Override
    public Object getRenderObject() {
        return surface;
    }
}
