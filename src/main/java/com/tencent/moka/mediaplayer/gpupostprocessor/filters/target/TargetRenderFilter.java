/*
 * Draws the input texture onto the currently bound render target as indexed triangles, passing
 * texture coordinates through unchanged and blending for premultiplied alpha. It follows the same
 * steps as TargetRecorderFilter.drawFrame but uses no coordinate matrix and does no readback:
 * onPreDraw and onPostDraw are empty, and onOutputSizeChanged only records the size.
 */
package com.tencent.moka.mediaplayer.gpupostprocessor.filters.target;

import android.opengl.GLES20;

import com.tencent.moka.mediaplayer.gpupostprocessor.filters.GpuFilter;
import com.tencent.moka.mediaplayer.gpupostprocessor.renderer.buffer.BufferSet;
import com.tencent.moka.mediaplayer.gpupostprocessor.effect.SettingsProvider;
import com.tencent.moka.mediaplayer.gpupostprocessor.tools.GLFilterUtil;
import com.tencent.moka.mediaplayer.util.Logger;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * 最终渲染输出
 */
public class TargetRenderFilter extends GpuFilter {

    private static final String TAG = "TargetRenderFilter.java";
    public static int renderCount = 0;

    public TargetRenderFilter(SettingsProvider viewType) {
        Logger.log(TAG, 0, 40, "MediaPlayerMgr", "View type:" + viewType);
        this.settingsProvider = viewType;
        // The vertex shader copies the first two texture components as given, so the image is
        // sampled without any flip.
        String vextexShader = "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = (inputTextureCoordinate).xy;\n" +
                "}";
        String fragmentShader = "precision highp float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "void main()\n" +
                "{\n" +
                "  lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "  gl_FragColor = textureColor;\n" +
                "}";
        setShaders(vextexShader, fragmentShader);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    /**
     * Left empty because drawFrame binds the attributes itself.
     */
    @Override
    public void onBindVertexBuffers(int textureId, int textureType, int interpolation, FloatBuffer texVertices,
                                    FloatBuffer mVertices) {
    }

    /**
     * Returns without drawing when the filter is not initialized, bufferSet is null, or any of the
     * coordinate, position or index buffers for index is null.
     */
    public void drawFrame(int textureId, int width, int height, BufferSet bufferSet, int index) {
        if (!initialized ||  bufferSet == null) {
            return;
        }

        FloatBuffer texVertices = bufferSet.getTexCoordBuffer(index);
        FloatBuffer mVertices = bufferSet.getPositionBuffer(index);
        ShortBuffer mIndices = bufferSet.getIndexBuffer();
        int d = bufferSet.getIndexCount();

        if (texVertices == null || mVertices == null || mIndices == null) {
            return;
        }

        this.outputWidth = width;
        this.outputHeight = height;

        GLES20.glUseProgram(program);
        runPendingDrawTasks();
        GLES20.glEnable(GLES20.GL_BLEND);
        // Source GL_ONE with destination GL_ONE_MINUS_SRC_ALPHA adds premultiplied texels over
        // what is already drawn.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(inputTextureUniform, 0);
        GLFilterUtil.getDebugInfo("glBindTexture");

        // Rewinding makes GL take the vertex data from the start of each buffer.
        texVertices.position(0);
        GLES20.glVertexAttribPointer(texCoordAttribute, 2, GLES20.GL_FLOAT, false, 0, texVertices);
        GLES20.glEnableVertexAttribArray(texCoordAttribute);
        mVertices.position(0);
        GLES20.glVertexAttribPointer(positionAttribute, 2, GLES20.GL_FLOAT, false, 0, mVertices);
        GLES20.glEnableVertexAttribArray(positionAttribute);

        onPreDraw();
        // d is the BufferSet's index count; the indices are read as unsigned 16-bit values.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, d, GLES20.GL_UNSIGNED_SHORT, mIndices);
        onPostDraw();
        GLES20.glDisableVertexAttribArray(texCoordAttribute);
        GLES20.glDisableVertexAttribArray(positionAttribute);
        // Blending and the attribute arrays are turned off so that later draws do not inherit
        // them.
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    @Override
    protected void onPreDraw() {

    }

    @Override
    protected void onPostDraw() {
    }
}
