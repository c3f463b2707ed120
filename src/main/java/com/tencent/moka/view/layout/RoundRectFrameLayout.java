/*
 * A FrameLayout that draws through a RoundRectLayoutHelper. The helper is made from the layout's
 * attributes, draws on the canvas ahead of the children and receives every background the view is
 * given. A draw filter adding anti-aliasing and bitmap filtering is created once in the
 * constructor and applied at the start of each dispatchDraw.
 */
package com.tencent.moka.view.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.moka.utils.RoundRectLayoutHelper;

public class RoundRectFrameLayout extends FrameLayout {

    RoundRectLayoutHelper layoutHelper;
    /**
     * Reused on every draw rather than created per frame.
     */
    PaintFlagsDrawFilter drawFilter;

    public RoundRectFrameLayout(Context context) {
        this(context, null);
    }

    public RoundRectFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundRectFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        layoutHelper = new RoundRectLayoutHelper(context, attrs);
        drawFilter = new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    /**
     * Passes the radius straight to the helper; this method does not call invalidate itself.
     */
    public void setRadius(int radius) {
        layoutHelper.setRadius(radius);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        int state = canvas.save();

        // The helper draws first so the children paint over its output. Both run between save and
        // restoreToCount, so nothing they change on the canvas outlives this call.
        layoutHelper.drawRoundRect(this, canvas);
        super.dispatchDraw(canvas);

        canvas.restoreToCount(state);
    }

    @Override
    public void setBackground(Drawable background) {
        // The View constructor calls setBackground when a background attribute is present, before
        // layoutHelper is assigned. That call is dropped. The view's own background is never set
        // because the helper holds it.
        if (layoutHelper != null) {
            layoutHelper.setBackground(background);
            invalidate();
        }
    }

    @Override
    public void setBackgroundColor(@ColorInt int color) {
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
