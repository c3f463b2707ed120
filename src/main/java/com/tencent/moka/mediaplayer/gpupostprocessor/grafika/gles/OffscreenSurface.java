package com.tencent.moka.mediaplayer.gpupostprocessor.grafika.gles;

/**
 * EGL surface for offscreen rendering.
 */
public class OffscreenSurface extends EglSurfaceBase {
    /**
     * Creates an off-screen surface with the specified width and height.
     */
    public OffscreenSurface(EglCore eglCore, int width, int height) {
        super(eglCore);
        // The EGL surface exists as soon as construction returns, and the base class keeps its
        // size.
        createOffscreenSurface(width, height);
    }

    /**
     * Releases any resources associated with the surface.
     */
    public void release() {
        // Releases only the EGL surface; the EglCore is left as is.
        releaseSurface();
    }
}
