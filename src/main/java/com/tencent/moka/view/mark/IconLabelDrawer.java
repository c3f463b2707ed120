/*
 * Draws an icon label by choosing a height from the label position and handing it to one
 * ImageLabelDrawer, which loads, scales and places the image.
 */
package com.tencent.moka.view.mark;

import android.graphics.Canvas;
import android.view.View;

import com.tencent.moka.protocol.jce.MarkLabel;

public class IconLabelDrawer {

    public IconLabelDrawer(View view) {
        imageDrawer = new ImageLabelDrawer(view);
    }

    public static final int largeIconSize = LabelDimens.dimen40;
    public static final int smallIconSize = LabelDimens.dimen24;
    public static final int labelIconSize = LabelDimens.dimen15;
    private ImageLabelDrawer imageDrawer;

    /**
     * setFixedSize must run before drawLabel, because the image drawer reads fixedSize while it
     * computes the target rect.
     */
    public void draw(Canvas canvas, MarkLabel label, int viewWidth, int viewHeight, int leftTopIconTargetHeight, int rightTopIconTargetHeight) throws Exception {
        int fixSize = resolveHeight(label.position, leftTopIconTargetHeight, rightTopIconTargetHeight);
        imageDrawer.setFixedSize(fixSize);
        imageDrawer.drawLabel(canvas, label, viewWidth, viewHeight);
    }

    /**
     * Positions 0 and 1 take the caller's heights, and 2 and 3 use labelIconSize. Any other
     * position yields -2, which pickSize treats as the image's own height, but placeRect still
     * rejects such positions for drawn images.
     */
    private int resolveHeight(int position, int leftTopIconTargetHeight, int rightTopIconTargetHeight) {
        int size = -2;
        switch (position) {
            case 0:
                size = leftTopIconTargetHeight;
                break;
            case 1:
                size = rightTopIconTargetHeight;
                break;
            case 2:
            case 3:
                size = labelIconSize;
                break;
        }
        return size;
    }
}
