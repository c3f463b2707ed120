/*
 * A FrameLayout that makes one side of its size follow the other by a ratio read from XML.
 * loadAttributes sets the ratio and the fixed side at construction. onMeasure measures normally,
 * derives the other side, and measures again with exact specs if the size changed.
 */
package com.tencent.moka.view.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.moka.AppAttrs;

public class ProportionFrameLayout extends FrameLayout {
    /**
     * Width divided by height; 0 turns the proportion off.
     */
    private float aspectRatio;
    private boolean isHeightBased;


    public ProportionFrameLayout(@NonNull Context context) {
        super(context);

        loadAttributes(null);
    }

    public ProportionFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        loadAttributes(attrs);
    }

    public ProportionFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        loadAttributes(attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ProportionFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        loadAttributes(attrs);
    }

    /**
     * Reads values only when attrs is non-null; otherwise isHeightBased stays false and
     * aspectRatio stays 0, and nothing else in the class changes either field.
     */
    private void loadAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, AppAttrs.Styleable.ProportionFrameLayout);
            // index 0: which side is fixed (0 = height), index 1: ratio
            isHeightBased = a.getInteger(0, 0) == 0;
            aspectRatio = a.getFloat(1, 0);
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A first pass finds the fixed side; when the ratio changes the size, the children are
        // measured again for the proportioned size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (aspectRatio != 0) {
            int height, width;

            height = getMeasuredHeight();
            width = getMeasuredWidth();
            // Example: height-based with measured height 200 and ratio 1.5 gives width 300, and
            // width-based with width 300 gives height 200. The cast truncates, so 201 × 1.5 =
            // 301.5 becomes 301.
            if (isHeightBased) {
                width = (int) (height * aspectRatio);
            } else {
                height = (int) (width / aspectRatio);
            }

            if (height != getMeasuredHeight() || width != getMeasuredWidth()) {
                // EXACTLY specs impose the proportioned size whatever the parent's specs allowed.
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        }
    }
}
