/*
 * Declares the renderer contract: lifecycle (prepare, stop, refresh), surface size, drawing YUV
 * frames from arrays or buffers, and filters, tint, rotation, scale and flip. The default methods
 * are aliases that only forward to the abstract names. Implementers therefore write only the
 * abstract methods, and callers may use either name. setVrViewPattern is the one default that does
 * nothing unless overridden.
 */
package com.tencent.moka.mediaplayer.renderview;

import java.nio.ByteBuffer;

/**
 * Draws decoded frames into a surface: VideoRenderManager (GL, with filters), SoftwareRenderMgr,
 * VrRenderMgr. The view's names for the same operations are default methods.
 */
public interface IRenderMgr {

    enum VIDEO_RENDER_CONFIG {
        VRPATTERN
    }

    void prepareRender();

    void stopRender();

    void refreshRender();

    void onSurfaceSizeChanged(int width, int height);

    /**
     * Array-backed planes. strideY and strideUV give row lengths, which may exceed the width.
     */
    void drawFrame(byte[] y, byte[] u, byte[] v, int width, int height, int strideY, int strideUV, float ratio,
            boolean rgb, int orientation, int flip);

    /**
     * Buffer-backed variant; format tells the renderer how the planes are laid out.
     */
    void drawFrame(ByteBuffer y, ByteBuffer u, ByteBuffer v, int format, int width, int height, int strideY,
            int strideUV, float ratio, boolean rgb, int orientation, int flip);

    void setFilterIndex(int filterIndex);

    void setColorBlindnessType(String colorType);

    void setTint(float degree, int typeIndex);

    void setRotation(int rotate);

    void setScale(int width, int height, float ratio);

    void setFlip(int flip);

    Object getRenderObject();

    /**
     * Each alias adds no behaviour of its own, so overriding the abstract method is enough to
     * change both names.
     */
    default void start() {
        prepareRender();
    }

    default void stop() {
        stopRender();
    }

    default void refresh() {
        refreshRender();
    }

    default void setSurfaceSize(int width, int height) {
        onSurfaceSizeChanged(width, height);
    }

    default void renderFrame(byte[] y, byte[] u, byte[] v, int width, int height, int strideY, int strideUV, float ratio,
            boolean rgb, int orientation, int flip) {
        drawFrame(y, u, v, width, height, strideY, strideUV, ratio, rgb, orientation, flip);
    }

    default void renderFrame(ByteBuffer y, ByteBuffer u, ByteBuffer v, int format, int width, int height, int strideY,
            int strideUV, float ratio, boolean rgb, int orientation, int flip) {
        drawFrame(y, u, v, format, width, height, strideY, strideUV, ratio, rgb, orientation, flip);
    }

    default void setFilter(int filterIndex) {
        setFilterIndex(filterIndex);
    }

    default void setFilter(String colorType) {
        setColorBlindnessType(colorType);
    }

    default void setFilterIntensity(float intensity, int type) {
        setTint(intensity, type);
    }

    default void setScaleRatio(int width, int height, float ratio) {
        setScale(width, height, ratio);
    }

    default void setXYaxis(int xyaxis) {
        setFlip(xyaxis);
    }

    /** Only the VR renderer has view patterns. */
    default void setVrViewPattern(int pattern) {
    }
}
