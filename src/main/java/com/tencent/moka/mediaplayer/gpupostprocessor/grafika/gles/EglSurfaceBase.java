package com.tencent.moka.mediaplayer.gpupostprocessor.grafika.gles;

import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.util.Log;

/**
 * Common base class for EGL surfaces.
 */
public class EglSurfaceBase {
    protected EglCore eglCore;

    /**
     * EGL_NO_SURFACE means no surface has been created yet; the create methods require it.
     */
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    /**
     * These stay -1 unless an offscreen surface is created.
     */
    private int surfaceWidth = -1;
    private int surfaceHeight = -1;

    protected EglSurfaceBase(EglCore eglCore) {
        this.eglCore = eglCore;
    }

    /**
     * Creates a window surface.
     * <p>
     *
     * @param surface May be a Surface or SurfaceTexture.
     */
    public void createWindowSurface(Object surface) {
        // One surface per object; call releaseSurface before creating another.
        if (eglSurface != EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("surface already created");
        }
        eglSurface = eglCore.createWindowSurface(surface);
    }

    /**
     * Creates an off-screen surface.
     */
    public void createOffscreenSurface(int width, int height) {
        if (eglSurface != EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("surface already created");
        }
        eglSurface = eglCore.createOffscreenSurface(width, height);
        surfaceWidth = width;
        surfaceHeight = height;
    }

    /**
     * Releases the EGL surface.
     */
    public void releaseSurface() {
        eglCore.releaseSurface(eglSurface);
        // Back to the uncreated state, so a new surface may be created.
        eglSurface = EGL14.EGL_NO_SURFACE;
        surfaceWidth = surfaceHeight = -1;
    }

    /**
     * Makes our EGL context and surface current.
     */
    public void makeCurrent() {
        eglCore.makeCurrent(eglSurface);
    }

    /**
     * Swaps the buffers of our EGL surface.
     *
     * @return false on failure
     */
    public boolean swapBuffers2() {
        // A failure is logged and returned, not thrown.
        boolean result = eglCore.swapBuffers(eglSurface);
        if (!result) {
            Log.d("Grafika", "WARNING: swapBuffers() failed");
        }
        return result;
    }
}
