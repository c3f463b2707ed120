/*
 * Draws a bottom overlay for labels at position 4. A mask drawable is sized to the lines present,
 * an optional minor text is pinned bottom right, and prime and/or third text is stacked bottom
 * left. The paints and their line heights are static and shared by every instance, while each
 * instance's TextLayoutHelper supplies the mask, its height and the text layouts. draw4 runs
 * background, minor text, then the left texts in that order, so the left texts only get the width
 * the minor text leaves.
 */
package com.tencent.moka.view.mark;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.tencent.moka.R;
import com.tencent.moka.protocol.jce.MarkLabel;
import com.tencent.moka.utils.AppUtils;

public class TextFullMark {

    /**
     * These paints are configured once in the static block below, and their measured heights drive
     * both the background size and the text offsets.
     */
    private static final TextPaint minorPaint = new TextPaint();
    private static final int minorHeight ;

    private static final TextPaint primePaint;
    private static final int primeHeight;

    private static final TextPaint thirdPaint;
    private static final int thirdHeight;

    static {
        minorPaint.setColor(Color.WHITE);
        minorPaint.setAntiAlias(true);
        minorPaint.setTextSize(LabelDimens.dimen12);
        minorHeight = TextLayoutHelper.measureTextHeight(minorPaint);

        primePaint = new TextPaint();
        primePaint.setColor(AppUtils.getColor(R.color.cb1));
        primePaint.setAntiAlias(true);
        primePaint.setTextSize(LabelDimens.dimen14);
        primePaint.setTypeface(Typeface.DEFAULT_BOLD);
        primeHeight = TextLayoutHelper.measureTextHeight(primePaint);

        thirdPaint = new TextPaint();
        thirdPaint.setColor(AppUtils.getColor(R.color.white_70));
        thirdPaint.setAntiAlias(true);
        thirdPaint.setTextSize(LabelDimens.dimen12);
        thirdHeight = TextLayoutHelper.measureTextHeight(thirdPaint);
    }

    private TextLayoutHelper layoutHelper;

    /**
     * isLarge only reaches the TextLayoutHelper; the static paints keep the same text sizes in
     * either mode.
     */
    public TextFullMark(boolean isLarge) {
        layoutHelper = new TextLayoutHelper(isLarge);
    }

    /**
     * Draw bottom material.
     *
     * @throws Exception If the label's position is not 4.
     */
    public void draw4(Canvas canvas, MarkLabel label, int width, int height) throws Exception {
        boolean hasPrimeText = !TextUtils.isEmpty(label.primeHtmlText);
        boolean hasMinorText = !TextUtils.isEmpty(label.minorHtmlText);
        boolean hasThirdText = !TextUtils.isEmpty(label.thirdHtmlText);

        // This returns before the position check, so a label with no text in any slot draws
        // nothing even when its position is unsupported.
        if (!hasPrimeText && !hasMinorText && !hasThirdText) {
            return;
        }
        if (label.position != 4) {
            throw new Exception("Un-support, style = TextFull, position = " + label.position);
        }
        drawBackground(canvas, width, height, hasPrimeText, hasThirdText);

        // The minor text's left edge bounds the left texts, and dimen14 is removed for their left
        // inset. With width 400, a measured minor width of 120 and dimen04 taken as 8, the offset
        // is 272, so the left texts may use 272 - dimen14.
        int maxWidth = hasMinorText ? drawMinorText(canvas, label, width, height) : width;
        maxWidth -= LabelDimens.dimen14;

        drawTexts(canvas, label, height, hasPrimeText, hasThirdText, maxWidth);
    }

    private void drawBackground(Canvas canvas, int width, int height, boolean hasPrimeText, boolean hasThirdText) {
        // The mask covers padding above and below plus each present line, e.g. prime and third
        // give 2 * maskHeight + primeHeight + thirdHeight.
        int backgroundHeight = 2 * layoutHelper.getMaskHeight();

        if (hasPrimeText) backgroundHeight += primeHeight;
        if (hasThirdText) backgroundHeight += thirdHeight;
        // This is reached only when the mask height is zero and there is no prime or third text,
        // so a minor-only label still gets a strip one minor line tall.
        if (backgroundHeight == 0) backgroundHeight += minorHeight;

        Drawable mask = layoutHelper.getMaskDrawable();
        mask.setBounds(0, height - backgroundHeight, width, height);
        mask.draw(canvas);
    }

    private int drawMinorText(Canvas canvas, MarkLabel label, int width, int height) {
        canvas.save();
        // The minor text takes at most half the width, is right-aligned with a dimen04 gap, and is
        // raised one mask height above the bottom.
        int textWidth = TextLayoutHelper.measureTextWidth(label.minorHtmlText, (Paint) minorPaint, width / 2);
        int offset = width - textWidth - LabelDimens.dimen04;
        canvas.translate(offset, height - minorHeight - layoutHelper.getMaskHeight());
        Layout layout = layoutHelper.getLayout(label.minorHtmlText, minorPaint, textWidth);
        layout.draw(canvas);
        canvas.restore();
        return offset;
    }

    private void drawTexts(Canvas canvas, MarkLabel label, int height, boolean hasPrimeText, boolean hasThirdText, int maxWidth) {
        // The draw helpers translate the canvas cumulatively, so this save/restore pair removes
        // their offsets for the caller.
        canvas.save();
        if (hasPrimeText) {
            if (hasThirdText) {
                drawPrimeAndThird(canvas, label, height, maxWidth);
            } else {
                drawPrimeOnly(canvas, label, height, maxWidth);
            }
        } else if (hasThirdText) {
            drawThirdOnly(canvas, label, height, maxWidth);
        }
        canvas.restore();
    }

    private void drawPrimeAndThird(Canvas canvas, MarkLabel label, int height, int maxWidth) {
        // The prime line starts high enough that the third line drawn below it ends one mask
        // height above the bottom.
        int y = height - layoutHelper.getMaskHeight() - primeHeight - thirdHeight;
        canvas.translate(LabelDimens.dimen14, y);
        layoutHelper.getLayout(label.primeHtmlText, primePaint, maxWidth).draw(canvas);
        canvas.translate(0, primeHeight);
        layoutHelper.getLayout(label.thirdHtmlText, thirdPaint, maxWidth).draw(canvas);
    }

    private void drawPrimeOnly(Canvas canvas, MarkLabel label, int height, int maxWidth) {
        int y = height - layoutHelper.getMaskHeight() - primeHeight;
        canvas.translate(LabelDimens.dimen14, y);
        layoutHelper.getLayout(label.primeHtmlText, primePaint, maxWidth).draw(canvas);
    }

    private void drawThirdOnly(Canvas canvas, MarkLabel label, int height, int maxWidth) {
        int y = height - layoutHelper.getMaskHeight() - thirdHeight;
        canvas.translate(LabelDimens.dimen14, y);
        layoutHelper.getLayout(label.thirdHtmlText, thirdPaint, maxWidth).draw(canvas);
    }
}
