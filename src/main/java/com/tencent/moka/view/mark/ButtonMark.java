/*
 * Supplies size hooks to TextLabelDrawer for a button label. Large mode picks the bigger image and
 * text dimensions. The text top is placed from a height measured once from textPaint in the
 * constructor.
 */
package com.tencent.moka.view.mark;

import android.graphics.Rect;
import android.view.View;

/**
 * Draw button label.
 */
public class ButtonMark extends TextLabelDrawer {
    private final int textWidth;

    public ButtonMark(View contextView, boolean isLarge) {
        super(contextView, isLarge);
        textWidth = TextLayoutHelper.measureTextHeight(textPaint);
    }

    @Override
    protected int getImageSize(boolean isLarge) {
        return isLarge ? LabelDimens.dimen30 : LabelDimens.dimen20;
    }

    @Override
    protected int getTextSize(boolean isLarge) {
        return isLarge ? LabelDimens.dimen17 : LabelDimens.dimen12;
    }

    @Override
    protected int getPosition() {
        return 2;
    }

    @Override
    protected int getTextTop(Rect imageBounds) {
        // The text box starts textWidth (a measured text height) above the image bottom, then
        // moves down by dimen02, so it overlaps the image's lower edge.
        return imageBounds.bottom - textWidth + LabelDimens.dimen02;
    }
}
