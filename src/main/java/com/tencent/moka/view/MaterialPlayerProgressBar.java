/*
 * Draws a thin horizontal playback bar and turns drags on it into seek and progress callbacks.
 * percent, from 0 to 1, is the filled fraction, and times given to the listener are percent times
 * length. With second progress on, a second segment runs from secondStartPercent to percent and no
 * thumb is drawn; drags are then held between the start point and the start plus the maximum cut
 * duration. Touch down enlarges the thumb, moves update percent, and release seeks. seekTo from
 * playback is ignored while pressed, seeking, or with no length.
 */
package com.tencent.moka.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.moka.R;
import com.tencent.moka.config.Timeouts;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.utils.ColorUtils;
import com.tencent.moka.utils.MokaLog;

public class MaterialPlayerProgressBar extends View {
    /**
     * Tag for log output.
     */
    private static final String TAG = MaterialPlayerProgressBar.class.getSimpleName();
    private boolean pressed = false;
    private boolean seeking = false;
    private boolean dragging = false;
    private int barHeight = AppUIUtils.getDimensionPixelSizeRes(R.dimen.h8);

    private int thumbRadius = AppUIUtils.dpToPx(6.0F);
    /**
     * Thumb radius while pressed; thumbRadius is used otherwise.
     */
    private int pressedThumbRadius = AppUIUtils.dpToPx(12.0F);

    private int backgroundColor = ColorUtils.getColorRes(R.color.semitransparent);
    private int progressColor = ColorUtils.getColorRes(R.color.white);
    private int secondProgressColor = ColorUtils.getColorRes(R.color.c5);
    private boolean hasSecondProgress = false;

    /**
     * Filled fraction of the bar, kept between 0 and 1 by setPercent and by drags; seekTo does not
     * clamp it.
     */
    private float percent;
    /**
     * Total duration; every time passed to the listener is a fraction of this value.
     */
    private long length;
    /**
     * Fraction where the second segment starts and below which drags are stopped.
     */
    private float secondStartPercent;

    private Paint paint = new Paint();
    private ProgressDragListener dragListener;
    /**
     * While true, moves are ignored; only release or cancel resets it.
     */
    private boolean blockMove = false;

    public interface ProgressDragListener {
        void onSeek(long time);

        void onProgressChange(long time);

        void onSecondProgressChange(long time);

        void onSecondProgressReached();
    }

    public MaterialPlayerProgressBar(Context context) {
        super(context);
        initView();
    }

    public MaterialPlayerProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MaterialPlayerProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public int getBarHeight() {
        return barHeight;
    }

    public void setHasSecondProgress(boolean hasSecondProgress) {
        this.hasSecondProgress = hasSecondProgress;
    }

    public float getSecondStartPercent() {
        return secondStartPercent;
    }

    public void setSecondStartPercent(float secondStartPercent) {
        this.secondStartPercent = secondStartPercent;
    }

    @Override
    public boolean isPressed() {
        return pressed;
    }

    public void setIsPressed(boolean pressed) {
        this.pressed = pressed;
    }

    public boolean isDragging() {
        return dragging;
    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    private void initView() {
        setWillNotDraw(false);
        paint.setAntiAlias(true);
    }

    public float getPercent() {
        return percent;
    }

    public void setPercent(float percent) {
        this.percent = percent;
        if (percent < 0) {
            this.percent = 0;
        }
        // Example: -0.2 is stored as 0 and 1.5 as 1.
        if (percent > 1.0F) {
            this.percent = 1.0F;
        }
    }

    public void setProgressBarDragListener(ProgressDragListener listener) {
        this.dragListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(backgroundColor);
        // The bar is centred vertically with integer division: height 40 and bar height 8 give a
        // top of 16 and a bottom of 24.
        canvas.drawRect(0, (canvas.getHeight() - barHeight) / 2,
                canvas.getWidth(), (canvas.getHeight() + barHeight) / 2,
                paint);

        paint.setColor(progressColor);
        canvas.drawRect(0, (canvas.getHeight() - barHeight) / 2, canvas.getWidth() * percent,
                (canvas.getHeight() + barHeight) / 2, paint);

        if (hasSecondProgress) {
            paint.setColor(secondProgressColor);
            // Painted over the progress fill, so the part from secondStartPercent up to percent
            // takes the second colour.
            canvas.drawRect(canvas.getWidth() * secondStartPercent, (canvas.getHeight() - barHeight) / 2,
                    canvas.getWidth() * percent,
                    (canvas.getHeight() + barHeight) / 2, paint);
        }

        //没有二缓的情况下,画上thumb
        if (!hasSecondProgress) {
            // The thumb uses progressColor, which the paint still holds from the fill above.
            float radius = (this.pressed ? pressedThumbRadius : thumbRadius);
            float x = canvas.getWidth() * percent;
            // Keeps the whole circle inside the view: width 300 at percent 0 with radius 6 puts
            // the centre at 6, at percent 1 at 294.
            if (x < radius) {
                x = radius;
            }
            if (x + radius > canvas.getWidth()) {
                x = canvas.getWidth() - radius;
            }
            canvas.drawCircle(x, canvas.getHeight() / 2, radius, paint);
        }
    }

    public void setBlockMove(boolean block) {
        blockMove = block;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                break;

            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;

            case MotionEvent.ACTION_UP:
                onTouchRelease();
                break;

            case MotionEvent.ACTION_CANCEL:
                // Cancel clears the press and move block without seeking.
                pressed = false;
                blockMove = false;
                break;
        }
        MokaLog.info(TAG, "MaterialPlayerProgressBar event=" + event);
        // Always consumes the event so that move and up keep coming to this view.
        return true;
    }

    /**
     * X of the last move that was applied; setLastX sets the starting point for a drag begun
     * elsewhere.
     */
    float lastX;

    public void setLastX(float x) {
        lastX = x;
    }

    public void moveProgress(MotionEvent event, float startDragMultiple) {
        updateProgress(event, startDragMultiple, lastX);
    }

    public void updateProgress(MotionEvent event, float startDragMultiple, float preX) {
        float nowX = event.getX();
        // The block check comes after this, so a blocked move leaves lastX where it was.
        float moveX = nowX - lastX;
        if (blockMove) {
            return;
        }
        MokaLog.info(TAG, "mPercent=" + percent + " mSecondStartPercent=" + secondStartPercent
                + " mHasSecondProgress=" + hasSecondProgress + " ratio=" + startDragMultiple + " startX=" + preX
                + " preX=" + lastX + " moveX=" + moveX + " " + event);
        // Example: width 400, preX 100, nowX 140 and multiple 0.5 give (20 + 100) / 400 = 0.3.
        // With a multiple of 1 and preX equal to lastX, percent is simply nowX over width.
        percent = (moveX * startDragMultiple + preX) / getWidth();
        if (percent > 1) {
            percent = 1;
        }

        if (percent < 0) {
            percent = 0;
        }

        if (dragListener != null) {
            if (hasSecondProgress) {
                // Dragging to or below the start snaps back to it, seeks there, blocks further
                // moves, and sends Long.MIN_VALUE as the second progress.
                if (percent <= secondStartPercent) {
                    blockMove = true;
                    percent = secondStartPercent;
                    dragListener.onSeek((long) (percent * length));
                    dragListener.onSecondProgressChange(Long.MIN_VALUE);
                } else if ((percent - secondStartPercent) * length >= Timeouts.getMaxCutDuration()) {
                    //计算结果超出session,从起点开始拉一个session
                    blockMove = true;
                    // Example: length 100000, start 0.2 and max cut 30000 turn a drag to 0.6 into
                    // 0.2 + 0.3 = 0.5.
                    percent = secondStartPercent + Timeouts.getMaxCutDuration() * 1.0f / length;
                    dragListener.onSecondProgressReached();
                    dragListener.onSeek((long) (percent * length));
                } else {
                    dragListener.onProgressChange((long) (percent * length));
                    // When the end is within the long delay, the time left to the end is sent;
                    // otherwise, when near the max cut, the time left before it is sent.
                    if ((1 - percent) * length <= Timeouts.getLongDelay()) {
                        dragListener.onSecondProgressChange((long) ((1 - percent) * length));
                    } else if ((percent - secondStartPercent) * length >= (Timeouts.getMaxCutDuration() -
                            Timeouts.getLongDelay())) {
                        dragListener.onSecondProgressChange((long) (Timeouts.getMaxCutDuration() -
                                (percent - secondStartPercent) * length));
                    }
                }
            } else {
                dragListener.onProgressChange((long) (percent * length));
            }
        }

        lastX = nowX;
        invalidate();
    }

    public void onTouchMove(MotionEvent event) {
        moveProgress(event, 1.0f);
    }

    public void onTouchRelease() {
        pressed = false;
        blockMove = false;
        if (dragListener != null) {
            // Release always ends with a seek to the final position.
            dragListener.onSeek((long) (percent * length));
        }
    }

    public void seekTo(long playTime) {
        // Playback updates must not move the bar while the user holds it or a seek is in progress;
        // the bar is still redrawn.
        if (length <= 0 || this.pressed || this.seeking) {
            MokaLog.debug(TAG, "seekTo position/1000=" + playTime / 1000
                    + " isPressed=" + this.pressed + " isSeeking=" + this.seeking);
        } else {
            MokaLog.info(TAG, "seekTo position/1000=" + playTime / 1000);
            // Example: playTime 5000 with length 20000 gives 0.25.
            percent = playTime * 1.0f / length;
        }
        invalidate();
    }

    public void seekToEnd() {
        // Moves to the end only under the same conditions as seekTo.
        seekTo(length);
    }

    public void setLength(long length) {
        this.length = length;
    }

    public boolean isSeeking() {
        return seeking;
    }

    public void setSeeking(boolean seeking) {
        this.seeking = seeking;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
