/*
 * Draws the input texture through a shader that flips it vertically. While the settings report
 * recording enabled, it also reads the drawn pixels back and hands each frame to a
 * PixelBufferPool. With GLES 3 it uses two pixel pack buffers in turn: each frame is read into one
 * while the other, filled on the previous frame, is mapped and pushed, so the recorded output
 * trails the screen by one frame. Otherwise it reads synchronously into a fresh heap buffer.
 * initPbo, normally reached through onOutputSizeChanged, must run before capture, because it sets
 * rowStride and pboSize, creates the buffers and restarts the recorder.
 */
package com.tencent.moka.mediaplayer.gpupostprocessor.filters.target;

import android.opengl.GLES20;
import android.opengl.GLES30;

import com.tencent.moka.mediaplayer.gpupostprocessor.filters.GpuFilter;
import com.tencent.moka.mediaplayer.gpupostprocessor.renderer.buffer.BufferSet;
import com.tencent.moka.mediaplayer.gpupostprocessor.effect.SettingsProvider;
import com.tencent.moka.mediaplayer.gpupostprocessor.tools.GLFilterUtil;
import com.tencent.moka.mediaplayer.gpupostprocessor.tools.GLHelperJNI;
import com.tencent.moka.mediaplayer.gpupostprocessor.tools.PixelBufferPool;
import com.tencent.moka.mediaplayer.util.Logger;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

public class TargetRecorderFilter extends GpuFilter {

    private static final String TAG = "TargetRecorderFilter.java";

    private PixelBufferPool recorder;
    private int rowStride;
    private final int bytesPerPixel = 4;
    private int stMatrixLocation;
    private float[] textureMatrix;

    /**
     * Starts as true; the constructor changes it from the GLES version only when settings are
     * available, so with no settings the PBO path stays selected.
     */
    private boolean usePbo = true;   //是否使用pbo

    int recordCount = 0;

    //双buffer，一个用来存即将采集的帧，一个用来存即将输出的帧
    private int pboSize; //pbo的尺寸
    private IntBuffer pboIds; //2个pboId
    private int pboWriteIndex; //即将写入采集数据的pbo
    private int pboReadIndex; //即将读出数据的pbo
    /**
     * True from startRecording until the first PBO readback; while it is set, saveFrameFromPbo
     * fills a buffer but pushes nothing, since the other buffer holds no frame yet.
     */
    private boolean firstFrame;
    private boolean started = false; //是否已经启动了录屏
    private boolean pboReady = false; //pbo是否已经准备就绪

    public TargetRecorderFilter(SettingsProvider viewType) {
        Logger.log(TAG, 0, 50, "MediaPlayerMgr", "View type:" + viewType);
        this.settingsProvider = viewType;
        String vextexShader = "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "uniform mat4 stMatrix;" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = (stMatrix*inputTextureCoordinate).xy;\n" +
                "}";
        String fragmentShader = "precision highp float;\n" +
                "\n" +
                "varying vec2 textureCoordinate;\n" +
                "\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "  lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "\n" +
                "  gl_FragColor = textureColor;\n" +
                "}";

        setShaders(vextexShader, fragmentShader);
        recorder = new PixelBufferPool();
        // Without settings no listener is attached and usePbo keeps its default.
        if (this.settingsProvider != null
                && this.settingsProvider.getSettings() != null) {
            if (this.settingsProvider.getSettings().getRecordListener() != null) {
                recorder.setCallback(this.settingsProvider.getSettings().getRecordListener());
                Logger.log(TAG, 0, 40, "MediaPlayerMgr", "TargetRecorderFilter set RecordListener success");
            }
            // PBOs need GLES 3
            if (this.settingsProvider.getSettings().getGlesVersion() == 3) {
                usePbo = true;
            } else {
                usePbo = false;
            }
            Logger.log(TAG, 0, 40, "MediaPlayerMgr", "mIsUsePBO--->" + usePbo);
        }
    }

    /**
     * Sizes the readback for a width x height RGBA frame. For example, 1280x720 gives rowStride
     * 5120 and pboSize 3686400 bytes. Existing buffers are released first when the size differs
     * from outputWidth/outputHeight; otherwise, once pboReady is set, nothing is reallocated.
     */
    public void initPbo(int targetWidth, int targetHeight) {
        if (pboReady &&
                (outputWidth != targetWidth || outputHeight != targetHeight)) {
            releasePbo();
        }

        // releasePbo clears both pboIds and pboReady, so a changed size falls through to here,
        // while a repeat call with the same size does nothing.
        if (pboIds == null && !pboReady) {
            rowStride = targetWidth * bytesPerPixel;
            pboSize = rowStride * targetHeight;
            Logger.log(TAG, 0, 40, "MediaPlayerMgr", "initPixelBuffer, width:" + targetWidth + ", height:" + targetHeight +
                    ", mRowStride: " + rowStride + ", mPboSize:" + pboSize);
            // On the non-PBO path only rowStride and pboSize are kept; onPostDraw uses them to
            // size the heap buffer and the read.
            if (usePbo) {
                pboIds = IntBuffer.allocate(2);
                GLES30.glGenBuffers(2, pboIds);

                GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, pboIds.get(0));
                // Each buffer gets pboSize bytes with no initial data; GL_STATIC_READ hints that
                // the app reads the contents back.
                GLES30.glBufferData(GLES30.GL_PIXEL_PACK_BUFFER, pboSize, null, GLES30.GL_STATIC_READ);

                GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, pboIds.get(1));
                GLES30.glBufferData(GLES30.GL_PIXEL_PACK_BUFFER, pboSize, null, GLES30.GL_STATIC_READ);

                // Unbinding the pack buffer keeps later reads, such as the synchronous
                // glReadPixels path, writing into client memory rather than into a PBO.
                GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);
            }

            // Stopping then starting drops any recorder and its pool, builds a new one with the
            // listener, and resets the indices to write 0 and read 1 with firstFrame set, so the
            // first read at the new size maps nothing. If recording was not started, the stop does
            // nothing.
            stopRecording();
            startRecording();
            pboReady = true;
        }
    }

    @Override
    protected void onInit() {
        super.onInit();
        // Read column-major as GL does, this matrix maps texture coordinate (s, t) to (s, 1 - t),
        // flipping the image vertically; for example t = 0 becomes 1 and t = 0.25 becomes 0.75.
        textureMatrix = new float[] {1, 0, 0, 0, 0, -1, 0, 0, 0, 0, 1, 0, 0, 1, 0, 1};
        // stMatrix is declared only in this filter's vertex shader; TargetRenderFilter's shader
        // has no such uniform.
        stMatrixLocation = GLES20.glGetUniformLocation(getProgram(), "stMatrix");
        setTextureMatrix(textureMatrix);
    }

    /**
     * Left empty because drawFrame binds its own vertex attributes from the BufferSet.
     */
    @Override
    public void onBindVertexBuffers(int textureId, int textureType, int interpolation, FloatBuffer texVertices,
                                    FloatBuffer mVertices) {
    }

    /**
     * Draws indexed triangles from the BufferSet entry at index, then onPostDraw captures the
     * result while recording is enabled; returns early when the filter is not initialized or
     * bufferSet is null.
     */
    public void drawFrame(int textureId, int width, int height, BufferSet bufferSet, int index) {
        if (!initialized ||  bufferSet == null) {
            return;
        }

        FloatBuffer texVertices = bufferSet.getTexCoordBuffer(index);
        FloatBuffer mVertices = bufferSet.getPositionBuffer(index);
        ShortBuffer mIndices = bufferSet.getIndexBuffer();
        int d = bufferSet.getIndexCount();

        // onPostDraw reads back this height, but its width comes from rowStride set in initPbo, so
        // this size must match the size last passed to initPbo for the read to fit pboSize.
        this.outputWidth = width;
        this.outputHeight = height;

        GLES20.glUseProgram(program);
        runPendingDrawTasks();
        GLES20.glEnable(GLES20.GL_BLEND);
        // GL_ONE for source with GL_ONE_MINUS_SRC_ALPHA for destination expects colors whose RGB
        // is already multiplied by alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Points the sampler at texture unit 0, the unit made active above.
        GLES20.glUniform1i(inputTextureUniform, 0);
        GLFilterUtil.getDebugInfo("glBindTexture");

        // Rewinding both buffers makes GL take the vertex data from its start, whatever position
        // earlier reads left.
        texVertices.position(0);
        GLES20.glVertexAttribPointer(texCoordAttribute, 2, GLES20.GL_FLOAT, false, 0, texVertices);
        GLES20.glEnableVertexAttribArray(texCoordAttribute);
        mVertices.position(0);
        GLES20.glVertexAttribPointer(positionAttribute, 2, GLES20.GL_FLOAT, false, 0, mVertices);
        GLES20.glEnableVertexAttribArray(positionAttribute);

        // onPreDraw re-uploads the flip matrix; onPostDraw runs right after the draw, before
        // attributes and blending are turned off, and reads the framebuffer.
        onPreDraw();
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, d, GLES20.GL_UNSIGNED_SHORT, mIndices);
        onPostDraw();
        GLES20.glDisableVertexAttribArray(texCoordAttribute);
        GLES20.glDisableVertexAttribArray(positionAttribute);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    /* 开始录屏 */
    public void startRecording() {
        // A second start while running is ignored, so the indices and the pool are not reset
        // mid-recording.
        if (started) {
            return;
        }

        started = true;
        firstFrame = true;
        pboWriteIndex = 0;
        pboReadIndex = 1;
        // stopRecording leaves recorder null, so a restart builds a new pool and reattaches the
        // listener from settings.
        if (recorder == null) {
            recorder = new PixelBufferPool();
            if (settingsProvider != null && settingsProvider.getSettings() != null
                    && settingsProvider.getSettings().getRecordListener() != null) {
                recorder.setCallback(settingsProvider.getSettings().getRecordListener());
            }
        }
        if(recorder != null){
            recorder.initPool();
        }
    }

    /* 结束录屏 */
    public void stopRecording() {
        // A stop before any start does nothing, which lets initPbo call it unconditionally.
        if (!started) {
            return;
        }

        started = false;
        recorder.release();
        recorder = null;
    }

    private void saveFrameFromPbo() {
        /* pbo swap*/
        Logger.log(TAG, 0, 50, "MediaPlayerMgr", "OpenGL:recorder Save arrivied step in");
        // The pixels go to the write buffer, which stays bound as the pixel pack target while
        // GLHelperJNI.glReadPixels runs; rowStride / 4 equals the width given to initPbo.
        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, pboIds.get(pboWriteIndex));
        GLHelperJNI.glReadPixels(0,0,rowStride/4,outputHeight,GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE);

        // On the first frame the other buffer holds nothing, so the indices swap and no frame is
        // pushed.
        if (firstFrame) {
            swapPboIndices();
            firstFrame = false;
            return;
        }

        // The read buffer was filled on the previous call; it is mapped for reading over pboSize
        // bytes, pushed with the current outputWidth and outputHeight, and unmapped before the
        // swap.
        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, pboIds.get(pboReadIndex));
        ByteBuffer readBuffer = (ByteBuffer) GLES30.glMapBufferRange(GLES30.GL_PIXEL_PACK_BUFFER, 0, pboSize, GLES30.GL_MAP_READ_BIT);
        recorder.pushFrame(readBuffer, outputWidth, outputHeight, bytesPerPixel, rowStride, 0L);
        GLES30.glUnmapBuffer(GLES30.GL_PIXEL_PACK_BUFFER);

        swapPboIndices();
        Logger.log(TAG, 0, 50, "MediaPlayerMgr", "OpenGL:recorder Save arrivied step out");
    }

    private void swapPboIndices() {
        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);
        // The indices alternate 0, 1, 0 and always differ, since they start at 0 and 1 and change
        // together.
        pboWriteIndex = (pboWriteIndex + 1) % 2;
        pboReadIndex = (pboReadIndex + 1) % 2;
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        // initPbo runs before the fields change, so it compares the new size with the previous one
        // and reallocates only when the size really changes.
        initPbo(width, height);
        outputWidth = width;
        outputHeight = height;
    }

    @Override
    protected void onPreDraw() {
        setTextureMatrix(textureMatrix);
    }

    /* glReadPixels */
    @Override
    protected void onPostDraw() {
        // only capture while recording is enabled
        if (settingsProvider.getSettings().isRecordEnabled()) {
            if (usePbo) {
                saveFrameFromPbo();
            } else {
                // Without PBOs each frame gets a new heap buffer of pboSize bytes, which
                // glReadPixels fills before the call returns.
                ByteBuffer mPixelBuf = ByteBuffer.allocate(pboSize);
                GLES20.glReadPixels(0, 0, rowStride / 4, outputHeight, GLES20.GL_RGBA,
                        GLES20.GL_UNSIGNED_BYTE, mPixelBuf);
                recorder.pushFrame(mPixelBuf, outputWidth, outputHeight, bytesPerPixel, rowStride, 0L);
            }
        }

    }

    /**
     * The matrix is kept so that onPreDraw can upload it again on every draw.
     */
    public void setTextureMatrix(float[] matrix) {
        textureMatrix = matrix;
        setUniformMatrix4f(stMatrixLocation, textureMatrix);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.log(TAG, 0, 40, "MediaPlayerMgr", "onDestory TargetRecorderFilter");
        // Recording stops first, releasing the pool, before the pixel buffers are deleted.
        stopRecording();
        releasePbo();
    }

    private void releasePbo() {
        if (pboIds != null) {
            GLES30.glDeleteBuffers(2, pboIds);
            pboIds = null;
        }
        // Clearing pboReady lets the next initPbo allocate again at whatever size it is given.
        pboReady = false;
    }
}
