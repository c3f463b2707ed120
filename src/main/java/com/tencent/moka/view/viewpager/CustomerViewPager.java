/*
 * Makes an outer pager that swipes only after setCanScroll(true) and gives way to an inner pager
 * through a flag shared in ResourceHelper. On each ACTION_DOWN it passes the event to the optional
 * TouchListener and clears the flag. It then intercepts only while the flag is unset, so an inner
 * pager that sets the flag during a horizontal drag keeps the gesture. Sizes handed to the
 * superclass are reduced by the page margin.
 */
package com.tencent.moka.view.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.tencent.moka.helper.ResourceHelper;

public class CustomerViewPager extends ViewPager {

    public interface TouchListener {
        public boolean handleTouchEvent(MotionEvent ev);
    }

    /**
     * Defaults to false, so both touch methods return false and skip the superclass until
     * setCanScroll(true) is called.
     */
    private boolean canScroll = false;
    private TouchListener touchEventListener;

    public CustomerViewPager(Context context) {
        super(context);
    }

    public CustomerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent arg0) {
        boolean result = false;
        if (canScroll) {
            // The pager's own result is returned; the listener sees the same event afterwards and
            // its boolean is ignored.
            result = super.onTouchEvent(arg0);
            if (touchEventListener != null) {
                touchEventListener.handleTouchEvent(arg0);
            }
        }

        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent arg0) {
        boolean result = false;
        if (canScroll) {
            if (arg0.getAction() == MotionEvent.ACTION_DOWN) {
                if (touchEventListener != null) {
                    touchEventListener.handleTouchEvent(arg0);
                }
                // Clearing at every touch-down drops a flag left over from the previous gesture,
                // so an inner pager has to set it again for this one.
                ResourceHelper.clearInnerPagerScrolling();
            }
            // leave the gesture to an inner pager that is scrolling horizontally
            if (!ResourceHelper.isInnerPagerScrolling()) {
                result = super.onInterceptTouchEvent(arg0);
            }
        }

        return result;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Page margin is taken off both new and old widths, e.g. width 1080 with margin 20 reaches
        // the superclass as 1060.
        super.onSizeChanged(w - getPageMargin(), h, oldw - getPageMargin(), oldh);
    }

    public void setCustomizedTouchEventListener(TouchListener touchEventListener) {
        this.touchEventListener = touchEventListener;
    }
}
