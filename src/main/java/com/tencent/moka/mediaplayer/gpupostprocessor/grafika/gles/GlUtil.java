package com.tencent.moka.mediaplayer.gpupostprocessor.grafika.gles;

import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Some OpenGL utility functions.
 */
public class GlUtil {

    /**
     * Identity matrix for general use.  Don't modify.
     */
    public static final float[] IDENTITY_MATRIX;

    static {
        // One shared array, so writing to it changes it for every caller.
        IDENTITY_MATRIX = new float[16];
        Matrix.setIdentityM(IDENTITY_MATRIX, 0);
    }

    /**
     * Allocates a direct float buffer, and populates it with the float array data.
     */
    public static FloatBuffer toFloatBuffer(float[] data) {
        // Allocate a direct ByteBuffer, using 4 bytes per float, and copy coords into it.
        ByteBuffer bb = ByteBuffer.allocateDirect(data.length * 4);
        // Native order so that GL reads the floats as written.
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(data);
        // Rewind so that readers start at the first element.
        fb.position(0);
        return fb;
    }
}
