/*
 * Measures a Lottie animation view at exactly the width and height in its layout params when both
 * are fixed sizes. Otherwise it falls back to the normal measure with the parent's specs.
 */
package com.tencent.moka.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.lottie.LottieAnimationView;

/**
 * 布局参数给出确定长宽时，直接以确定长宽进行measure
 */
public class FixedSizeLottieView extends LottieAnimationView {

    public FixedSizeLottieView(Context context) {
        super(context);
    }

    public FixedSizeLottieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedSizeLottieView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        boolean hasDefaultMeasure = needsDefaultMeasure(layoutParams);
        // Example: params of 200 x 100 px give EXACTLY 200 and EXACTLY 100 whatever the parent
        // offered; params with wrap_content on either side use the parent's specs instead.
        if (hasDefaultMeasure) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int width = View.MeasureSpec.makeMeasureSpec(layoutParams.width, View.MeasureSpec.EXACTLY);
            int height = View.MeasureSpec.makeMeasureSpec(layoutParams.height, View.MeasureSpec.EXACTLY);
            super.onMeasure(width, height);
        }
    }

    private boolean needsDefaultMeasure(ViewGroup.LayoutParams layoutParams) {
        // Null params, before the view is added to a parent, also use the parent's specs.
        if (layoutParams == null) {
            return true;
        } else if (isExactSize(layoutParams.width) && isExactSize(layoutParams.height)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Besides the wrap and match constants, a size of 0 counts as not fixed, so a 0-size weighted
     * dimension keeps the parent's spec.
     */
    private boolean isExactSize(int size) {
        return size != ViewGroup.LayoutParams.WRAP_CONTENT &&
                size != ViewGroup.LayoutParams.MATCH_PARENT &&
                size != 0;
    }
}
