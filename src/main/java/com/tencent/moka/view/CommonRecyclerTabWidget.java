/*
 * Draws an underline indicator under the current tab, and works out how that indicator stretches
 * and slides while tabs scroll. layoutIndicator turns a scroll offset into a left edge and a width
 * for setBgRect; onDraw paints a bar from the stored x and width under the current tab's view. The
 * bar is drawn only when the selected background is enabled and a non-zero focus colour is set.
 */
package com.tencent.moka.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.moka.utils.AppUIUtils;

public class CommonRecyclerTabWidget extends RecyclerDrawBgTabWidget {

    private int indicatorColor;
    private int focusColor;

    private static final int INDICATOR_WIDTH = AppUIUtils.dpToPx(14.0f);
    private static final int INDICATOR_HEIGHT = AppUIUtils.dpToPx(2.5f);
    private static final int INDICATOR_BOTTOM_MARGIN = AppUIUtils.dpToPx(6.0f);

    private int bottomOffset = INDICATOR_BOTTOM_MARGIN;

    public CommonRecyclerTabWidget(Context context) {
        super(context);
    }

    public CommonRecyclerTabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonRecyclerTabWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
    }

    public void setFocusColor(int color) {
        if (color == 0) {
            return;
        }

        // Zero means no colour and is ignored; a focus colour overwrites any indicator colour set
        // earlier.
        this.focusColor = color;
        indicatorColor = focusColor;
        if (isShowSelectedBg()) {
            invalidate();
        }
    }


    @Override
    public void onDraw(Canvas canvas) {
        if (isShowSelectedBg() && focusColor != 0) {
            View currentItem = getLayoutManager().findViewByPosition(getCurrentTab());
            if (null != currentItem) {
                // E.g. a view height of 120, a bottomOffset of 18 and a bar height of 8 give a top
                // of 98 and a bottom of 106.
                int top = getHeight() - bottomOffset - INDICATOR_HEIGHT / 2;

                Paint paint = new Paint();
                paint.setColor(focusColor);
                paint.setStyle(Paint.Style.FILL);
                paint.setAntiAlias(true);

                if (indicatorColor != 0) {
                    paint.setColor(indicatorColor);
                    canvas.drawRoundRect(new RectF(currentItem.getLeft() + getCurrentTabBgX(), top,
                            currentItem.getLeft() + getCurrentTabBgX() + getCurrentTabBgWidth(), top + INDICATOR_HEIGHT), 0, 0, paint);
                }
            }
        }

        super.onDraw(canvas);
    }

    @Override
    protected void layoutIndicator(int position, int itemCount, int itemWidth,
                                   int startPadding, int realItemSpace, int itemSpace, float positionOffset) {
        // Splits the offset into thirds: first the bar stays put and stretches toward the next
        // tab, then it slides at full stretch, and in the last third its left edge catches up as
        // it shrinks. E.g. with itemWidth 100, indicator width 40, realItemSpace 20 and itemSpace
        // 10, offsetX is 70 and maxMoveDis is 40; offset 0.25 gives left 30 and width 70, and
        // offset 1 gives left 100 and width 40.
        int offsetX = (itemWidth + realItemSpace) / 2 + itemSpace;
        int maxMoveDis = (itemWidth - INDICATOR_WIDTH) / 2 + itemSpace;

        int width;
        int left = (itemWidth - INDICATOR_WIDTH) / 2;
        if (positionOffset >= 1.0f - 1.0f / 3) {
            int moveDis = (int) (maxMoveDis * ((1.0f - positionOffset) * 3));
            left += offsetX - moveDis;
            width = moveDis + INDICATOR_WIDTH;
        } else if (positionOffset <= 1.0f / 3) {
            int moveDis = (int) (maxMoveDis * (3 * positionOffset));
            width = moveDis + INDICATOR_WIDTH;
        } else {
            int moveDis = (int) ((offsetX - maxMoveDis) *
                    (positionOffset - 1.0f / 3) / (1.0f - 2 * 1.0f / 3));
            left += moveDis;
            width = maxMoveDis + INDICATOR_WIDTH;
        }

        if (position != getCurrentTab()) {
            setBgRect(left + itemCount - startPadding, width);
        } else {
            setBgRect(left, width);
        }
    }
}
