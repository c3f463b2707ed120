/*
 * Relative layout that turns a rightward, mostly horizontal swipe into a one-time slide-back
 * callback. onInterceptTouchEvent claims the gesture once the finger moves right past the touch
 * slop. onTouchEvent then feeds the GestureDetector, whose onScroll sums travel into scrollOffset
 * and whose onFling calls the listener. Nothing happens until enableSlideOut is called and 500 ms
 * pass after inflation, and the detector exists only once onFinishInflate has run.
 */
package com.tencent.moka.view.comp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.tencent.moka.helper.ResourceHelper;

public class SlideOutRelativeLayout extends RelativeLayout {
    private int scrollOffset = 0;
    private float downX = -1;
    private float downY = -1;
    private int touchSlop = 0;
    private boolean dragging = false;
    /**
     * Set after the listener fires and never cleared, so each instance calls onSlideBack at most
     * once.
     */
    private boolean slidOut = false;
    private GestureDetector gestureDetector;
    private boolean slideEnabled = false;
    private boolean inputLocked = true;
    private SlideBackListener slideBackListener;

    public SlideOutRelativeLayout(Context context) {
        super(context);
    }

    public SlideOutRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideOutRelativeLayout(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current one, so rightward motion makes
                // scrollOffset negative; each step keeps 90% and truncates toward zero.
                scrollOffset += (int) (0.9 * distanceX);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 != null && e2 != null) {
                    if (velocityX > 300 && !slidOut) {
                        float deltaX = Math.abs(e2.getX() - e1.getX());
                        float deltaY = Math.abs(e2.getY() - e1.getY());
                        // Needs a rightward fling faster than 300 px/s that is more horizontal
                        // than vertical since the down event, plus more than 60 of scaled travel,
                        // about 67 px of rightward drag after the claim; e.g. 100 px gives about
                        // -90.
                        if (deltaX > deltaY && scrollOffset < -60) {
                            if (slideBackListener != null) {
                                slideBackListener.onSlideBack();
                            }
                            slidOut = true;
                        }
                    }
                }
                return true;
            }
        });

        // Touches during the first 500 ms after inflation are left to the children and to the
        // default handling.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                inputLocked = false;
            }
        }, 500);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!slideEnabled || inputLocked) {
            return super.onInterceptTouchEvent(ev);
        }
        final int action = ev.getAction();
        int x;
        int y;
        float xDiff;
        float yDiff;
        // When ResourceHelper reports slides disabled, the gesture is never claimed, but the down
        // position and the offset are still reset.
        if (!ResourceHelper.isSlideDisabled()) {
            x = (int) ev.getX(0);
            y = (int) ev.getY(0);
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    scrollOffset = 0;
                    dragging = false;
                    downX = x;
                    downY = y;
                    // The detector must see the down event here, because once the gesture is
                    // claimed only later events reach onTouchEvent; this event becomes e1 in
                    // onFling.
                    gestureDetector.onTouchEvent(ev);
                    break;
                case MotionEvent.ACTION_MOVE:
                    xDiff = x - downX;
                    xDiff = (int) Math.abs(xDiff);
                    yDiff = y - downY;
                    yDiff = (int) Math.abs(yDiff);
                    // Claims only a rightward move beyond the slop whose vertical share is under
                    // 0.6; e.g. 40 px right and 20 px down gives 0.5 and is claimed if the slop is
                    // under 40. The origin and offset then reset, so later travel counts from
                    // here.
                    if (((x - downX) > 0) && (xDiff > touchSlop) && ((yDiff + 0) / xDiff < 0.6)) {
                        dragging = true;
                        scrollOffset = 0;
                        downX = x;
                        downY = y;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    dragging = false;
                    break;
            }
        } else {
            dragging = false;
            if (action == MotionEvent.ACTION_DOWN) {
                scrollOffset = 0;
                downX = (int) ev.getX(0);
                downY = ev.getY(0);
            }
        }
        // Returning true takes the rest of the gesture from the children, which receive a cancel
        // event.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!slideEnabled || inputLocked) {
            return false;
        }

        if (ResourceHelper.isSlideDisabled()) {
            return false;
        }
        int pointerid = event.getPointerId(0);
        if (pointerid != 0) { // 第一个手指相应才有效
            return false;
        }
        final int action = event.getAction();

        if (!gestureDetector.onTouchEvent(event)) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                    || action == MotionEvent.ACTION_POINTER_UP) {
                dragging = false;
            }
        }
        // Returning true here keeps this view receiving the rest of the gesture while sliding is
        // active.
        return true;
    }

    public void setOnSlideBackListener(SlideBackListener listener) {
        this.slideBackListener = listener;
    }

    public void enableSlideOut() {
        slideEnabled = true;
    }

    public interface SlideBackListener {
        void onSlideBack();
    }
}
