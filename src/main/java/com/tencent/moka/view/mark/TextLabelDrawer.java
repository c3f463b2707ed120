/*
 * Draws a label image in its corner through ImageLabelDrawer, then one line of white text over the
 * top of that image, inset by a padding of one eighth of the image size. By default only position
 * 0 is accepted. getPosition, getTextSize, getImageSize and getTextTop are protected hooks that
 * set the position, the sizes and the text top.
 */
package com.tencent.moka.view.mark;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.tencent.moka.protocol.jce.MarkLabel;

public class TextLabelDrawer {

    private final TextLayoutHelper layoutHelper;
    protected final TextPaint textPaint;
    protected final int padding;
    private final ImageLabelDrawer imageDrawer;
    private final Rect placeholderRect;

    public TextLabelDrawer(View view, boolean isStartFromMain) {
        layoutHelper = new TextLayoutHelper(isStartFromMain);
        textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(getTextSize(isStartFromMain));
        final int imageSize = getImageSize(isStartFromMain);
        placeholderRect = new Rect(0, 0, imageSize, imageSize);
        // For an image size of 40 the padding is 5, so text starts 5 to the right of the image's
        // left edge and 2 below its top (5 / 2 in integer math).
        padding = imageSize / 8;
        imageDrawer = new ImageLabelDrawer(view);
        imageDrawer.setFixedSize(imageSize);
    }

    protected int getTextSize(boolean isStartFromMain) {
        return isStartFromMain ? LabelDimens.dimen18 : LabelDimens.dimen12;
    }

    protected int getImageSize(boolean isStartFromMain) {
        return isStartFromMain ? LabelDimens.dimen40 : LabelDimens.dimen26;
    }

    public void draw(Canvas canvas, MarkLabel label, int viewWidth, int viewHeight) throws Exception {
        if (label.position != getPosition()) {
            throw new Exception("Un-support, style = " + getClass().getSimpleName() + ", position = " + label.position);
        }
        // 图片
        Rect drawRect = imageDrawer.drawLabel(canvas, label, viewWidth, viewHeight);
        // When no image was drawn, for example while the bitmap is still loading, text is placed
        // as if a fixed-size image sat at the top-left.
        if (drawRect == null) {
            drawRect = placeholderRect;
        }
        // 文字
        drawText(canvas, label, drawRect);
    }

    protected int getPosition() {
        return 0;
    }

    private void drawText(Canvas canvas, MarkLabel label, Rect imageRect) {
        if (!TextUtils.isEmpty(label.primeHtmlText)) {
            // Text width is capped at the image rect's width. The canvas translate below is left
            // for MarkLabelView.drawLabel to undo.
            final int maxWidth = imageRect.width();
            final int textWidth = TextLayoutHelper.measureTextWidth(label.primeHtmlText, textPaint, maxWidth);
            final int top = getTextTop(imageRect);
            canvas.translate(imageRect.left + padding, top);
            android.text.Layout layout = layoutHelper.getLayout(label.primeHtmlText, textPaint, textWidth);
            layout.draw(canvas);
        }
    }

    protected int getTextTop(Rect imageRect) {
        return imageRect.top + padding/2;
    }
}
