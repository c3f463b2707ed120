/*
 * Draws one or two lines of centered white text over an optional solid color for a label at
 * position 10. draw picks a path by which of primeHtmlText and minorHtmlText are non-empty. Each
 * path measures the text, translates the canvas to center it, and draws a layout taken from the
 * TextLayoutHelper cache. The prime paint belongs to each instance, is bold, and is larger when
 * fitFullWidth is true; the minor paint and its height are static and shared.
 */
package com.tencent.moka.view.mark;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.tencent.moka.protocol.jce.MarkLabel;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.ColorUtils;

public class DoubleTextLabelDrawer {

    private final TextLayoutHelper textHelper;
    private final TextPaint primeTextPaint;
    private final int primeTextHeight;
    private static final int padding = LabelDimens.dimen07;
    private static final int gap = LabelDimens.dimen08;
    /**
     * Static, so a change to its size or color would affect every instance.
     */
    private static final TextPaint minorTextPaint = new TextPaint();
    private static final int minorTextHeight;

    static {
        minorTextPaint.setColor(Color.WHITE);
        minorTextPaint.setTextSize(LabelDimens.dimen15);
        minorTextPaint.setAntiAlias(true);
        minorTextHeight = TextLayoutHelper.measureTextHeight(minorTextPaint);
    }

    public DoubleTextLabelDrawer(boolean fitFullWidth) {
        this.textHelper = new TextLayoutHelper(fitFullWidth);
        primeTextPaint = new TextPaint();
        primeTextPaint.setColor(Color.WHITE);
        primeTextPaint.setTextSize(fitFullWidth ? LabelDimens.dimen18 : LabelDimens.dimen15);
        primeTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        primeTextPaint.setAntiAlias(true);
        primeTextHeight = TextLayoutHelper.measureTextHeight(primeTextPaint);
    }

    public void draw(Canvas canvas, MarkLabel label, int viewWidth, int viewHeight) throws Exception {
        if (label.position != 10) {
            throw new Exception("Un-support, style = " + getClass().getSimpleName() + ", position = " + label.position);
        }
        final boolean hasPrime = !TextUtils.isEmpty(label.primeHtmlText);
        final boolean hasMinor = !TextUtils.isEmpty(label.minorHtmlText);
        // When both texts are empty nothing is drawn, not even the background color.
        if (hasPrime || hasMinor) {
            drawBackgroundColor(canvas, label);
            if (hasPrime) {
                if (hasMinor) {
                    drawBothLines(canvas, label, viewWidth, viewHeight);
                } else {
                    drawPrimeOnly(canvas, label, viewWidth, viewHeight);
                }
            } else {
                drawMinorOnly(canvas, label, viewWidth, viewHeight);
            }
        }
    }

    /**
     * Only colors written with a leading '#' are painted, and the color fills the whole current
     * clip.
     */
    private void drawBackgroundColor(Canvas canvas, MarkLabel whole) {
        // 在 canvas 上画纯色
        if (!AppUtils.isBlank(whole.bgColor) && whole.bgColor.startsWith("#")) {
            canvas.drawColor(ColorUtils.parseColor(whole.bgColor));
        }
    }

    /**
     * Centers the two lines as one block. With viewHeight 100, primeTextHeight 24, gap 8 and
     * minorTextHeight 20, the block is 52 high, so the prime line starts at 24 and the minor line
     * at 24 + 24 + 8 = 56.
     */
    private void drawBothLines(Canvas canvas, MarkLabel whole, int viewWidth, int viewHeight) {
        // 两行文字整体垂直居中
        final int allTextHeight = primeTextHeight + gap + minorTextHeight;
        final int primeTop = (viewHeight - allTextHeight) / 2;
        // Text width is capped at the view width minus padding on both sides and then centered
        // horizontally. The layout is built at exactly that width, so capped text stays inside it.
        final int primeMaxWidth = viewWidth - 2 * padding;
        final int primeTextWidth = TextLayoutHelper.measureTextWidth(whole.primeHtmlText, primeTextPaint, primeMaxWidth);
        final int primeLeft = (viewWidth - primeTextWidth) / 2;
        // save/restore stops the first translate from shifting the second line.
        canvas.save();
        canvas.translate(primeLeft, primeTop);
        Layout primeLayout = textHelper.getLayout(whole.primeHtmlText, primeTextPaint, primeTextWidth);
        primeLayout.draw(canvas);
        canvas.restore();

        final int minorTop = primeTop + primeTextHeight + gap;
        final int minorWidth = viewWidth - 2 * padding;
        final int minorTextWidth = TextLayoutHelper.measureTextWidth(whole.minorHtmlText, minorTextPaint, minorWidth);
        final int minorLeft = (viewWidth - minorTextWidth) / 2;
        canvas.save();
        canvas.translate(minorLeft, minorTop);
        Layout minorLayout = textHelper.getLayout(whole.minorHtmlText, minorTextPaint, minorTextWidth);
        minorLayout.draw(canvas);
        canvas.restore();
    }

    private void drawPrimeOnly(Canvas canvas, MarkLabel whole, int viewWidth, int viewHeight) {
        drawCenteredText(canvas, whole.primeHtmlText, primeTextPaint, primeTextHeight, viewWidth, viewHeight);
    }

    private void drawMinorOnly(Canvas canvas, MarkLabel whole, int viewWidth, int viewHeight) {
        drawCenteredText(canvas, whole.minorHtmlText, minorTextPaint, minorTextHeight, viewWidth, viewHeight);
    }

    /**
     * Unlike drawBothLines, this translates without save/restore. It relies on the caller
     * restoring the canvas, as MarkLabelView.drawLabel does in its finally block.
     */
    private void drawCenteredText(Canvas canvas, CharSequence text, TextPaint paint, int textHeight, int viewWidth, int viewHeight) {
        final int primeTop = (viewHeight - textHeight) / 2;
        final int primeMaxWidth = viewWidth - 2 * padding;
        final int primeTextWidth = TextLayoutHelper.measureTextWidth(text, paint, primeMaxWidth);
        final int primeLeft = (viewWidth - primeTextWidth) / 2;
        canvas.translate(primeLeft, primeTop);
        Layout primeLayout = textHelper.getLayout(text, paint, primeTextWidth);
        primeLayout.draw(canvas);
    }
}
