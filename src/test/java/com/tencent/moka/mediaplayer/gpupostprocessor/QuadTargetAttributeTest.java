/*
 * Checks the position and texture-coordinate buffers that QuadTargetAttribute builds in prepare()
 * from coords made by TexCoordFactory. setSourceCoords comes before prepare, and getRenderer then
 * yields a BufferSet whose quad-0 buffers are read back as plain arrays and compared exactly.
 */
package com.tencent.moka.mediaplayer.gpupostprocessor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.tencent.moka.mediaplayer.composition.api.RectLayoutF;
import com.tencent.moka.mediaplayer.gpupostprocessor.renderer.buffer.BufferSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.FloatBuffer;

/**
 * A quad target's buffers: the shaders take the position buffer as the vertex place on screen
 * ("position") and the tex-coord buffer as the place in the frame ("inputTextureCoordinate").
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QuadTargetAttributeTest {

    /**
     * Copies the whole buffer by capacity from position 0 and rewinds it afterwards, so the read
     * neither depends on nor moves the buffer's position.
     */
    private static float[] read(FloatBuffer buffer) {
        float[] values = new float[buffer.capacity()];
        buffer.position(0);
        buffer.get(values);
        buffer.position(0);
        return values;
    }

    @Test
    public void aLogoInTheLeftHalfIsPlacedThereAndShowsTheWholeFrame() {
        // The rect is the left half of the frame in normalised units: x from 0 to 0.5, y from 0 to
        // 1.
        RectLayoutF rect = new RectLayoutF();
        rect.left = 0f;
        rect.top = 0f;
        rect.right = 0.5f;
        rect.bottom = 1f;
        QuadTargetAttribute attribute = new QuadTargetAttribute();
        attribute.setSourceCoords(TexCoordFactory.fromRect(rect));
        attribute.prepare();

        BufferSet buffers = attribute.getRenderer();
        // Corners rightTop, leftTop, leftBottom, rightBottom.
        assertArrayEquals(new float[]{0f, 1f, -1f, 1f, -1f, -1f, 0f, -1f}, read(buffers.getPositionBuffer(0)), 0f);
        // x from 0 to 0.5 maps to clip space -1 to 0 (x*2-1, so 0.5 gives 0), while the texture
        // coords span 0 to 1 on both axes, so the whole frame is drawn into the left half.
        assertArrayEquals(new float[]{1f, 1f, 0f, 1f, 0f, 0f, 1f, 0f}, read(buffers.getTexCoordBuffer(0)), 0f);
    }

    @Test
    public void theSameCoordsSetAgainStillPrepareTheQuad() {
        QuadTargetAttribute attribute = new QuadTargetAttribute();
        attribute.setSourceCoords(TexCoordFactory.defaultCoords());
        // Setting equal coords a second time must not leave the quad unprepared.
        attribute.setSourceCoords(TexCoordFactory.defaultCoords());
        attribute.prepare();

        assertNotNull(attribute.getRenderer());
        // Default coords fill clip space, -1 to 1 on both axes, in the same corner order.
        assertArrayEquals(new float[]{1f, 1f, -1f, 1f, -1f, -1f, 1f, -1f}, read(attribute.getRenderer().getPositionBuffer(0)), 0f);
    }
}
