/*
 * Opens the default EGL display and makes one context with an 8-bit RGBA config, optionally
 * sharing objects with another context, then makes window or pbuffer surfaces from that config.
 * The usual order is construct, create a surface, makeCurrent, draw, swapBuffers, releaseSurface,
 * release. A failed display init leaves display at EGL_NO_DISPLAY: makeCurrent, releaseSurface and
 * release then do nothing and swapBuffers returns false. A failed context search leaves config
 * null, so both surface factories return EGL_NO_SURFACE.
 */
package com.tencent.moka.mediaplayer.gpupostprocessor.grafika.gles;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

/** An EGL display and context (GLES 2 or 3) that window and offscreen surfaces are made in. */
public class EglCore {

    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    /**
     * Set only together with context, so null means no context was made.
     */
    private EGLConfig config;

    /** glesVersion 3 asks for GLES 3 and falls back to 2. */
    public EglCore(EGLContext sharedContext, int glesVersion) {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // eglInitialize writes the major version to version[0] and the minor to version[1].
        if (display == null || !EGL14.eglInitialize(display, version, 0, version, 1)) {
            display = EGL14.EGL_NO_DISPLAY;
            return;
        }
        EGLContext share = sharedContext == null ? EGL14.EGL_NO_CONTEXT : sharedContext;
        // A glesVersion of 3 or more tries 3 then 2, stopping once a context exists; anything
        // lower tries only 2. On a device with no ES 3 config, v 3 fails eglChooseConfig, continue
        // still runs v--, and v 2 succeeds.
        for (int v = glesVersion >= 3 ? 3 : 2; v >= 2 && context == EGL14.EGL_NO_CONTEXT; v--) {
            int renderable = v == 3 ? 0x40 /* EGL_OPENGL_ES3_BIT_KHR */ : EGL14.EGL_OPENGL_ES2_BIT;
            int[] attribs = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                    EGL14.EGL_RENDERABLE_TYPE, renderable, EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            if (!EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, count, 0) || count[0] == 0) {
                continue;
            }
            // The client version asked for matches the renderable bit the config was chosen with.
            int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, v, EGL14.EGL_NONE};
            EGLContext created = EGL14.eglCreateContext(display, configs[0], share, contextAttribs, 0);
            if (created != null && created != EGL14.EGL_NO_CONTEXT) {
                context = created;
                config = configs[0];
            }
        }
    }

    public EGLSurface createWindowSurface(Object surface) {
        if (config == null) {
            return EGL14.EGL_NO_SURFACE;
        }
        EGLSurface s = EGL14.eglCreateWindowSurface(display, config, surface, new int[]{EGL14.EGL_NONE}, 0);
        return s == null ? EGL14.EGL_NO_SURFACE : s;
    }

    public EGLSurface createOffscreenSurface(int width, int height) {
        if (config == null) {
            return EGL14.EGL_NO_SURFACE;
        }
        EGLSurface s = EGL14.eglCreatePbufferSurface(display, config,
                new int[]{EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0);
        return s == null ? EGL14.EGL_NO_SURFACE : s;
    }

    public void makeCurrent(EGLSurface surface) {
        if (display != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(display, surface, surface, context);
        }
    }

    public boolean swapBuffers(EGLSurface surface) {
        return display != EGL14.EGL_NO_DISPLAY && EGL14.eglSwapBuffers(display, surface);
    }

    public void releaseSurface(EGLSurface surface) {
        if (display != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglDestroySurface(display, surface);
        }
    }

    /**
     * Unbinds before destroying so the context is no longer current on this thread. The fields are
     * reset so later calls take the no-display paths.
     */
    public void release() {
        if (display != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(display);
        }
        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
        config = null;
    }
}
