/*
 * Draws a vote button at the bottom right of the plot for labels at position 3. A mask strip sits
 * behind it, a gray button drawable is sized to its content, a resource icon sits at its left
 * scaled to iconHeight, and the prime text is centered beside the icon. drawVote measures first,
 * then draws background, button, icon and text in that order. The later steps are placed from the
 * bounds Rect filled by drawButton. The button drawable and its padding are static and shared,
 * while bounds belongs to the instance and is what drawVote returns.
 */
package com.tencent.moka.view.mark;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.tencent.moka.R;
import com.tencent.moka.protocol.jce.MarkLabel;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.TimeTextFormatter;

/**
 * Draw vote button.
 */
public class ViewVoteMark {

    private static final int horizontalPadding = LabelDimens.dimen03;
    private static final int iconHeight = LabelDimens.dimen12;
    private static final int iconSpacing = LabelDimens.dimen26;

    private static final TextPaint textPaint = new TextPaint();
    private static final int textHeight;

    /**
     * These are shared by all instances and filled lazily by ensureResources on the first
     * drawVote.
     */
    private static Rect buttonPadding;
    private static Drawable buttonDrawable;

    private final TextLayoutHelper layoutHelper;
    private Rect bounds;

    static {
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(LabelDimens.dimen12);
        textHeight = TextLayoutHelper.measureTextHeight(textPaint);
    }

    public ViewVoteMark(boolean isLarge) {
        layoutHelper = new TextLayoutHelper(isLarge);
    }

    /**
     * Draw vote.
     *
     * @throws Exception If the label's position is not 3.
     */
    public Rect drawVote(Canvas canvas, MarkLabel label, int plotWidth, int plotHeight) throws Exception {
        if (label.position != 3) {
            throw new Exception("Un-support, style = ViewVote, position = " + label.position);
        }
        // Nothing is drawn and null is returned unless there is text and markImageUrl passes
        // TimeTextFormatter.isNumeric.
        if (TextUtils.isEmpty(label.primeHtmlText)
                || TextUtils.isEmpty(label.markImageUrl)
                || !TimeTextFormatter.isNumeric(label.markImageUrl)) {
            return null;
        }
        // This must run before any use of buttonDrawable, buttonPadding or bounds below, since all
        // three start null.
        ensureResources();
        // markImageUrl holds a drawable resource id here
        Drawable icon = AppUtils.getResources().getDrawable(Integer.valueOf(label.markImageUrl));

        int iconWidth = getScaledWidth(icon);
        int textWidth = TextLayoutHelper.measureTextWidth(label.primeHtmlText, (Paint) textPaint, plotWidth / 2);
        // The content area is at least iconSpacing wide, so short text still gets a minimum-width
        // button.
        int contentWidth = Math.max(textWidth, iconSpacing);
        int buttonWidth = buttonPadding.left + iconWidth + horizontalPadding + contentWidth + buttonPadding.right;
        int buttonHeight = buttonPadding.top + textHeight + buttonPadding.bottom;
        // The height follows the text plus the drawable's padding, but never drops below the
        // drawable's intrinsic height.
        buttonHeight = Math.max(buttonHeight, buttonDrawable.getIntrinsicHeight());
        int buttonBottom = plotHeight - LabelDimens.dimen03;

        // The mask runs from the button's top to the plot bottom, so it sits behind the button.
        drawBackground(canvas, plotWidth, plotHeight, buttonBottom - buttonHeight);

        // drawButton fills bounds, which drawIcon and drawText then read, so this order is
        // required.
        drawButton(canvas, plotWidth, buttonWidth, buttonHeight, buttonBottom);

        drawIcon(canvas, icon, iconWidth);

        drawText(canvas, label, plotWidth, textWidth, iconWidth);

        // The same Rect instance is returned each time and is overwritten by the next call on this
        // instance.
        return bounds;
    }

    private int getScaledWidth(Drawable icon) {
        int iconWidth = 0;
        if (icon != null) {
            int iconHeightNow = icon.getIntrinsicHeight();
            iconWidth = (iconHeightNow == 0) ? 0 : icon.getIntrinsicWidth() * iconHeight / iconHeightNow;
        }
        return iconWidth;
    }

    private void drawBackground(Canvas canvas, int width, int height, int backgroundTop) {
        Drawable mask = layoutHelper.getMaskDrawable();
        mask.setBounds(0, backgroundTop, width, height);
        mask.draw(canvas);
    }

    private Rect drawButton(Canvas canvas, int plotWidth, int buttonWidth, int buttonHeight, int buttonBottom) {
        int left = plotWidth - buttonWidth;
        bounds.set(left, buttonBottom - buttonHeight, plotWidth, buttonBottom);
        buttonDrawable.setBounds(bounds);
        buttonDrawable.draw(canvas);
        return bounds;
    }

    private void drawIcon(Canvas canvas, Drawable icon, int iconWidth) {
        int iconLeft = bounds.left + buttonPadding.left;
        int iconTop = bounds.top + (bounds.height() - iconHeight) / 2;
        icon.setBounds(iconLeft, iconTop, iconLeft + iconWidth, iconTop + iconHeight);
        icon.setFilterBitmap(true);
        icon.draw(canvas);
    }

    private void drawText(Canvas canvas, MarkLabel label, int plotWidth, int textWidth, int iconWidth) {
        Layout layout = layoutHelper.getLayout(label.primeHtmlText, textPaint, textWidth);
        int yOffset = (bounds.height() - textHeight) / 2;
        // This centers the text in the space right of the icon. With button padding 10 on each
        // side, iconWidth 12, horizontalPadding 3 and textWidth 40, the button is 75 wide at left
        // 325, xOffset is (75 - 10 - 12 - 40) / 2 = 6, and with plotWidth 400 the text starts at
        // 354.
        int xOffset = (bounds.width() - buttonPadding.left - iconWidth - textWidth) / 2;
        // dimen01 nudges the text down after it is centered vertically in the button.
        canvas.translate(plotWidth - textWidth - xOffset, bounds.top + yOffset + LabelDimens.dimen01);

        layout.draw(canvas);
    }

    private void ensureResources() {
        if (buttonDrawable == null) {
            buttonDrawable = AppUtils.getResources().getDrawable(R.drawable.button_gray);
            buttonDrawable.setFilterBitmap(true);
        }
        if (buttonPadding == null) {
            buttonPadding = new Rect();
            buttonDrawable.getPadding(buttonPadding);
        }
        if (bounds == null) {
            bounds = new Rect();
        }
    }
}
