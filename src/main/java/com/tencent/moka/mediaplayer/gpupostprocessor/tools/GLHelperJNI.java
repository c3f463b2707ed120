package com.tencent.moka.mediaplayer.gpupostprocessor.tools;

import android.opengl.GLES30;

/** Reads pixels into the bound pixel pack buffer (offset 0). */
public class GLHelperJNI {

    public static void glReadPixels(int x, int y, int width, int height, int format, int type) {
        GLES30.glReadPixels(x, y, width, height, format, type, 0);
    }
}
