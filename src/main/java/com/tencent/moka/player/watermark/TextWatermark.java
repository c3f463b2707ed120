/*
 * Renders a 50-frame animated watermark, 96 pixels high. A preloaded icon sequence sits at the
 * right, and a title and subtitle fade and slide in between 1000 and 2000 ms. The constructor must
 * set up paints, load the icons and compute the layout before any frame is drawn, because drawing
 * uses all three. getBitmapAtTime snaps a timestamp to a frame index and draws that frame into a
 * per-thread scratch bitmap. It copies the result into frameBitmaps, so later requests for the
 * same frame reuse the copy. getBufferSize lets WatermarkManager weigh cached instances by memory.
 */
package com.tencent.moka.player.watermark;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.text.TextPaint;
import android.view.animation.Interpolator;

import com.tencent.moka.AppAttrs;
import com.tencent.moka.base.MokaApplication;
import com.tencent.qqlive.utils.ReflectUtils;

import java.util.Locale;

public class TextWatermark extends BaseWatermark {
    private String title;
    private String subtitle;

    private Interpolator interpolator;

    /**
     * Width of one icon frame; the frame width is never smaller than this.
     */
    private static final int frameWatermark = 280;
    /**
     * Gap kept between the right end of the text and the right edge of the frame.
     */
    private static final int spaceEnd = 140;

    private int frameWidth;
    private int textY;
    private int textY2;
    private int iconX;
    private int offsetX1;
    private int endX1;
    private int offsetX2;
    private int endX2;

    private TextPaint titlePaint;   //标题画笔
    private TextPaint subtitlePaint;    //子标题画笔

    private Bitmap[] watermarkFrames;   //水印图片序列帧
    private ThreadLocal<Bitmap> frameCache;
    private Bitmap[] frameBitmaps;

    TextWatermark(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;

        initPaints();
        loadFrames();
        computeLayout();

        // Cubic Bezier easing used for the text's fade and slide.
        interpolator = PathInterpolatorCompat.create(0.8f, 0.f, 0.45f, 1.f);
        // Each thread gets its own scratch bitmap, created on first get with the frameWidth
        // computed above, so concurrent renders never draw onto the same canvas.
        frameCache = new ThreadLocal<Bitmap>() {
            @Override
            protected Bitmap initialValue() {
                return createFrameBitmap();
            }

            protected Bitmap createFrameBitmap() {
                return Bitmap.createBitmap(frameWidth, 96, Bitmap.Config.ARGB_8888);
            }
        };
        // One cached copy per frame index, matching getCount.
        frameBitmaps = new Bitmap[50];
    }

    private void initPaints() {
        // init text paint.
        titlePaint = createPaint(26);
        // The subtitle is drawn larger than the title.
        subtitlePaint = createPaint(36);
    }

    private TextPaint createPaint(int textSize) {
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(true);
        textPaint.setColor(0xffffffff);
        return textPaint;
    }

    private void loadFrames() {
        //预加载50帧水印图片资源
        watermarkFrames = new Bitmap[50];
        for (int i = 0; i < 50; i++) {
            //反射获取资源图片的resourceId
            int id = (Integer) ReflectUtils.getField(AppAttrs.WatermarkIds.class, String.format(Locale.getDefault(), "watermark_%02d", i), AppAttrs.WatermarkIds.class);
            watermarkFrames[i] = BitmapFactory.decodeResource(MokaApplication.getInstance().getResources(), id);
        }
    }

    private void computeLayout() {
        int titleWidth = measureTextWidth(title, titlePaint);
        int subtitleWidth = measureTextWidth(subtitle, subtitlePaint);
        int textWidth = Math.max(titleWidth, subtitleWidth);
        // Frame width is the wider text plus 270, but at least 280. For example, text 100 gives
        // 370 and iconX 90.
        frameWidth = Math.max(textWidth + 270, frameWatermark);
        iconX = frameWidth - frameWatermark;

        // Text slides from offsetX to endX. With title 80 and subtitle 100 in a 370 frame: title
        // from 20 to 150, subtitle from 0 to 130. Both end with their right edges at 370 - 140.
        offsetX1 = textWidth - titleWidth;
        endX1 = frameWidth - spaceEnd - titleWidth;

        offsetX2 = textWidth - subtitleWidth;
        endX2 = frameWidth - spaceEnd - subtitleWidth;

        textY2 = 81;
        // The subtitle baseline is fixed at 81. Ascent is negative, so the title baseline sits
        // above the subtitle's top, minus 4 more and the title's descent.
        textY = textY2 + subtitlePaint.getFontMetricsInt().ascent - 4
                - titlePaint.getFontMetricsInt().descent;

    }

    private int measureTextWidth(String text, TextPaint paint) {
        return (int)(paint.measureText(text));
    }

    @Override
    public Bitmap getBitmapAtTime(long timestamp) {
        { //获取动画序列帧位置、时间与位图
            // Rounds to the nearest frame and clamps to the last one. For example, 1020 ms gives
            // (int)(25.5 + 0.5) = 26, and 5000 ms gives 49.
            int frame = Math.min((int)(timestamp / getFrameInterval() + 0.5), getCount() - 1);
            // Text is drawn for the snapped frame's time, not the requested timestamp, so every
            // timestamp that maps to one frame produces the same image.
            long frameTime = indexToTimeMs(frame);
            Bitmap bitmap;
            if (frameBitmaps[frame] != null) {
                bitmap = frameBitmaps[frame];
            } else {
                Bitmap frameBitmap = frameCache.get();
                Canvas canvas = new Canvas(frameBitmap);
                // The thread's scratch bitmap still holds its last frame, so it must be cleared
                // first.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                drawWatermarkFrame(canvas, frame);
                drawTextFrame(canvas, frameTime);
                // The copy is what gets cached and returned, which leaves the scratch bitmap free
                // to be reused.
                bitmap = Bitmap.createBitmap(frameBitmap);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    bitmap.setPremultiplied(true);
                }
                frameBitmaps[frame] = bitmap;
            }
            return bitmap;
        }
    }

    @Override
    public Bitmap getBitmapByIndex(int index) { return getBitmapAtTime(indexToTimeMs(index)); }

    @Override
    public int getCount() { return 50; }

    @Override
    public float getFrameInterval() { return 40; }

    @Override
    public float getDuration() {
        return getFrameInterval() * getCount();
    }

    /**
     * 25 frames per second, so index 25 becomes 1000 ms.
     */
    public long indexToTimeMs(long index) { return (long) (index * 1000 / 25.0f); }

    private void drawTextFrame(Canvas canvas, long frameTime) {
        long startMs = 1000;    //开始显示文案的时间戳
        long anim1Ms = 1000;    //文案动画的时长
        if (frameTime >= startMs) {
            // factor is 0 at 1000 ms and 1 from 2000 ms on; for example, 1500 ms gives 0.5 before
            // easing. Frames before 1000 ms show no text.
            float factor = (Math.min(frameTime, startMs + anim1Ms) - startMs) / (float)anim1Ms;
            factor = interpolator.getInterpolation(factor);
            drawTextAnimated(canvas, offsetX1, endX1, textY, factor, title, titlePaint);
            drawTextAnimated(canvas, offsetX2, endX2, textY2, factor, subtitle, subtitlePaint);
        }
    }

    private void drawTextAnimated(Canvas canvas, int offsetX, int endX, int textY, float factor, String text, TextPaint paint) {
        TextPaint animPaint = new TextPaint(paint);
        // Copies the paint so the shared paint's alpha is not changed; opacity and position follow
        // the same eased factor.
        animPaint.setAlpha((int)(255 * factor));
        // Linear move from offsetX to endX; for example, offset 20, end 150 and factor 0.5 give
        // 85.
        int adjustedX = (int) ((endX - offsetX) * factor + offsetX);
        canvas.drawText(text, adjustedX, textY, animPaint);
    }

    private void drawWatermarkFrame(Canvas canvas, int frame) {
        Bitmap icon = watermarkFrames[Math.min(frame, 49)];
        canvas.drawBitmap(icon, iconX, 0, null);
    }

    /**
     * For example, frameWidth 370 gives 370*96*4 = 142080 bytes per frame and 7104000 for all 50
     * frames.
     */
    @Override
    int getBufferSize() { return getCount() * bytesPerFrame(); }

    private int bytesPerFrame() {
        return (getWidth() * getHeight()) * 4;
    }

    @Override
    public int getWidth() { return frameWidth; }

    @Override
    public int getHeight() { return 96; }
}
