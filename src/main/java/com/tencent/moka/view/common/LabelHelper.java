/*
 * Configures one static label image-options object at class load, with a transparent placeholder
 * stretched to fit, and decides which labels count as highlighted.
 */
package com.tencent.moka.view.common;

import com.facebook.drawee.drawable.ScalingUtils;
import com.tencent.moka.R;
import com.tencent.moka.protocol.jce.MarkLabel;
import com.tencent.qqlive.imagelib.view.TXImageView;

/**
 * 标签显示逻辑
 */
public class LabelHelper {
    private static final TXImageView.ImageOptions labelImageOptions = new TXImageView.ImageOptions();

    static {
        labelImageOptions.placeholderRes = R.drawable.bg_transparent_default;
        labelImageOptions.stretchToFit = true;
        labelImageOptions.placeholderScaleType = ScalingUtils.ScaleType.FIT_XY;
    }


    /**
     * 高亮标签
     */
    public static boolean isHighlightLabel(MarkLabel label) {
        // The label must be non-null; only position values 5 and 6 qualify.
        return label.position == 5 || label.position == 6;
    }
}
