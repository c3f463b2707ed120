/*
 * Draws a bitmap clipped to a circle, to a rounded rectangle, or to a shape rounded only at its
 * right end. It does this by filling that shape with a clamped BitmapShader. The constructor
 * square-crops non-square bitmaps for Circle and builds the shader and paint once. onBoundsChange
 * must run before draw, because it sets the shader matrix that stretches the bitmap over the
 * bounds and computes the shape rectangle and diameter that draw reads.
 */
package com.tencent.qqlive.imagelib.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.tencent.qqlive.imagelib.util.BitmapUtil;

/**
 * @brief 处理圆形或者圆角的drawable，内部的bitmap也是处理过后的bitmap
 */

public class TXImageShapeDrawable extends Drawable {
    /**
     * Bitmap after cropToCircle, so for Circle it can be a new square bitmap instead of the one
     * passed in; getBitmap and the intrinsic size report this one.
     */
    private final Bitmap bitmap;

    private final TXImageView.TXImageShape shape;
    private final BitmapShader shader;

    private final int bitmapWidth;
    private final int bitmapHeight;

    private int width; // 显示宽
    private int height; // 显示高
    private int diameter; // 圆形直径
    private float radius = 7.0f; // corner radius in px, as TXImageView draws ROUND_CORNER by default

    private final Paint paint;
    private final Matrix matrix;
    private final RectF bounds;

    public TXImageShapeDrawable(Bitmap bitmap, TXImageView.TXImageShape shape) {
        // 处理圆形模式
        this.bitmap = cropToCircle(bitmap, shape);

        shader = new BitmapShader(this.bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        this.shape = shape;

        bitmapWidth = this.bitmap.getWidth();
        bitmapHeight = this.bitmap.getHeight();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);

        matrix = new Matrix();
        bounds = new RectF();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        width = bounds.width();
        height = bounds.height();

        // 处理圆角或者圆形模式的BitmapShader
        matrix.reset();
        // Each axis is scaled on its own so the image fills the bounds even when aspect ratios
        // differ, e.g. a 100x100 bitmap in 200x100 bounds is scaled 2 horizontally and 1
        // vertically.
        matrix.postScale((float) width / (float) bitmapWidth, (float) height / (float) bitmapHeight);
        matrix.postTranslate(bounds.left, bounds.top);
        paint.getShader().setLocalMatrix(matrix);
        switch (shape) {
            case ROUND_CORNER:
            case ROUND_RIGHT:
                this.bounds.set(bounds.left, bounds.top, bounds.left + width, bounds.top + height);
                break;
            default:
                // Circle case uses a centred square of the shorter side, e.g. bounds 0,0,200,100
                // give diameter 100 and the rectangle 50,0,150,100.
                diameter = Math.min(width, height);
                this.bounds.set(bounds.left + (width - diameter) / 2, bounds.top + (height - diameter) / 2,
                        bounds.left + (width + diameter) / 2, bounds.top + (height + diameter) / 2);
                break;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        switch (shape) {
            case ROUND_CORNER:
                canvas.drawRoundRect(bounds, radius, radius, paint);
                break;
            case ROUND_RIGHT:
                // rf1 is a square of side height at the right edge, rounded with radius height/2,
                // and rf2 fills everything left of its centre, covering rf1's left rounding; with
                // bounds 0,0,300,100 rf1 spans 200..300 and rf2 spans 0..250.
                RectF rf1 = new RectF();
                rf1.set(bounds.right - height, bounds.top, bounds.right, bounds.bottom);
                canvas.drawRoundRect(rf1, height / 2, height / 2,
                        paint);
                RectF rf2 = new RectF();
                rf2.set(bounds.left, bounds.top, bounds.right - height / 2, bounds.bottom);
                canvas.drawRect(rf2, paint);
                break;
            case Circle:
            default:
                // A corner radius equal to the full diameter exceeds half the side, which the
                // canvas clamps, so the square rectangle comes out as a circle.
                canvas.drawRoundRect(bounds, diameter, diameter, paint);
                break;
        }
    }

    @Override
    public int getOpacity() {
        // Translucent because pixels outside the drawn shape stay untouched.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmapWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmapHeight;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    private Bitmap cropToCircle(Bitmap bitmap, TXImageView.TXImageShape shape) {
        if (bitmap == null) {
            return bitmap;
        }

        // Only Circle with unequal sides is cropped, e.g. 300x200 becomes a 200x200 ARGB_8888 copy
        // drawn from the region BitmapUtil.getCropRect returns; any other input is returned as the
        // same object.
        if (shape.equals(TXImageView.TXImageShape.Circle) && bitmap.getHeight() != bitmap.getWidth()) {
            int length = Math.min(bitmap.getWidth(), bitmap.getHeight());
            Bitmap circleCropBitmap = Bitmap.createBitmap(length, length, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(circleCropBitmap);
            canvas.drawBitmap(bitmap, BitmapUtil.getCropRect(bitmap, length, length), new Rect(0, 0, length, length),
                    new Paint());
            bitmap = circleCropBitmap;
        }
        return bitmap;
    }
}
