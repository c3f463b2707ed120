/*
 * Builds two 64x64 test images when the class loads. Each is stored in a direct ByteBuffer as 4
 * bytes per pixel in blue, green, red, alpha order, with the color premultiplied by alpha. One is
 * a 4x4 grid of 16-pixel squares colored from PALETTE_COLORS, with its first and last pixels
 * forced white. The other splits the image into four quadrants of two-color checkerboards, with
 * squares of 1, 2, 4 and 8 pixels.
 */
package com.tencent.moka.mediaplayer.gpupostprocessor.grafika.gles;

import java.nio.ByteBuffer;

/**
 * Holds textures generated from runtime data.
 */
public class GeneratedTexture {
    private static final int PALETTE_SQUARE = 64;
    /**
     * 16 is the side of each palette square, so four squares span each row and each column.
     */
    private static final int SQ = PALETTE_SQUARE / 4;

    /**
     * Read as alpha, red, green, blue from the high byte down by the shifts below; entry row * 4 +
     * col colors the square in that grid row and column.
     */
    private static final int[] PALETTE_COLORS = new int[] {
            0xff0000ff, 0xff00ffff, 0xff00ff00, 0xffff00ff,
            0xffffffff, 0x400000ff, 0x4000ff00, 0xff00ffff,
            0xffff00ff, 0x0000ff00, 0x800000ff, 0xff000000,
            0xffffff00, 0xffff00ff, 0xffffff00, 0xffff0000
    };
    private static final ByteBuffer PALETTE_BUFFER = buildPaletteBuffer();
    private static final ByteBuffer CHECKER_BUFFER = buildCheckerBuffer();

    public enum Image {
        COARSE, FINE,
    }

    /**
     * Returns a ByteBuffer with a 4x4 grid of colored squares.
     */
    private static ByteBuffer buildPaletteBuffer() {
        byte[] buf = new byte[PALETTE_SQUARE * PALETTE_SQUARE * 4];
        for (int i = 0; i < buf.length; i += 4) {
            int pixelNum = i / 4;
            // Example: pixel 1000 lies at y 15, x 40, which gives row 0 and col 2, so it takes
            // entry 2.
            int row = (pixelNum / PALETTE_SQUARE) / SQ;
            int col = (pixelNum % PALETTE_SQUARE) / SQ;
            int color = PALETTE_COLORS[row * 4 + col];

            if (i == 0) {
                // keep first pixel white
                color = 0xffffffff;
            } else if (i == buf.length - 4) {
                // keep last pixel white
                color = 0xffffffff;
            }

            int blue = (color) & 0xff;
            int green = (color >> 8) & 0xff;
            int red = (color >> 16) & 0xff;
            int alpha = (color >> 24) & 0xff;

            // premultiply alpha
            float alphaScale = alpha / 255.0f;
            // Scaling truncates toward zero; with alpha 128, a channel of 255 becomes 128.
            red = (int) (red * alphaScale);
            green = (int) (green * alphaScale);
            blue = (int) (blue * alphaScale);

            buf[i] = (byte) blue;
            buf[i + 1] = (byte) green;
            buf[i + 2] = (byte) red;
            buf[i + 3] = (byte) alpha;
        }

        // The direct buffer is rewound to 0 so that a reader starts at the first pixel.
        ByteBuffer buffer = ByteBuffer.allocateDirect(buf.length);
        buffer.put(buf);
        buffer.position(0);
        return buffer;
    }

    /**
     * Returns a ByteBuffer with four checkerboard quadrants of different square sizes.
     */
    private static ByteBuffer buildCheckerBuffer() {
        byte[] buf = new byte[PALETTE_SQUARE * PALETTE_SQUARE * 4];

        // Arguments are xstart, ystart, xend, yend, with both ends exclusive. The region with x
        // and y below 32 uses 1-pixel squares, x and y from 32 use 2, x below 32 with y from 32
        // uses 4, and x from 32 with y below 32 uses 8.
        fillCheckerRegion(buf, 0, 0, 32, 32, 0xff0000ff, 0xffff0000, 1);
        fillCheckerRegion(buf, 32, 32, 64, 64, 0xff0000ff, 0xff00ff00, 2);
        fillCheckerRegion(buf, 0, 32, 32, 64, 0xffff0000, 0xff00ff00, 4);
        fillCheckerRegion(buf, 32, 0, 64, 32, 0xffffffff, 0xff000000, 8);

        ByteBuffer buffer = ByteBuffer.allocateDirect(buf.length);
        buffer.put(buf);
        buffer.position(0);
        return buffer;
    }

    private static void fillCheckerRegion(byte[] buf, int xstart, int ystart, int xend, int yend,
                                          int color, int empty, int squareSize) {
        for (int y = ystart; y < yend; y++) {
            // Each row holds 64 pixels of 4 bytes, so pixel (x, y) starts at byte (y * 64 + x) *
            // 4.
            int yoff = y * PALETTE_SQUARE * 4;
            for (int x = xstart; x < xend; x++) {
                int offset = yoff + (x * 4);
                int col;

                // A pixel takes color when the squareSize bit of x and of y are equal, and empty
                // otherwise. For example, squareSize 8 with x 9 and y 3 gives 8 xor 0, so the
                // pixel is empty. squareSize must be a single power of two for this to form
                // squares.
                if (((y & squareSize) ^ (x & squareSize)) == 0) {
                    col = color;
                } else {
                    col = empty;
                }

                int blue = (col) & 0xff;
                int green = (col >> 8) & 0xff;
                int red = (col >> 16) & 0xff;
                int alpha = (col >> 24) & 0xff;

                // premultiply alpha
                float alphaScale = alpha / 255.0f;
                red = (int) (red * alphaScale);
                green = (int) (green * alphaScale);
                blue = (int) (blue * alphaScale);

                // Bytes are written in the same blue, green, red, alpha order as the palette
                // image.
                buf[offset] = (byte) blue;
                buf[offset + 1] = (byte) green;
                buf[offset + 2] = (byte) red;
                buf[offset + 3] = (byte) alpha;
            }
        }
    }
}
