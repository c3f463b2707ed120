package com.tencent.moka.mediaplayer.gpupostprocessor.tools;

import android.opengl.GLES20;

import com.tencent.moka.mediaplayer.util.Logger;

public class GLFilterUtil {

    /** Logs a GL error raised by op, if any; the error code, 0 for none. */
    public static int getDebugInfo(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Logger.log("GLFilterUtil.java", 0, 10, "MediaPlayerMgr", op + ": glError " + error);
        }
        return error;
    }
}
