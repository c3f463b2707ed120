/*
 * Text view that follows the same rounding scheme: a RoundRectLayoutHelper draws before the text
 * and receives all backgrounds. The draw filter adds anti-aliasing and bitmap filtering, and the
 * canvas goes back to its saved state after drawing.
 */
package com.tencent.moka.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.widget.TextView;

import com.tencent.moka.utils.RoundRectLayoutHelper;

public class RoundRectTextView extends TextView {
    RoundRectLayoutHelper layoutHelper;

    public RoundRectTextView(Context context) {
        this(context, null);
    }

    public RoundRectTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundRectTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        layoutHelper = new RoundRectLayoutHelper(context, attrs);
    }

    public void setRadius(int radius) {
        layoutHelper.setRadius(radius);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        PaintFlagsDrawFilter filter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.setDrawFilter(filter);

        // Restoring to this count undoes any clip or transform the helper applied, so it does not
        // leak into later drawing.
        int sc = canvas.save();

        layoutHelper.drawRoundRect(this, canvas);
        super.onDraw(canvas);

        canvas.restoreToCount(sc);
    }

    /**
     * Does not call super, so backgrounds go only to the helper; a call made before layoutHelper
     * exists, as during the super constructor, is dropped.
     */
    @Override
    public void setBackground(Drawable background) {
        if (layoutHelper != null) {
            layoutHelper.setBackground(background);
            invalidate();
        }
    }

    @Override
    public void setBackgroundColor(@ColorInt int color) {
        // The colour is wrapped in a ColorDrawable so it takes the same helper path.
        setBackground(new ColorDrawable(color));
    }

    @Override
    public void setBackgroundResource(@DrawableRes int resid) {
        setBackground(resid != 0 ? getResources().getDrawable(resid) : null);
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        setBackground(background);
    }
}
