/*
 * Builds the vertex data for a rectangular render target. setSourceCoords takes four corners in a
 * 0..1 space with y growing downward, converts them to normalized device coordinates, and
 * precomputes a vertically mirrored set as well. setFlipped chooses which of the two sets prepare
 * uploads, together with fixed texture coordinates and two-triangle indices, into a new
 * DefaultBufferSet. prepare does nothing until setSourceCoords has run, so coords and flip must be
 * set first. The chosen texture coordinates pass through the static activeTexCoords, which every
 * instance shares.
 */
package com.tencent.moka.mediaplayer.gpupostprocessor;

import android.graphics.PointF;

import com.tencent.moka.mediaplayer.gpupostprocessor.renderer.buffer.BufferSet;
import com.tencent.moka.mediaplayer.gpupostprocessor.renderer.buffer.DefaultBufferSet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class QuadTargetAttribute extends RenderTargetAttribute {

    /**
     * Four corner points of a quad; the constructor starts all four at (0,0) so callers can assign
     * the fields directly.
     */
    public static class TexCoords {
        public TexCoords(){
            rightTop = new PointF();
            leftTop = new PointF();
            leftBottom = new PointF();
            rightBottom = new PointF();
        }
        /**
         * Compares all four corners by value; a null argument gives false.
         */
        public boolean sameAs(TexCoords other) {
            return (other != null && other.rightTop.equals(rightTop) && other.leftTop.equals(leftTop) && other.leftBottom.equals(leftBottom) && other.rightBottom.equals(rightBottom));
        }
        public PointF rightTop;
        public PointF leftTop;
        public PointF leftBottom;
        public PointF rightBottom;
    }

    private static final float[] fullQuadVertices = {
            (float)  1.0,  (float)  1.0,
            (float)  -1.0,  (float)  1.0,
            (float)  -1.0,  (float)  -1.0,
            (float)  1.0,  (float)  -1.0,
    };

    private static final float[] leftHalfVertices = {
            (float)  0.0,  (float)  1.0,
            (float)  -1.0,  (float)  1.0,
            (float)  -1.0,  (float)  -1.0,
            (float)  0.0,  (float)  -1.0,
    };

    private static final float[] rightHalfVertices = {
            (float)  1.0,  (float)  1.0,
            (float)  0.0,  (float)  1.0,
            (float)  0.0,  (float)  -1.0,
            (float)  1.0,  (float)  -1.0,
    };

    /**
     * Two triangles, (0,1,2) and (0,2,3), over corners ordered right-top, left-top, left-bottom,
     * right-bottom, which together cover the quad.
     */
    private static final short[] drawIndices = {
            0,
            1,
            2,
            0,
            2,
            3
    };

    /**
     * Texture coordinates in the same corner order as the position data, so right-top samples
     * (1,1) and left-bottom samples (0,0).
     */
    private static final float[] texCoordsNormal = {
            1.0f, 1.0f,
            0.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f
    };

    /**
     * Same corners with the v value reversed, so right-top samples (1,0) and the image is drawn
     * upside down compared with texCoordsNormal.
     */
    private static final float[] texCoordsFlipped = {
            1.0f, 0.0f,
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f
    };

    /**
     * Static and shared by every instance; prepare sets it just before uploadBuffers reads it, so
     * the two must stay in that order.
     */
    private static float[] activeTexCoords;

    private TexCoords sourceCoords;
    private TexCoords transformedCoords;
    private TexCoords flippedCoords;
    private TexCoords transformedFlippedCoords;

    /**
     * Stays false until setSourceCoords runs; while false, prepare leaves renderer untouched.
     */
    private boolean coordsReady = false;

    private boolean useNormalCoords = true;

    public QuadTargetAttribute() {
        targetType = TargetType.QUADTARGET;
    }

    /**
     * Unchanged coords return early and keep the sets already computed, so the next prepare()
     * builds from them. New coords precompute both the plain and the flipped NDC sets.
     */
    public void setSourceCoords(TexCoords texCoords) {
        // texCoords must not be null: sameAs(null) is false, and computeFlippedCoords then
        // dereferences it.
        if (sourceCoords != null && sourceCoords.sameAs(texCoords)) {
            coordsReady = true;
            return;
        }

        sourceCoords = texCoords;
        // Must run before the block below, which reads flippedCoords.
        computeFlippedCoords(sourceCoords);

        // For the default full square, leftTop (0,0) becomes (-1,1) and rightBottom (1,1) becomes
        // (1,-1), the corners of the whole viewport.
        transformedCoords = new TexCoords();
        transformedCoords.leftTop = toNdc(sourceCoords.leftTop);
        transformedCoords.rightTop = toNdc(sourceCoords.rightTop);
        transformedCoords.leftBottom = toNdc(sourceCoords.leftBottom);
        transformedCoords.rightBottom = toNdc(sourceCoords.rightBottom);


        transformedFlippedCoords = new TexCoords();
        transformedFlippedCoords.leftTop = toNdc(flippedCoords.leftTop);
        transformedFlippedCoords.rightTop = toNdc(flippedCoords.rightTop);
        transformedFlippedCoords.leftBottom = toNdc(flippedCoords.leftBottom);
        transformedFlippedCoords.rightBottom = toNdc(flippedCoords.rightBottom);

        coordsReady = true;
    }



    /**
     * Takes effect only at the next prepare, which picks the matching precomputed set.
     */
    public void setFlipped(boolean flip) {
        if (flip) {
            useNormalCoords = false;
        } else {
            useNormalCoords = true;
        }
    }


    /**
     * Maps x from 0..1 to -1..1 and inverts y, since the input grows downward while NDC y grows
     * upward; (0.25,0.75) becomes (-0.5,-0.5).
     */
    private PointF toNdc(PointF pt) {
        return new PointF(pt.x * 2.0f  -1.0f, 1.0f - pt.y * 2.0f);
    }

    @Override
    public void prepare() {
        if (!coordsReady) {
            return;
        }

        // A new buffer set on every call replaces the previous one, which is what getRenderer
        // returns afterwards.
        renderer = new DefaultBufferSet();

        if (useNormalCoords) {
            activeTexCoords = texCoordsNormal;

            uploadBuffers(renderer, transformedCoords);
        } else {
            activeTexCoords = texCoordsFlipped;

            uploadBuffers(renderer, transformedFlippedCoords);
        }
    }

    /**
     * activeTexCoords go into the tex-coord slots and the NDC corners into the position slots,
     * with the same data in all three slots. activeTexCoords must be set before this call.
     */
    private static void uploadBuffers(BufferSet renderer, TexCoords texCoords) {

        // Corner order matches texCoordsNormal and drawIndices, so vertex i pairs with texture
        // coordinate i.
        final float[] coords = {
                texCoords.rightTop.x, texCoords.rightTop.y,
                texCoords.leftTop.x, texCoords.leftTop.y,
                texCoords.leftBottom.x, texCoords.leftBottom.y,
                texCoords.rightBottom.x, texCoords.rightBottom.y,
        };

        // Each of the three texture slots gets its own buffer, while all three position slots
        // share the single posBuffer built below.
        final int bufferCount = 3;
        for (int i = 0; i < bufferCount; i++) {
            // 4 bytes per float in native byte order; position is reset because put() leaves it at
            // the end.
            final FloatBuffer texBuffer = ByteBuffer.allocateDirect(activeTexCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(activeTexCoords);
            // put() will advance the buffer pointer so reset its position to 0
            texBuffer.position(0);
            renderer.setTexCoordBuffer(i, texBuffer);
        }


        // 2 bytes per short index, again rewound after put().
        final ShortBuffer indexBuffer = ByteBuffer.allocateDirect(drawIndices.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer().put(drawIndices);
        indexBuffer.position(0);

        final FloatBuffer posBuffer = ByteBuffer.allocateDirect(coords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(coords);
        posBuffer.position(0);

        for (int i = 0; i < bufferCount; i++) {
            renderer.setPositionBuffer(i, posBuffer);
        }

        renderer.setIndexBuffer(indexBuffer);
        // Six indices, that is, two triangles.
        renderer.setIndexCount(drawIndices.length);
    }

    /**
     * Mirrors the rect within the 0..1 height: each top corner takes 1 minus its bottom partner's
     * y, so height and top-above-bottom order are kept. Top 0.0 and bottom 0.5 become top 0.5 and
     * bottom 1.0, moving the rect from the upper half to the lower half; the full square maps to
     * itself.
     */
    private void computeFlippedCoords(TexCoords coords) {
        flippedCoords = new TexCoords();
        flippedCoords.leftTop = new PointF(coords.leftTop.x, 1.0f - coords.leftBottom.y);
        flippedCoords.rightTop = new PointF(coords.rightTop.x, 1.0f - coords.rightBottom.y);
        flippedCoords.leftBottom = new PointF(coords.leftBottom.x, 1.0f - coords.leftTop.y);
        flippedCoords.rightBottom = new PointF(coords.rightBottom.x, 1.0f - coords.rightTop.y);
    }
}
