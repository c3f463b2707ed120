/*
 * Draws a solid red 40 by 40 bitmap through TXImageShapeDrawable in the ROUND_CORNER shape onto an
 * empty bitmap of the same size. The centre pixel must be red while the top-left corner pixel
 * stays transparent. NATIVE graphics mode makes the drawing produce real pixels.
 */
package com.tencent.qqlive.imagelib.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TXImageShapeDrawableTest {

    @Test
    public void aRoundCornerImageLeavesItsCornersClear() {
        Bitmap image = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        TXImageShapeDrawable drawable = new TXImageShapeDrawable(image, TXImageView.TXImageShape.ROUND_CORNER);
        drawable.setBounds(0, 0, 40, 40);

        // A new ARGB_8888 bitmap starts with every pixel 0, so any pixel left unpainted reads as
        // Color.TRANSPARENT.
        Bitmap shown = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(shown));

        assertEquals(Color.RED, shown.getPixel(20, 20));
        assertEquals(Color.TRANSPARENT, shown.getPixel(0, 0));
    }
}
