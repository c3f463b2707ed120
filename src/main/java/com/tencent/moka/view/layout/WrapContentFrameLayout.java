/*
 * A FrameLayout whose measurement ignores the parent's constraints and sizes itself to its
 * content.
 */
package com.tencent.moka.view.layout;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class WrapContentFrameLayout extends FrameLayout {
    public WrapContentFrameLayout(@NonNull Context context) {
        super(context);
    }

    public WrapContentFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapContentFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public WrapContentFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    // Measure with unspecified specs so the layout always takes its content's size
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing 0 for both specs means UNSPECIFIED mode with size 0, so match_parent or a fixed
        // size from the parent is discarded. For example, a child wanting 300 pixels inside an
        // exact 100-pixel slot leaves this layout measured to fit that child plus padding rather
        // than 100.
        super.onMeasure(0, 0);
    }
}
