/*
 * Draws a colored tag at the top right of the plot for labels at position 1. It has a background
 * filled with bgColor, an optional icon at its left loaded through ImageLabelDrawer, and
 * right-aligned prime text. draw measures the icon and text first. The background then returns the
 * rectangle used to place the icon, while the text is placed from plotWidth. Both Rect fields are
 * created lazily and reused across draws.
 */
package com.tencent.moka.view.mark;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.tencent.moka.R;
import com.tencent.moka.protocol.jce.MarkLabel;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.ColorUtils;

/**
 * Draw view mask labels.
 */
public class ViewMaskMark {

    private static final int paddingX = LabelDimens.dimen03;
    private static final int paddingY = LabelDimens.dimen02;
    private static final int iconHeight = LabelDimens.dimen12;
    private static final TextPaint textPaint = new TextPaint();
    private static final int textHeight;

    static {
        textPaint.setColor(AppUtils.getColor(R.color.cb1));
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(LabelDimens.dimen12);
        textHeight = TextLayoutHelper.measureTextHeight(textPaint);
    }

    private final ImageLabelDrawer imageLoader;
    private final TextLayoutHelper layoutHelper;

    private Rect iconRect;
    private Rect clipRect;

    public ViewMaskMark(View contextView) {
        imageLoader = new ImageLabelDrawer(contextView);
        layoutHelper = new TextLayoutHelper(false);
    }

    /**
     * Draw the mask label at the top end.
     *
     * @throws Exception If the label's position is not 1.
     */
    public void draw(Canvas canvas, MarkLabel mask, int plotWidth) throws Exception {
        if (mask.position != 1) {
            throw new Exception("Un-support, style = ViewMask, position = " + mask.position);
        }
        // Text and bgColor are both required; a missing icon only drops the icon slot.
        if (!TextUtils.isEmpty(mask.primeHtmlText) && !TextUtils.isEmpty(mask.bgColor)) {
            final Bitmap icon = imageLoader.loadBitmap(mask.markImageUrl);
            // The icon keeps its aspect ratio at iconHeight, and a null or zero-height bitmap
            // gives width 0 and no icon slot; the text may take at most half the plot width.
            final int iconWidth = getScaledWidth(icon);
            final int textWidth = TextLayoutHelper.measureTextWidth(mask.primeHtmlText, (Paint) textPaint, plotWidth / 2);
            final Rect bounds = drawBackground(canvas, mask, plotWidth, textWidth, iconWidth);
            if (iconWidth != 0) {
                drawIcon(canvas, icon, bounds, iconWidth);
            }
            drawText(canvas, mask, plotWidth, textWidth);
        }
    }

    private int getScaledWidth(Bitmap icon) {
        int iconWidth = 0;
        if (icon != null) {
            int iconHeight1 = icon.getHeight();
            // For example, a 48x24 bitmap with iconHeight taken as 12 scales to width 24; integer
            // division truncates.
            iconWidth = (iconHeight1 == 0) ? 0 : icon.getWidth() * iconHeight / iconHeight1;
        }
        return iconWidth;
    }

    private Rect drawBackground(Canvas canvas, MarkLabel mask, int plotWidth, int textWidth, int iconWidth) {
        if (clipRect == null) {
            clipRect = new Rect();
        }
        // The tag is laid out from the right edge: padding on both sides of the text, plus
        // paddingX + iconWidth when there is an icon. With plotWidth 400, textWidth 60, paddingX 3
        // and iconWidth 24, rectStart is 400 - 66 - 27 = 307.
        int rectWidth = 2 * paddingX + textWidth;
        int iconMargin = (iconWidth == 0) ? 0 : paddingX + iconWidth;
        int rectStart = plotWidth - rectWidth - iconMargin;
        clipRect.set(rectStart, 0, plotWidth, textHeight + 2 * paddingY);

        canvas.save();
        // Clipping before drawColor fills only the tag rectangle, and restore lifts the clip
        // before the icon and text are drawn.
        canvas.clipRect(clipRect);
        canvas.drawColor(ColorUtils.parseColor(mask.bgColor));
        canvas.restore();

        return clipRect;
    }

    private void drawIcon(Canvas canvas, Bitmap icon, Rect bounds, int iconWidth) {
        if (iconRect == null) {
            iconRect = new Rect();
        }
        int iconLeft = bounds.left + paddingX;
        // The icon is centered vertically in the tag, paddingX in from its left edge.
        int iconTop = bounds.top + (bounds.height() - iconHeight) / 2;
        iconRect.set(iconLeft, iconTop, iconLeft + iconWidth, iconTop + iconHeight);
        Rect iconBounds = imageLoader.getBitmapRect(icon);
        canvas.drawBitmap(icon, iconBounds, iconRect, null);
    }

    private void drawText(Canvas canvas, MarkLabel mask, int plotWidth, int textWidth) {
        Layout layout = layoutHelper.getLayout(mask.primeHtmlText, textPaint, textWidth);
        // The text is right-aligned with a paddingX inset, and this translate is not undone, so it
        // remains on the canvas after draw.
        canvas.translate(plotWidth - textWidth - paddingX, paddingY);
        layout.draw(canvas);
    }
}
