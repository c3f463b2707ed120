/*
 * An ImageSpan that centers its drawable vertically on the text line. getSize reports the
 * drawable's width and rewrites the line's font metrics so the line reserves room above and below
 * the image. draw then shifts the canvas so the drawable sits midway between the line's top and
 * bottom. Both methods read the drawable's bounds, so those bounds must be set before the span is
 * measured.
 */
package com.tencent.moka.utils.toast;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {
    public CenteredImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable drawable = getDrawable();
        if (drawable == null) return 0;

        Rect rect = drawable.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;
            // The drawable's height is split around a point a quarter of the font height below its
            // middle. For example, a drawable 40 high with a font 20 high gives bottom 15 and top
            // 25, so ascent -25 and descent 15 span the 40 px image.
            int bottom = drHeight / 2 - fontHeight / 4;
            int top = drHeight / 2 + fontHeight / 4;

            // 设置一个居中的区域
            fm.ascent = -top;
            fm.top = -top;
            fm.bottom = bottom;
            fm.descent = bottom;
        }
        // The advance width is the right edge of the bounds, which equals the drawable's width
        // only when its bounds start at x 0.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        if (drawable == null) return;
        // Saving and restoring keeps the translate below from shifting whatever is drawn after
        // this span.
        canvas.save();
        // 将图片绘制在指定区域的中心位置
        int centerY = top + (bottom - top - drawable.getBounds().bottom) / 2;
        canvas.translate(x, centerY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
