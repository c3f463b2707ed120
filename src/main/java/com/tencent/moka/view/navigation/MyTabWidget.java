/*
 * Keeps a tab strip that can paint a flat, filled bar under the selected tab, drawn before the
 * widget's own content. Callers set the bar's horizontal position and width through
 * setIndicatorBounds. Its vertical place comes from a fixed height resource and a bottom padding
 * measured up from the widget's bottom edge. Nothing is painted until setShowSelectedBg(true) is
 * called. After that, the color and bounds setters repaint on their own, while a new bottom
 * padding shows on the next repaint.
 */
package com.tencent.moka.view.navigation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TabWidget;

import com.tencent.moka.R;
import com.tencent.moka.utils.AppUIUtils;

public class MyTabWidget extends TabWidget {
    /**
     * 选中指示线的基础宽度
     */
    public static final int indicatorInset = AppUIUtils.getDimensionPixelSizeRes(R.dimen.d14);

    /**
     * 当出现选中背景时，底部选中的横线Height
     */
    private static final int indicatorHeight = AppUIUtils.getDimensionPixelSizeRes(R.dimen.d02);

    /**
     * 默认底部划线与底部padding
     */
    private static final int defaultLinePaddingBottom = AppUIUtils.getDimensionPixelSizeRes(R.dimen.h16);

    /**
     * 当出现选中背景时，底部选中的横线padding
     */
    private int indicatorLinePaddingBottom = defaultLinePaddingBottom;

    /**
     * 选中的背景
     */
    private NinePatchDrawable background;

    /**
     * 是否显示选中背景或者其下的线，默认不显示
     */
    private boolean showSelectedBg;

    /**
     * 选中背景色
     */
    private int selectedColor;

    private Paint indicatorPaint;
    private int indicatorLeft;
    private int indicatorWidth;

    public MyTabWidget(Context context) {
        super(context);

        init();
    }

    public MyTabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public MyTabWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    private void init() {
        selectedColor = getResources().getColor(R.color.c5);

        indicatorPaint = new Paint();
    }

    /**
     * 设置所选item下面的线段距离底部padding
     */
    public void setIndicatorLinePaddingBottom(int padding) {
        indicatorLinePaddingBottom = padding;
    }

    /**
     * 设置是否显示选中
     */
    public void setShowSelectedBg(boolean show) {
        if (showSelectedBg != show) {
            showSelectedBg = show;
            // A ViewGroup skips onDraw by default, so clearing the will-not-draw flag is what lets
            // the bar be painted at all.
            setWillNotDraw(false);
            invalidate();
        }
    }

    /**
     * 设置选中色
     */
    public void setSelectedColor(String color) {
        // Resets to the c5 default first, so an empty string, or one that Color.parseColor
        // rejects, leaves the default in place rather than the previous color.
        selectedColor = getResources().getColor(R.color.c5);
        if (!TextUtils.isEmpty(color)) {
            try {
                selectedColor = Color.parseColor(color);
            } catch (Exception e) {
            }
        }

        if (showSelectedBg) {
            invalidate();
        }
    }

    /**
     * 设置选中色
     */
    public void setSelectedColor(int color) {
        selectedColor = color;

        if (showSelectedBg) {
            invalidate();
        }
    }

    public void setBg(NinePatchDrawable background) {
        this.background = background;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Any exception thrown while drawing the child tabs is printed and swallowed, so it does
        // not escape this draw pass.
        try {
            super.dispatchDraw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (showSelectedBg) {
            int height = indicatorHeight;
            // The bar sits above the bottom padding. For example, with a view height of 100,
            // padding 10 and a bar height of 4, top is 86 and the bar covers rows 86 to 90.
            int top = getHeight() - indicatorLinePaddingBottom - height;
            indicatorPaint.setColor(selectedColor);
            indicatorPaint.setStyle(Paint.Style.FILL);
            indicatorPaint.setAntiAlias(true);
            // Corner radii of 0 make this a plain rectangle.
            canvas.drawRoundRect(new RectF(indicatorLeft, top, indicatorLeft + indicatorWidth, top + height), 0, 0,
                    indicatorPaint);
        }

        // The bar is drawn before super.onDraw, so anything super paints lies over it.
        super.onDraw(canvas);
    }

    public void setIndicatorBounds(int left, int width) {
        // Repaints only when a value actually changes and the bar is shown. Repeated scroll
        // callbacks with the same bounds therefore cost no redraw.
        if (left != indicatorLeft || width != indicatorWidth) {
            indicatorLeft = left;
            indicatorWidth = width;
            if (showSelectedBg) {
                invalidate();
            }
        }
    }
}
