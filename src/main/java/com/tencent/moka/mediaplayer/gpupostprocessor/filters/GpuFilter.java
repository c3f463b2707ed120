/*
 * Keeps one GL program's id and input locations as shared state for subclasses. setShaders must
 * come before init, since onInit reads both sources, and init and destroy need a GL context
 * current on the calling thread. destroy zeroes the program, so destroy can be repeated and init
 * can build the program again. Tasks may be queued from any thread because the queue is locked,
 * while runPendingDrawTasks drains it on the GL thread. Output size and the settings provider are
 * stored for subclasses to read.
 */
package com.tencent.moka.mediaplayer.gpupostprocessor.filters;

import android.opengl.GLES20;

import com.tencent.moka.mediaplayer.gpupostprocessor.effect.SettingsProvider;
import com.tencent.moka.mediaplayer.util.Logger;

import java.nio.FloatBuffer;
import java.util.LinkedList;

/**
 * A GL program drawing one texture: subclasses give the shaders (setShaders) and draw; init
 * compiles the program and finds its position, texture coordinate and input texture inputs.
 * Work queued with runOnDraw runs on the GL thread before the next draw.
 */
public class GpuFilter {

    /**
     * 0 while no program exists; onDestroy tests this so the program is deleted at most once.
     */
    protected int program;
    /**
     * The location lookups in onInit return -1 for a name the linked program doesn't use as an
     * active input.
     */
    protected int positionAttribute;
    protected int texCoordAttribute;
    protected int inputTextureUniform;
    protected int outputWidth;
    protected int outputHeight;
    protected boolean initialized;
    protected SettingsProvider settingsProvider;

    private String vertexShader;
    private String fragmentShader;
    /**
     * Guarded by its own monitor, so runOnDraw can be called from a thread other than the one
     * draining it.
     */
    private final LinkedList<Runnable> drawTasks = new LinkedList<>();

    protected void setShaders(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    public final void init() {
        onInit();
    }

    public final void destroy() {
        onDestroy();
    }

    /**
     * Locations are read after linking; a subclass that overrides this and looks up its own
     * uniforms in program must call super first.
     */
    protected void onInit() {
        program = loadProgram(vertexShader, fragmentShader);
        positionAttribute = GLES20.glGetAttribLocation(program, "position");
        texCoordAttribute = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        inputTextureUniform = GLES20.glGetUniformLocation(program, "inputImageTexture");
        initialized = true;
    }

    protected void onDestroy() {
        initialized = false;
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }

    public int getProgram() {
        return program;
    }

    public void onOutputSizeChanged(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public void onBindVertexBuffers(int textureId, int textureType, int interpolation, FloatBuffer texVertices,
            FloatBuffer vertices) {
    }

    protected void onPreDraw() {
    }

    protected void onPostDraw() {
    }

    protected void runOnDraw(Runnable task) {
        synchronized (drawTasks) {
            drawTasks.add(task);
        }
    }

    /**
     * Takes one task per lock and runs it outside the lock, so a task may itself call runOnDraw
     * without deadlock. A task queued that way runs in this same pass, because the loop stops only
     * on an empty queue.
     */
    protected void runPendingDrawTasks() {
        while (true) {
            Runnable task;
            synchronized (drawTasks) {
                task = drawTasks.poll();
            }
            if (task == null) {
                return;
            }
            task.run();
        }
    }

    /**
     * Uploads one matrix, untransposed (GL reads it column-major), to a location in the program
     * currently in use.
     */
    protected void setUniformMatrix4f(final int location, final float[] matrix) {
        GLES20.glUniformMatrix4fv(location, 1, false, matrix, 0);
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Logger.log("GpuFilter.java", 0, 10, "MediaPlayerMgr", "shader compile failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    private static int loadProgram(String vertexSource, String fragmentSource) {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        // Deleting attached shaders only flags them; GL frees them when the program is deleted, so
        // the linked program keeps working.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        return program;
    }
}
