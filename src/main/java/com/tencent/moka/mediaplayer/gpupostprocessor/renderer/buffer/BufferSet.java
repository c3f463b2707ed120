/*
 * Stores references to the caller's buffers: texture-coordinate and position buffers keyed by an
 * int layer index, plus one index buffer and its count. The getters return null for a layer that
 * was never set.
 */
package com.tencent.moka.mediaplayer.gpupostprocessor.renderer.buffer;

import android.util.SparseArray;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/** The vertex data of a render target: per-layer texture and position coordinates, and the indices. */
public class BufferSet {

    /**
     * SparseArray keeps the int keys unboxed.
     */
    private final SparseArray<FloatBuffer> texCoords = new SparseArray<>();
    private final SparseArray<FloatBuffer> positions = new SparseArray<>();
    private ShortBuffer indexBuffer;
    private int indexCount;

    public void setTexCoordBuffer(int index, FloatBuffer buffer) {
        texCoords.put(index, buffer);
    }

    public FloatBuffer getTexCoordBuffer(int index) {
        return texCoords.get(index);
    }

    public void setPositionBuffer(int index, FloatBuffer buffer) {
        positions.put(index, buffer);
    }

    public FloatBuffer getPositionBuffer(int index) {
        return positions.get(index);
    }

    public void setIndexBuffer(ShortBuffer buffer) {
        indexBuffer = buffer;
    }

    public ShortBuffer getIndexBuffer() {
        return indexBuffer;
    }

    /**
     * Not derived from the index buffer, so set it again whenever that buffer changes.
     */
    public void setIndexCount(int count) {
        indexCount = count;
    }

    public int getIndexCount() {
        return indexCount;
    }
}
