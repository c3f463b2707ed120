/*
 * Makes a nested pager that raises and lowers the ResourceHelper flag so an enclosing
 * CustomerViewPager holds back while this pager is dragged sideways. The flag is raised at
 * touch-down and kept only while the move stays mostly horizontal. It is lowered on vertical
 * moves, up and cancel. With one child there is nothing to page, so the flag is simply cleared.
 * Each path still hands the event to the superclass.
 */
package com.tencent.moka.view.viewpager;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.tencent.moka.helper.ResourceHelper;

public class InnterViewPager extends ViewPager {


    public InnterViewPager(Context context) {
        super(context);
    }

    public InnterViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Touch-down coordinates. Move distances are measured from them, and they are written only in
     * onInterceptTouchEvent.
     */
    protected PointF startPoint = new PointF(0, 0);

    @Override
    public boolean onInterceptTouchEvent(MotionEvent arg0) {
        // A single page cannot scroll, so the flag is cleared and the outer pager is free to take
        // the gesture.
        if (getChildCount() == 1) {
            ResourceHelper.clearInnerPagerScrolling();
            return super.onInterceptTouchEvent(arg0);
        }

        // Masking strips the pointer index, so multi-touch variants compare equal to the plain
        // action codes.
        int action = arg0.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                startPoint.y = arg0.getY();
                startPoint.x = arg0.getX();
                // Raised at the down so the flag stays up until a move proves the gesture is not
                // horizontal.
                ResourceHelper.setInnerPagerScrolling();
            }
                break;
            case MotionEvent.ACTION_UP:

            case MotionEvent.ACTION_CANCEL: {
                ResourceHelper.clearInnerPagerScrolling();
            }
                break;
            case MotionEvent.ACTION_MOVE: {
                float currentY = arg0.getY();
                float currentX = arg0.getX();

                float dx = Math.abs(currentX - startPoint.x);
                float dy = Math.abs(currentY - startPoint.y);
                // a mainly horizontal move keeps the gesture in this pager
                if (dx > 2 && dx >= dy) {
                    ResourceHelper.setInnerPagerScrolling();
                } else {
                    ResourceHelper.clearInnerPagerScrolling();
                }
            }
                break;
        }

        return super.onInterceptTouchEvent(arg0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent arg0) {
        if (getChildCount() == 1) {
            ResourceHelper.clearInnerPagerScrolling();
            return super.onInterceptTouchEvent(arg0);
        }

        // This action is not masked, so ACTION_POINTER_UP matches only when the pointer leaving
        // has index 0.
        int action = arg0.getAction();
        // The flag is cleared here only when the first pointer has id 0; the superclass gets the
        // event either way.
        if (arg0.getPointerId(0) == 0) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                    || action == MotionEvent.ACTION_POINTER_UP) {
                ResourceHelper.clearInnerPagerScrolling();
            }

            return super.onTouchEvent(arg0);
        }

        return super.onTouchEvent(arg0);
    }

}
