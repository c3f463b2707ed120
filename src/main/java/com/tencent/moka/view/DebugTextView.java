/*
 * A text view that draws a one-pixel divider along its bottom edge after its normal text drawing,
 * inset by SIZE_06 on each side.
 */
package com.tencent.moka.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.tencent.moka.utils.ColorUtils;
import com.tencent.moka.view.common.SizeRes;

public class DebugTextView extends AppCompatTextView {

    private static final int DIVIDER_COLOR = ColorUtils.parseColor("#14000000");

    private static final int LINE_INSET = SizeRes.SIZE_06;
    private Paint linePaint;

    public DebugTextView(Context context) {
        super(context);
        initPaint();
    }

    public DebugTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public DebugTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        Paint paint = new Paint();
        paint.setColor(DIVIDER_COLOR);
        paint.setStrokeWidth(1);
        linePaint = paint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after super.onDraw, so it sits over the text; y is height minus 1, so the line
        // lies on the last pixel row inside the view. E.g. width 300 and inset 18 give a line from
        // x 18 to x 281.
        canvas.drawLine(LINE_INSET, getHeight() - 1,
                getWidth() - 1 - LINE_INSET, getHeight() - 1, linePaint);
    }
}
