/*
 * Watches each touch gesture in dispatchTouchEvent before children see it. It records the down
 * position, waits until movement passes the touch slop, then fixes the gesture direction (1
 * horizontal, 2 vertical). For vertical gestures it asks the listener on every move whether to
 * consume the event. lastX/lastY, scrollDirection and hasIntercepted carry over between events of
 * one gesture and are cleared on up or cancel. With no listener set, every event goes straight to
 * super.
 */
package com.tencent.moka.tag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.tencent.moka.utils.MokaLog;

/**
 * 处理嵌套滑动:判断出竖直滑动后,由监听器决定是否拦截触摸事件。
 */
public class NestScrollLayout extends RelativeLayout {

    public void setOnInterceptTouchEventListener(OnInterceptTouchEventListener interceptListener) {
        this.interceptListener = interceptListener;
    }

    public interface OnInterceptTouchEventListener {
        boolean onInterceptTouchEvent2(MotionEvent ev, boolean moveUp, float moveYOffset);
    }


    private OnInterceptTouchEventListener interceptListener;

    // 是否已经拦截
    private boolean hasIntercepted = false;

    // 滚动方向
    private int scrollDirection = 0;

    // 上次记录的位置
    private float lastX;
    private float lastY;


    public NestScrollLayout(Context context) {
        super(context);
    }

    public NestScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        MokaLog.info("NestScrollLayout", "dispatchTouchEvent x:" + ev.getX() + " y:" + ev.getY());
        // The slop is read from ViewConfiguration on every event, so it follows the device
        // density.
        int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        if (interceptListener != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    MokaLog.info("NestScrollLayout", "dispatchTouchEvent ACTION_DOWN");
                    // 记录当前位置
                    recordDownPosition(ev);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // 计算偏移值
                    float deltaX = deltaX(ev);
                    float deltaY = deltaY(ev);
                    MokaLog.info("NestScrollLayout", "dispatchTouchEvent ACTION_MOVE moveYOffset:" + deltaY);
                    float absX = absDeltaX(deltaX);
                    float absY = absDeltaY(deltaY);

                    int direction = directionOf(absX, absY);
                    // While still inside the slop, the move is consumed without reaching children,
                    // and lastX/lastY stay at the down point so the offset accumulates: with slop
                    // 8, a 3px move is swallowed and a later move 9px from the down point fixes
                    // the direction.
                    if (checkDirection(touchSlop, absX, absY, direction)) {
                        return true;
                    }

                    // Once a direction is fixed the reference point moves with each event, so
                    // later deltaY values are per-move increments.
                    lastX = ev.getX();
                    lastY = ev.getY();

                    // 重新判断是否需要拦截
                    boolean moveUp = deltaY <= 0;
                    // A move the listener consumes is not dispatched to children.
                    if (interceptTouchMove(ev, moveUp, deltaY)) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    MokaLog.info("NestScrollLayout", "dispatchTouchEvent ACTION_CANCEL");
                    // 重置状态
                    resetTouchState();
                    break;
                case MotionEvent.ACTION_UP:
                    MokaLog.info("NestScrollLayout", "dispatchTouchEvent ACTION_UP");
                    // Captured before resetTouchState clears the flag.
                    boolean alreadyIntercepted = hasIntercepted;
                    resetTouchState();
                    // 已拦截时给子view转发一个ACTION_CANCEL
                    if (alreadyIntercepted) {
                        // Turning the up into a cancel makes children drop the pressed state
                        // instead of treating the gesture as a tap.
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                    }
                    break;
                default:
                    break;
            }
        }
        MokaLog.info("NestScrollLayout", "dispatchTouchEvent");
        return super.dispatchTouchEvent(ev);
    }

    private boolean interceptTouchMove(MotionEvent event, boolean moveUp, float deltaY) {
        // The listener is consulted only for vertical gestures or after it has intercepted. Its
        // answer replaces hasIntercepted on every move, so it can also release the gesture.
        if (hasIntercepted || scrollDirection == 2) {
            MokaLog.info("NestScrollLayout", "before onTouchMove, mHasIntercept = " + hasIntercepted);
            hasIntercepted = interceptListener.onInterceptTouchEvent2(event, moveUp, deltaY);
            MokaLog.info("NestScrollLayout", "after onTouchMove, mHasIntercept = " + hasIntercepted);
            return hasIntercepted;
        } else {
            return false;
        }
    }

    /**
     * deltaX and deltaY here are the absolute offsets. The direction is decided only once per
     * gesture, because scrollDirection stays non-zero until reset.
     */
    private boolean checkDirection(int touchSlop, float deltaX, float deltaY, int curDirection) {
        // 计算方向
        if (scrollDirection == 0) {
            if (deltaX < touchSlop && deltaY < touchSlop) {
                // 未超过阈值,不处理
                MokaLog.info("NestScrollLayout", "ACTION_MOVE 1, deltaX = " + deltaX + "deltaY = " + deltaY + "slop = " + touchSlop);
                return true;
            } else {
                // 记录滑动的方向
                MokaLog.info("NestScrollLayout", "ACTION_MOVE 2, curDirection = " + curDirection);
                scrollDirection = curDirection;
            }
        }
        return false;
    }


    private float absDeltaX(float dx) {
        return Math.abs(dx);
    }

    private float absDeltaY(float dy) {
        return Math.abs(dy);
    }

    private float deltaX(MotionEvent ev) {
        return ev.getX() - lastX;
    }

    private float deltaY(MotionEvent ev) {
        return ev.getY() - lastY;
    }

    /**
     * hasIntercepted is not cleared here; only resetTouchState clears it, on up or cancel.
     */
    private void recordDownPosition(MotionEvent ev) {
        lastX = ev.getX();
        lastY = ev.getY();
        scrollDirection = 0;
    }

    private void resetTouchState() {
        lastX = 0;
        lastY = 0;
        scrollDirection = 0;
        hasIntercepted = false;
    }

    // 1 水平;   2垂直
    private int directionOf(float moveXOffset, float moveYOffset) {
        // Equal offsets count as vertical: absX 5 and absY 5 give 2.
        return moveXOffset > moveYOffset ? 1 : 2;
    }
}
