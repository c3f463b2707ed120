package com.tencent.moka.player.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextWatermarkTest {

    private static int ink(Bitmap bitmap, int left, int top, int right, int bottom) {
        int count = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                count += Color.alpha(bitmap.getPixel(x, y)) > 0 ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void framesShowTheIconFromWatermarkIdsThenTheText() {
        Watermark watermark = WatermarkManager.getInstance().getWatermark();
        int iconX = watermark.getWidth() - 280;
        // Frame 0: the icon frame watermark_00, looked up through AppAttrs.WatermarkIds, at the right; no text yet.
        Bitmap first = watermark.getBitmapByIndex(0);
        assertTrue(ink(first, iconX, 0, watermark.getWidth(), 24) > 0);
        assertEquals(0, ink(first, 0, 30, watermark.getWidth(), watermark.getHeight()));
        // The last frame (1960 ms): the title and subtitle have slid in below the icon's rows.
        Bitmap last = watermark.getBitmapAtTime(1960);
        assertTrue(ink(last, 0, 30, watermark.getWidth(), watermark.getHeight()) > 0);
    }
}
