/*
 * Four types work together. DecoderFactory tags data that starts with "GIF8" as the custom GIF
 * format. DecodingCapability reads the whole stream and decodes it twice, into a first-frame
 * bitmap and a Movie, held in a CloseableGifImage. DrawableFactory turns an image that has a Movie
 * into a MovieDrawable, which loops it by elapsed time. The bitmap is what the image reports for
 * size and dimensions; the Movie is what plays.
 */
package com.tencent.qqlive.imagelib.decoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.facebook.imageformat.ImageFormat;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.decoder.ImageDecoder;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.image.QualityInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The animated GIF format: Fresco's core decodes only a GIF's first frame, so GIFs are decoded here
 * into a Movie that the drawable plays, with the first frame as the bitmap for plain loads.
 */
public class DecoderConfigs {
    /**
     * The format the checker gives to GIF data; "gif" is its file extension.
     */
    public static final ImageFormat capability = new ImageFormat("GIF_ANIMATED", "gif");

    /**
     * Recognises a GIF by its "GIF8" header.
     */
    public static class DecoderFactory implements ImageFormat.FormatChecker {
        @Override
        public int getHeaderSize() {
            // Asks for up to six header bytes, but only the first four are tested; headerSize
            // guards against shorter data.
            return 6;
        }

        @Override
        public ImageFormat determineFormat(byte[] headerBytes, int headerSize) {
            // "GIF8" matches both the GIF87a and the GIF89a header.
            boolean gif = headerSize >= 4 && headerBytes[0] == 'G' && headerBytes[1] == 'I'
                    && headerBytes[2] == 'F' && headerBytes[3] == '8';
            return gif ? capability : ImageFormat.UNKNOWN;
        }
    }

    public static class DecodingCapability implements ImageDecoder {
        @Override
        public CloseableImage decode(EncodedImage encodedImage, int length, QualityInfo qualityInfo,
                ImageDecodeOptions options) {
            byte[] bytes;
            try {
                // The whole file is kept in memory because both decoders below need the complete
                // bytes.
                bytes = readAll(encodedImage.getInputStream());
            } catch (IOException e) {
                // Rethrown unchecked because decode declares no checked exception.
                throw new IllegalStateException("gif read failed", e);
            }
            // BitmapFactory decodes only the first frame; null means the data could not be
            // decoded, and the decode fails instead of returning an empty image.
            Bitmap firstFrame = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (firstFrame == null) {
                throw new IllegalStateException("gif decode failed");
            }
            // The Movie may be null; the image then stays a still bitmap, and DrawableFactory
            // declines it.
            return new CloseableGifImage(Movie.decodeByteArray(bytes, 0, bytes.length), firstFrame);
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies 8 KB at a time until read reports the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    public static class CloseableGifImage extends CloseableBitmap {
        private final Movie movie;
        /**
         * The only resource the image tracks; a null bitmap is what marks the image as closed.
         */
        private Bitmap firstFrame;

        CloseableGifImage(Movie movie, Bitmap firstFrame) {
            this.movie = movie;
            this.firstFrame = firstFrame;
        }

        @Override
        public Bitmap getUnderlyingBitmap() {
            return firstFrame;
        }

        @Override
        public int getSizeInBytes() {
            // Taken from the first frame alone; for example, a 100×50 frame at 4 bytes per pixel
            // gives 20000.
            return firstFrame == null ? 0 : firstFrame.getByteCount();
        }

        @Override
        public synchronized void close() {
            // Drops the bitmap reference; after this the width, height and size all read 0.
            firstFrame = null;
        }

        @Override
        public synchronized boolean isClosed() {
            return firstFrame == null;
        }

        @Override
        public int getWidth() {
            return firstFrame == null ? 0 : firstFrame.getWidth();
        }

        @Override
        public int getHeight() {
            return firstFrame == null ? 0 : firstFrame.getHeight();
        }
    }

    /**
     * Plays the GIFs decoded above; other images are left to Fresco's own drawables.
     */
    public static class DrawableFactory implements com.facebook.imagepipeline.drawable.DrawableFactory {
        @Override
        public boolean supportsImageType(CloseableImage image) {
            // Requires a Movie, so a GIF whose Movie decode failed is left to Fresco's own bitmap
            // drawable.
            return image instanceof CloseableGifImage && ((CloseableGifImage) image).movie != null;
        }

        @Override
        public Drawable createDrawable(CloseableImage image) {
            // Each call makes a new drawable over the shared Movie, and each drawable keeps its
            // own start time.
            return new MovieDrawable(((CloseableGifImage) image).movie);
        }
    }

    private static class MovieDrawable extends Drawable implements Animatable {
        private final Movie movie;
        /**
         * -1 means stopped; draw then shows the frame at time 0.
         */
        private long startTime = -1;

        MovieDrawable(Movie movie) {
            this.movie = movie;
        }

        @Override
        public void draw(Canvas canvas) {
            // A Movie that reports no duration is looped over 1000 ms, which also keeps the modulo
            // below from dividing by zero.
            int duration = movie.duration() > 0 ? movie.duration() : 1000;
            long elapsed = startTime < 0 ? 0 : SystemClock.uptimeMillis() - startTime;
            // The position is the elapsed time modulo the duration; 2500 ms after start, a 1000 ms
            // GIF shows its frame at 500 ms.
            movie.setTime((int) (elapsed % duration));
            canvas.save();
            canvas.translate(getBounds().left, getBounds().top);
            // Stretches the Movie to fill the bounds without keeping its aspect ratio; the max
            // with 1 avoids dividing by zero for a zero-size Movie.
            canvas.scale(getBounds().width() / (float) Math.max(movie.width(), 1),
                    getBounds().height() / (float) Math.max(movie.height(), 1));
            movie.draw(canvas, 0, 0);
            canvas.restore();
            // While running, each draw requests the next one, so the drawable animates at the
            // display's redraw rate until stop().
            if (isRunning()) {
                invalidateSelf();
            }
        }

        @Override
        public int getIntrinsicWidth() {
            return movie.width();
        }

        @Override
        public int getIntrinsicHeight() {
            return movie.height();
        }

        @Override
        public void start() {
            // Resets the start time, so playback restarts from the beginning of the Movie.
            startTime = SystemClock.uptimeMillis();
            invalidateSelf();
        }

        @Override
        public void stop() {
            startTime = -1;
        }

        @Override
        public boolean isRunning() {
            return startTime >= 0;
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            // Reported as translucent because GIF frames can contain transparent pixels.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
