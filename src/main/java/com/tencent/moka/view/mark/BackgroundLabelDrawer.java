/*
 * Draws a rounded, transparent-filled outline around the whole view for a label at position 8,
 * stroked in the label's bgColor. Every instance shares one static GradientDrawable. The static
 * block fixes its fill, corner radius and filtering, and each draw resets the stroke and bounds
 * before drawing.
 */
package com.tencent.moka.view.mark;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import com.tencent.moka.protocol.jce.MarkLabel;
import com.tencent.moka.utils.ColorUtils;

public class BackgroundLabelDrawer {

    private static final int strokeWidth = LabelDimens.dimen01;
    private static final int cornerRadius = LabelDimens.dimen200;
    private static final GradientDrawable backgroundShape = new GradientDrawable();

    static {
        backgroundShape.setColor(Color.TRANSPARENT);
        backgroundShape.setCornerRadius(cornerRadius);
        backgroundShape.setFilterBitmap(true);
    }

    /**
     * Any other position throws, and MarkLabelView catches and logs that exception. An empty
     * bgColor draws nothing.
     */
    public void draw(Canvas canvas, MarkLabel label, int viewWidth, int viewHeight) throws Exception {
        if (label.position != 8) {
            throw new Exception("Un-support, style = " + getClass().getSimpleName() + ", position = " + label.position);
        }
        // 画背景
        if (!TextUtils.isEmpty(label.bgColor)) {
            final int strokeColor = ColorUtils.parseColor(label.bgColor);
            backgroundShape.setStroke(strokeWidth, strokeColor);
            backgroundShape.setBounds(0, 0, viewWidth, viewHeight);
            backgroundShape.draw(canvas);
        }
    }
}
