/*
 * Draws one primeHtmlText line at a spot chosen by label.position. Positions 0 and 1 put it at the
 * top left and top right with no mask. Position 2 draws it near the bottom left over the mask, and
 * 3 near the bottom right, with the mask only when drawsBackground is set. Position 7 draws it
 * bottom left in the dimmer secondary paint over the mask. Each instance owns its paints, so the
 * shadow set per draw stays local, and useLargeDimen sets the secondary text size and the mask
 * height.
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

/**
 * Draw text label, including {@link MarkLabel#position} 0 - 3, 7.
 */
public class TextSingleMark {

    /**
     * The shadow blur never exceeds 25 pixels, however large dimen08 is.
     */
    private static final int shadowRadius = Math.min(LabelDimens.dimen08, 25);

    private final int shadowColor;
    private final TextPaint primePaint;
    private final int primeHeight;
    private final TextPaint secondaryPaint;
    private final int secondaryHeight;
    private final TextLayoutHelper layoutHelper;
    private final boolean drawsBackground;
    /**
     * This is the mask strip height for positions 2, 3 and 7. It is fixed by useLargeDimen and
     * does not depend on the text.
     */
    private final int backgroundHeight;

    public TextSingleMark(boolean useLargeDimen, boolean drawsBackground, Typeface typeface) {
        layoutHelper = new TextLayoutHelper(useLargeDimen);

        primePaint = new TextPaint();
        primePaint.setColor(Color.WHITE);
        primePaint.setAntiAlias(true);
        primePaint.setTextSize(LabelDimens.dimen12);
        primePaint.setTypeface(typeface);
        primeHeight = TextLayoutHelper.measureTextHeight(primePaint);

        secondaryPaint = new TextPaint();
        secondaryPaint.setColor(AppUtils.getColor(R.color.white_70));
        secondaryPaint.setAntiAlias(true);
        secondaryPaint.setTextSize(useLargeDimen ? LabelDimens.dimen15 : LabelDimens.dimen12);
        secondaryHeight = TextLayoutHelper.measureTextHeight(secondaryPaint);

        backgroundHeight = useLargeDimen ? LabelDimens.dimen64 : LabelDimens.dimen38;
        this.drawsBackground = drawsBackground;
        shadowColor = AppUtils.getResources().getColor(R.color.black_60);
    }

    public void draw5(Canvas canvas, MarkLabel label, int width, int height) throws Exception {
        // An empty prime text draws nothing and skips the position check, so an unsupported
        // position passes silently here.
        if (TextUtils.isEmpty(label.primeHtmlText)) {
            return;
        }
        // primePaint is reset on every call, so a shadow set for one position does not carry into
        // the next draw.
        applyShadow(label.position);
        final int maxWidth = width;
        // No branch saves the canvas, so its translate stays in effect after draw5 returns.
        switch (label.position) {
            case 0:
                drawStart(canvas, label, maxWidth);
                break;
            case 1:
                drawEnd(canvas, label, maxWidth, width);
                break;
            case 2:
                drawTopStart(canvas, label, width, height, maxWidth);
                break;
            case 3:
                drawTopEnd(canvas, label, width, height, maxWidth);
                break;
            case 7:
                drawBottomSecondary(canvas, label, width, height);
                break;
            default:
                throw new Exception("Un-support, style = TextSingle, position = " + label);
        }
    }

    private void drawStart(Canvas canvas, MarkLabel label, int availableSpace) {
        canvas.translate(LabelDimens.dimen03, 0);
        Layout layout = layoutHelper.getLayout(label.primeHtmlText, primePaint, availableSpace);
        layout.draw(canvas);
    }

    private void drawEnd(Canvas canvas, MarkLabel label, int maxSpace, int width) {
        // The text is measured against the full width and right-aligned with a dimen07 margin.
        // With width 300, a measured width of 90 and dimen07 taken as 14, textStart is 196.
        int textSpace = TextLayoutHelper.measureTextWidth(label.primeHtmlText, (Paint) primePaint, maxSpace);
        int textStart = width - textSpace - LabelDimens.dimen07;
        canvas.translate(textStart, 0);
        Layout layout = layoutHelper.getLayout(label.primeHtmlText, primePaint, textSpace);
        layout.draw(canvas);
    }

    private void drawTopStart(Canvas canvas, MarkLabel label, int width, int height, int maxSpace) {
        drawBackground(canvas, width, height);

        // The text box ends one mask height above the bottom edge, on top of a mask that is always
        // drawn for this position.
        canvas.translate(LabelDimens.dimen04, height - primeHeight - layoutHelper.getMaskHeight());
        Layout layout = layoutHelper.getLayout(label.primeHtmlText, primePaint, maxSpace);
        layout.draw(canvas);
    }

    private void drawTopEnd(Canvas canvas, MarkLabel label, int width, int height, int maxSpace) {
        // The mask depends on drawsBackground here; without it, applyShadow gives the text a
        // shadow instead.
        if (drawsBackground) {
            drawBackground(canvas, width, height);
        }

        int textSpace = TextLayoutHelper.measureTextWidth(label.primeHtmlText, (Paint) primePaint, maxSpace);
        int textStart = width - textSpace - LabelDimens.dimen04;

        canvas.translate(textStart, height - primeHeight - layoutHelper.getMaskHeight());
        Layout layout = layoutHelper.getLayout(label.primeHtmlText, primePaint, textSpace);
        layout.draw(canvas);
    }

    private void drawBottomSecondary(Canvas canvas, MarkLabel label, int width, int height) {
        drawBackground(canvas, width, height);

        canvas.translate(LabelDimens.dimen12, height - secondaryHeight - layoutHelper.getMaskHeight());
        // Position 7 renders primeHtmlText with secondaryPaint, indented by dimen12 and wrapped to
        // the remaining width.
        Layout layout = layoutHelper.getLayout(label.primeHtmlText, secondaryPaint, width - LabelDimens.dimen12);
        layout.draw(canvas);
    }

    private void applyShadow(int position) {
        // Only position 3 without a mask gets a shadow, offset dimen01 downward; a zero radius
        // clears any earlier shadow.
        if (position == 3 && !drawsBackground) {
            primePaint.setShadowLayer(shadowRadius, 0, LabelDimens.dimen01, shadowColor);
        } else {
            primePaint.setShadowLayer(0, 0, 0, 0);
        }
    }

    private void drawBackground(Canvas canvas, int width, int height) {
        Drawable mask = layoutHelper.getMaskDrawable();
        // The strip spans the full width and backgroundHeight up from the bottom, whatever the
        // text is.
        mask.setBounds(0, height - backgroundHeight, width, height);
        mask.draw(canvas);
    }
}
