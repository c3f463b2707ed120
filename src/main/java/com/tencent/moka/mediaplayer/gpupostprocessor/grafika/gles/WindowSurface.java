package com.tencent.moka.mediaplayer.gpupostprocessor.grafika.gles;

import android.view.Surface;

/**
 * EGL window surface.
 */
public class WindowSurface extends EglSurfaceBase {
    private Surface surface;
    private boolean ownsSurface;

    /**
     * Associates an EGL surface with the given native window surface.
     */
    public WindowSurface(EglCore eglCore, Object surface) {
        super(eglCore);
        // The object is passed to EGL as given, either a Surface or a SurfaceTexture.
        createWindowSurface(surface);
    }

    /**
     * Releases any resources associated with the EGL surface and the Surface.
     */
    public void release() {
        releaseSurface();
        if (surface != null) {
            // The Surface is released only when owned; the reference is dropped either way.
            if (ownsSurface) {
                surface.release();
            }
            surface = null;
        }
    }

}
