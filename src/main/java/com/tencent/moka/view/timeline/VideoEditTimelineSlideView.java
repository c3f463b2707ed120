/*
 * A trimming timeline that draws a thumbnail strip through its superclass, darkens the parts
 * outside the selection, and draws left, center and right handle drawables over it. Layout is
 * built lazily by computeLayout on the next onDraw, so setData must come before the first draw,
 * and setData or updateSelection force a rebuild. A touch that lands on a handle drags that edge,
 * turns pixel movement into selection times and reports them to a weakly held listener. Holding
 * the finger still for longPressDelay zooms to five times the base scale around the dragged edge,
 * and releasing animates back to the original origin and scale.
 */
package com.tencent.moka.view.timeline;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.tencent.moka.AppAttrs;
import com.tencent.moka.R;
import com.tencent.moka.data.BitmapInfo;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.utils.MokaLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements both listener interfaces so that its own zoom animations can call back into it on
 * every frame.
 */
public class VideoEditTimelineSlideView extends VideoTimelineView implements TimelineRangeListener,
        PlayLineListener {
    /**
     * Drag modes; DRAG_INIT means no handle is held, and moves are then ignored.
     */
    private static final int DRAG_INIT = 0;
    private static final int DRAG_LEFT_MOVE = 1;
    private static final int DRAG_RIGHT_MOVE = 3;
    /**
     * Message id for the long-press timer posted on the handler.
     */
    private static final int LONG_PRESS_TIMEOUT = 1001;

    private Paint paint2;
    private Drawable leftDrawable;
    private Drawable rightDrawable;
    private Drawable centerDrawable;
    private int leftHandleWidth;
    private int rightHandleWidth;
    private int handlePadding;
    private int maskColor;
    private int bitmapWidth2;
    private int bitmapHeight2;
    private int verticalPadding2;
    private float bitmapScale;
    /**
     * Shortest selection allowed, in the same time units as the range.
     */
    private int minSlideDuration;
    private int animDuration;
    /**
     * Lower bound for the duration that fills the usable width, so short ranges are not stretched
     * across the whole view.
     */
    private long maxDuration;
    private long rangeStart;
    private long rangeEnd;
    private long rangeDuration;
    /**
     * Requested selection in range time; layoutState clamps it to the range before copying it into
     * slideState.
     */
    private float selectStart;
    private float selectEnd;
    /**
     * Drag reference x; it moves only by how far the edge really moved, so movement lost to
     * clamping must be won back before the edge moves again.
     */
    private float touchDownX;
    private float lastTouchX;
    /**
     * linePosition is the drawn play-line time, or -1 when hidden; currentPosition is the last
     * time passed to setCurrentPosition.
     */
    private long linePosition;
    private long currentPosition;
    private int dragMode = DRAG_INIT;
    /**
     * False forces computeLayout to rebuild slideState on the next draw.
     */
    private boolean layoutDone;
    private TimelineState slideState;
    /**
     * Held weakly, so the caller must keep its own strong reference or callbacks stop.
     */
    private WeakReference<TimelineSlideListener> timelineSlideListener;
    /**
     * True while a long-press zoom is active; stopDrag clears it after starting the zoom-out.
     */
    private boolean animating;
    private int touchSlop = AppUIUtils.dpToPx(10.0F);
    private int longPressDelay = 400;
    private boolean bitmapsChanged;

    /**
     * Runs on the main looper, so onLongPressTimeout runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case LONG_PRESS_TIMEOUT:
                    onLongPressTimeout();
                    return true;
            }
            return false;
        }
    });

    public VideoEditTimelineSlideView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initAttributes(attrs);
    }

    public VideoEditTimelineSlideView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttributes(attrs);
    }

    /**
     * Reads styled attributes by index, falling back to a 300 minimum slide duration, a 15000
     * maximum duration, a 100 ms animation and bundled handle drawables.
     */
    private void initAttributes(AttributeSet attrs) {
        paint2 = new Paint();
        Context context = getContext();
        TypedArray a = context.obtainStyledAttributes(attrs, AppAttrs.Styleable.VideoEditTimelineSlideView);

        minSlideDuration = a.getInteger(8, 300);
        maskColor = a.getColor(4, 0x9A000000);
        animDuration = a.getInt(5, 100);

        leftDrawable = a.getDrawable(0);
        if (leftDrawable == null) {
            leftDrawable = ContextCompat.getDrawable(context, R.drawable.cutline_left);
        }
        centerDrawable = a.getDrawable(2);
        if (centerDrawable == null) {
            centerDrawable = ContextCompat.getDrawable(context, R.drawable.cutline_center);
        }
        rightDrawable = a.getDrawable(1);
        if (rightDrawable == null) {
            rightDrawable = ContextCompat.getDrawable(context, R.drawable.cutline_right);
        }

        maxDuration = a.getInteger(6, 15000);
        verticalPadding2 = a.getDimensionPixelSize(7, 0);

        // Recycled only after every read; the TypedArray must not be used afterwards.
        a.recycle();

        // Handle widths come from the drawables' intrinsic widths, so they must be read after the
        // fallbacks are applied.
        leftHandleWidth = leftDrawable.getIntrinsicWidth();
        rightHandleWidth = rightDrawable.getIntrinsicWidth();
        handlePadding = 10;
        setBitmapVerticalPadding(verticalPadding2);
    }

    /**
     * Resets the selection to the whole range and clears layout, zoom and play-line state; nothing
     * is redrawn here, and the new values take effect on the next onDraw.
     */
    public void setData(BitmapUrlProvider bitmapUrlProvider,
                        float aBitmapScale,
                        long aRangeStart,
                        long aRangeEnd,
                        long aSelectStart,
                        long aSelectEnd) {
        setIBitmapProvider(bitmapUrlProvider);
        bitmapScale = aBitmapScale;
        rangeStart = aRangeStart;
        rangeEnd = aRangeEnd;
        rangeDuration = aRangeEnd - aRangeStart;
        selectStart = aRangeStart;
        selectEnd = aRangeEnd;
        slideState = null;
        animating = false;
        linePosition = -1;
        layoutDone = false;
    }

    /**
     * Setting a selection ends any drag in progress, which also sends onSlideStop to the listener.
     */
    public void updateSelection(long start, long end) {
        selectStart = start;
        selectEnd = end;
        layoutDone = false;
        stopDrag();
        postInvalidate();
    }

    /**
     * Scans thumbnails from last to first for the one starting at or before timestamp and returns
     * how far into it the time falls. For example, with an interval of 500 and a thumbnail at
     * 1000, timestamp 1250 gives setRange(0.5, 1). It returns null outside the range, and it needs
     * slideState, which exists only after a draw.
     */
    public BitmapInfo getBitmapInfoAt(long timestamp) {
        BitmapInfo out = null;
        if (timestamp < rangeStart || timestamp > rangeEnd) {
            return out;
        }
        for (int i = slideState.bitmaps.length - 1; i >= 0; --i) {
            BitmapInfo bitmap = slideState.bitmaps[i];
            if (bitmap.getTimestamp() > timestamp) {
                continue;
            }

            out = new BitmapInfo(bitmap.getTimestamp());
            out.setRange((timestamp - bitmap.getTimestamp()) / slideState.bitmapInterval, 1);
            break;
        }

        return out;
    }

    /**
     * Moves the play line unless the time is unchanged or a handle is being dragged; a time
     * outside [selectStart, selectEnd) hides the line with -1.
     */
    public void setCurrentPosition(long timestamp) {
        if (currentPosition == timestamp) {
            return;
        }

        currentPosition = timestamp;
        if (linePosition == currentPosition) {
            return;
        }

        if (dragMode == DRAG_LEFT_MOVE || dragMode == DRAG_RIGHT_MOVE) {
            return;
        }
        linePosition = currentPosition;
        if (linePosition >= selectStart && linePosition < selectEnd) {
            setPlayLineOffset(getLineLeft(), true);
        } else {
            setPlayLineOffset(-1, true);
        }
    }

    /**
     * Centres the strip between the handle areas. For example, with width 1000, padding 10, 30 px
     * handles, scale 0.06 and a range of 15000, the strip is 900 px and originX is 500 - 450 = 50.
     * The left handle sits just left of the selection start, and the right handle starts at the
     * selection end.
     */
    private void layoutState(TimelineState state) {
        if (selectStart < rangeStart) {
            selectStart = rangeStart;
        }
        if (selectEnd > rangeEnd) {
            selectEnd = rangeEnd;
        }

        int viewWidth = getMeasuredWidth();
        int leftWidth = handlePadding + leftHandleWidth;
        int rightWidth = handlePadding + rightHandleWidth;
        state.originX = (viewWidth - rightWidth + leftWidth) / 2f - state.scale * rangeDuration / 2;
        state.originXStart = state.originX;

        state.leftEdgeX = state.originX + (selectStart - rangeStart) * state.scale - leftHandleWidth;
        state.selectStartTime = selectStart;

        state.rightEdgeX = state.originX + (selectEnd - rangeStart) * state.scale;
        state.selectEndTime = selectEnd;
    }

    /**
     * Thumbnail height is the view height minus vertical padding, and width is height times
     * bitmapScale. baseScale is pixels per time unit over the width left after the handles. For
     * example, 900 px over max(15000, 10000) gives 0.06, so a 10000 range spans 600 px.
     */
    private void computeLayout() {
        if (layoutDone) {
            return;
        }

        int viewWidth = getMeasuredWidth();
        int viewHeight = getMeasuredHeight();

        int handleWidth = leftHandleWidth + rightHandleWidth;
        viewHeight -= 2 * verticalPadding2;
        viewWidth -= handlePadding * 2 + handleWidth;

        bitmapWidth2 = (int) (viewHeight * bitmapScale);
        bitmapHeight2 = viewHeight;
        setBitmapSize(bitmapWidth2, bitmapHeight2);

        TimelineState state = new TimelineState();
        state.visibleDuration = Math.max(maxDuration, rangeDuration);
        state.baseScale = viewWidth / state.visibleDuration;
        state.scale = state.baseScale;
        state.bitmapInterval = bitmapWidth2 / state.scale;
        state.minSelectWidth = Math.max(1f, minSlideDuration * state.scale);

        state.totalWidth = rangeDuration * state.scale;
        // The cast applies before the division, so this is the number of whole thumbnails that
        // fit.
        state.bitmapCount = (int) state.totalWidth / bitmapWidth2;
        computeBitmapInfos(state);
        layoutState(state);

        slideState = state;
        setOffsetX(state.originX);
        setBitmapInfos(state.bitmaps);
        layoutDone = true;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Layout must exist before super.onDraw so that thumbnail size, offset and infos are set
        // before thumbnails are drawn.
        computeLayout();

        int viewHeight = getHeight();
        super.onDraw(canvas);

        paint2.setAntiAlias(true);
        paint2.setColor(maskColor);

        // Draw mask, but just outside handles
        int save = clipToRoundRect(canvas);
        bounds.set(slideState.originX, 0, slideState.leftEdgeX + leftHandleWidth, viewHeight);
        canvas.drawRect(bounds, paint2);
        bounds.set(slideState.rightEdgeX, 0, slideState.originX + slideState.totalWidth, viewHeight);
        canvas.drawRect(bounds, paint2);
        canvas.restoreToCount(save);

        leftDrawable.setBounds((int) slideState.leftEdgeX,
                0, (int) slideState.leftEdgeX + leftHandleWidth, viewHeight);
        centerDrawable.setBounds((int) slideState.leftEdgeX + leftHandleWidth,
                0, (int) slideState.rightEdgeX, viewHeight);
        rightDrawable.setBounds((int) slideState.rightEdgeX,
                0, (int) slideState.rightEdgeX + rightHandleWidth, viewHeight);

        leftDrawable.draw(canvas);
        centerDrawable.draw(canvas);
        rightDrawable.draw(canvas);
    }

    /**
     * Distance in pixels of the play line from the strip start at the current scale.
     */
    private float getLineLeft() {
        return (linePosition - rangeStart) * slideState.scale;
    }

    /**
     * The long-press timer restarts on down and whenever x changes, so it fires only when the
     * finger stays still for longPressDelay. Every event is consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handler.removeMessages(LONG_PRESS_TIMEOUT);
                handler.sendEmptyMessageDelayed(LONG_PRESS_TIMEOUT, longPressDelay);
                lastTouchX = touchDownX = event.getX();
                startDrag(touchDownX);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastTouchX = -1;
                handler.removeMessages(LONG_PRESS_TIMEOUT);
                stopDrag();
                break;

            case MotionEvent.ACTION_MOVE: {
                float touchX = event.getX();
                if (touchX != lastTouchX) {
                    lastTouchX = touchX;
                    handler.removeMessages(LONG_PRESS_TIMEOUT);
                    handler.sendEmptyMessageDelayed(LONG_PRESS_TIMEOUT, longPressDelay);
                }
                dragHandle(touchX);
                break;
            }
        }
        return true;
    }

    /**
     * For example, with the edge at 100, touchDownX 120 and a touch at 130, dx is 10, the edge
     * moves to 110 and touchDownX becomes 130, so the next move measures from there.
     */
    private void dragHandle(float touchX) {
        float dx = touchX - touchDownX;
        if (dx == 0) {
            return;
        }
        float left;
        float right;
        switch (dragMode) {
            case DRAG_LEFT_MOVE:
                left = slideState.leftEdgeX + dx;
                // Keeps at least minSelectWidth between the left handle's inner edge and the right
                // edge.
                right = slideState.rightEdgeX - slideState.minSelectWidth - leftHandleWidth;
                // The left edge stops at handlePadding and at the strip start minus the handle
                // width, which lines up the handle's inner edge with the first frame.
                float limit = Math.max(handlePadding, slideState.originX - leftHandleWidth);
                if (left < limit) {
                    left = limit;
                } else if (left > right) {
                    left = right;
                }
                if (left == slideState.leftEdgeX) {
                    return;
                }

                // Converts the pixel change to time; at scale 0.06, a 6 px move adds 100.
                float newStart = (left - slideState.leftEdgeX) / slideState.scale + slideState.selectStartTime;
                touchDownX = left - slideState.leftEdgeX + touchDownX;
                slideState.leftEdgeX = left;
                slideState.selectStartTime = newStart;
                invalidate();
                notifyStartChanged(true);
                break;

            case DRAG_RIGHT_MOVE:
                right = slideState.rightEdgeX + dx;
                left = slideState.leftEdgeX + leftHandleWidth + slideState.minSelectWidth;
                // The right edge stops before the view's right padding and handle, and at the
                // strip end.
                limit = Math.min(getWidth() - handlePadding - rightHandleWidth,
                        slideState.originX + slideState.totalWidth);

                if (right > limit) {
                    right = limit;
                } else if (right < left) {
                    right = left;
                }
                if (right == slideState.rightEdgeX) {
                    return;
                }

                float newEnd = (right - slideState.rightEdgeX) / slideState.scale + slideState.selectEndTime;
                touchDownX = right - slideState.rightEdgeX + touchDownX;
                slideState.rightEdgeX = right;
                slideState.selectEndTime = newEnd;
                invalidate();
                notifyEndChanged(true);
                break;
        }
    }

    /**
     * If zoomed in, it animates back to the base layout before resetting the mode; listeners hear
     * onSlideStop only when a drag was active.
     */
    private void stopDrag() {
        if (dragMode == DRAG_INIT) {
            return;
        } else {
            if (animating) {
                switch (dragMode) {
                    case DRAG_LEFT_MOVE:
                    case DRAG_RIGHT_MOVE:
                        startEdgeAnimation();
                        break;
                }
                animating = false;
            }

            dragMode = DRAG_INIT;
            notifySlideStop();
        }
    }

    /**
     * Hides the play line and forgets both positions so that the next setCurrentPosition redraws
     * it.
     */
    private void resetLine() {
        linePosition = -1;
        currentPosition = -1;
        setPlayLineOffset(-1, false);
        postInvalidate();
    }

    /**
     * A touch on neither handle leaves dragMode at DRAG_INIT; the left handle is tested first.
     */
    private void startDrag(float touchX) {
        if (isOnLeftHandle(touchX)) {
            resetLine();
            dragMode = DRAG_LEFT_MOVE;
            notifyStartChanged(false);
        } else if (isOnRightHandle(touchX)) {
            resetLine();
            dragMode = DRAG_RIGHT_MOVE;
            notifyEndChanged(false);
        }
    }

    /**
     * Zooms only once per drag, since animating stays true until stopDrag.
     */
    private void onLongPressTimeout() {
        if (animating) {
            return;
        }

        switch (dragMode) {
            case DRAG_LEFT_MOVE:
                startSlideAnimation(true);
                animating = true;
                break;
            case DRAG_RIGHT_MOVE:
                startSlideAnimation(false);
                animating = true;
                break;
        }
    }

    /**
     * Animates the scale from its current value to five times baseScale; each frame calls
     * onPlayLineChanged, which keeps the dragged edge fixed.
     */
    private void startSlideAnimation(boolean start) {
        clearAnimation();
        ScaleAnimation scaleAnim = new ScaleAnimation(start, slideState.scale,
                slideState.baseScale * 5, this);
        scaleAnim.setDuration(animDuration);
        startAnimation(scaleAnim);
    }

    /**
     * Animates origin and scale back to the values computeLayout produced.
     */
    private void startEdgeAnimation() {
        clearAnimation();
        ScaleOffsetAnimation animation = new ScaleOffsetAnimation(slideState.originX, slideState.originXStart,
                slideState.scale, slideState.baseScale, this);
        animation.setDuration(animDuration);
        startAnimation(animation);
    }


    /**
     * The hit area extends touchSlop beyond the handle but stops at the selection midpoint, so the
     * two handles' areas do not overlap on a narrow selection.
     */
    private boolean isOnLeftHandle(float touchX) {
        return touchX >= slideState.leftEdgeX - touchSlop
                && touchX <= Math.min(slideState.leftEdgeX + leftHandleWidth + touchSlop,
                (slideState.leftEdgeX + leftHandleWidth + slideState.rightEdgeX) / 2);
    }

    private boolean isOnRightHandle(float touchX) {
        return touchX >= Math.max(slideState.rightEdgeX - touchSlop,
                (slideState.leftEdgeX + leftHandleWidth + slideState.rightEdgeX) / 2)
                && touchX <= slideState.rightEdgeX + rightHandleWidth + touchSlop;
    }

    /**
     * The float start is truncated to long and clamped to rangeStart before it is reported.
     */
    private void notifyStartChanged(boolean move) {
        TimelineSlideListener listener = getITimelineSlideListener();
        if (listener != null) {
            long start = (long) slideState.selectStartTime;
            if (start < rangeStart) {
                start = rangeStart;
            }
            if (move) {
                listener.onLeftMove(start);
            } else {
                listener.onLeftDown(start);
            }
        }
    }

    private void notifyEndChanged(boolean move) {
        TimelineSlideListener listener = getITimelineSlideListener();
        if (listener != null) {
            long end = (long) slideState.selectEndTime;
            if (end > rangeEnd) {
                end = rangeEnd;
            }
            if (move) {
                listener.onRightMove(end);
            } else {
                listener.onRightDown(end);
            }
        }
    }

    /**
     * Guarantees end > start by widening by one unit: start moves down when end is already at
     * rangeEnd, otherwise end moves up.
     */
    private void notifySlideStop() {
        TimelineSlideListener listener = getITimelineSlideListener();
        if (listener != null) {
            long start = (long) slideState.selectStartTime;
            if (start < rangeStart) {
                start = rangeStart;
            }
            long end = (long) slideState.selectEndTime;
            if (end > rangeEnd) {
                end = rangeEnd;
            }

            if (end <= start) {
                MokaLog.logFormat("VideoEditTimelineSlideView", "onStopSlide() end(%d) <= start(%d)", end, start);
                if (end == rangeEnd) {
                    --start;
                } else {
                    ++end;
                }
            }

            listener.onSlideStop(start, end);
        }
    }

    /**
     * A null listener is ignored, so the previous listener stays registered.
     */
    public void setITimelineSlideListener(TimelineSlideListener listener) {
        if (listener != null) {
            timelineSlideListener = new WeakReference<>(listener);
        }
    }

    private TimelineSlideListener getITimelineSlideListener() {
        return timelineSlideListener == null ? null : timelineSlideListener.get();
    }

    /**
     * Adds bitmapCount full thumbnails, then a partial one whose end fraction covers the leftover
     * width. For example, 600 px with 80 px thumbnails gives 7 full ones and one at setEnd(0.5).
     * The compound += truncates pts to long after each step.
     */
    private void computeBitmapInfos(TimelineState state) {
        long pts = rangeStart;
        List<BitmapInfo> infoList = new ArrayList<>(state.bitmapCount + 1);
        for (int i = 0; i < state.bitmapCount; ++i) {
            BitmapInfo info = new BitmapInfo(pts);
            infoList.add(info);
            pts += state.bitmapInterval;
        }
        float left = bitmapWidth2 * state.bitmapCount;
        if (state.totalWidth > left) {
            float remainWidth = state.totalWidth - left;
            BitmapInfo info = new BitmapInfo(pts);
            info.setEnd(remainWidth / bitmapWidth2);
            infoList.add(info);
        }

        state.bitmaps = infoList.toArray(new BitmapInfo[infoList.size()]);
    }

    /**
     * progress is the new scale. Scale-dependent values are rebuilt, and then originX is moved so
     * that the edge being dragged stays at the same x while the other edge follows.
     */
    @Override
    public void onPlayLineChanged(boolean isStart, float progress) {
        int bitmapWidth = bitmapWidth2;
        TimelineState state = slideState;

        state.scale = progress;
        state.bitmapInterval = bitmapWidth / progress;
        state.minSelectWidth = Math.max(1f, minSlideDuration * progress);
        state.totalWidth = rangeDuration * progress;
        state.bitmapCount = (int) state.totalWidth / bitmapWidth;
        computeBitmapInfos(state);

        if (isStart) {
            state.originX = state.leftEdgeX + leftHandleWidth - (state.selectStartTime - rangeStart) * progress;
            state.rightEdgeX = state.originX + (state.selectEndTime - rangeStart) * progress;
        } else {
            state.originX = state.rightEdgeX - (state.selectEndTime - rangeStart) * progress;
            state.leftEdgeX = state.originX + (state.selectStartTime - rangeStart) * progress - leftHandleWidth;
        }

        setOffsetX(state.originX);
        setBitmapInfos(state.bitmaps);
        invalidate();
    }

    /**
     * Applies an explicit origin and scale and places both edges from the stored selection times.
     */
    @Override
    public void onRangeChanged(float originX, float scale) {
        int bitmapWidth = bitmapWidth2;
        TimelineState state = slideState;
        state.scale = scale;
        state.bitmapInterval = bitmapWidth / scale;
        state.minSelectWidth = Math.max(1f, minSlideDuration * scale);
        state.totalWidth = rangeDuration * scale;
        state.bitmapCount = (int) state.totalWidth / bitmapWidth;
        computeBitmapInfos(state);

        state.originX = originX;
        state.leftEdgeX = originX + (state.selectStartTime - rangeStart) * scale - leftHandleWidth;
        state.rightEdgeX = originX + (state.selectEndTime - rangeStart) * scale;

        setOffsetX(state.originX);
        setBitmapInfos(state.bitmaps);
        invalidate();
    }

    /**
     * x values are view pixels, times are range units, and scale is pixels per time unit.
     */
    private static class TimelineState {
        float selectStartTime;
        float selectEndTime;
        float rightEdgeX;
        float leftEdgeX;
        float totalWidth;
        float originX;
        /**
         * Origin from computeLayout, which is the target of the zoom-out animation.
         */
        float originXStart;
        float baseScale;
        float scale;
        float bitmapInterval;
        int bitmapCount;
        BitmapInfo[] bitmaps;
        float minSelectWidth;
        float visibleDuration;
    }

    /**
     * Interpolates origin and scale linearly and calls onRangeChanged only on frames where the
     * scale changes, so equal start and end scales produce no callbacks.
     */
    private static class ScaleOffsetAnimation extends Animation {
        private float startX;
        private float endX;
        private float startScale;
        private float endScale;
        private TimelineRangeListener listener;
        private float lastScale;

        ScaleOffsetAnimation(float startX, float endX, float startScale, float endScale,
                             TimelineRangeListener listener) {
            this.startX = startX;
            this.endX = endX;
            this.startScale = startScale;
            this.endScale = endScale;
            this.listener = listener;
            lastScale = startScale;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            float scale = startScale + (endScale - startScale) * interpolatedTime;
            if (scale != lastScale) {
                lastScale = scale;
                float originX = startX + (endX - startX) * interpolatedTime;
                listener.onRangeChanged(originX, scale);
            }
        }
    }

    /**
     * Interpolates the scale linearly and reports it with the dragged side through
     * onPlayLineChanged.
     */
    private static class ScaleAnimation extends Animation {
        private boolean isStart;
        private float startScale;
        private float endScale;
        private float lastScale;
        private PlayLineListener listener;

        ScaleAnimation(boolean isStart, float startScale, float endScale, PlayLineListener listener) {
            this.isStart = isStart;
            this.startScale = startScale;
            this.endScale = endScale;
            this.listener = listener;
            lastScale = startScale;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            float scale = startScale + (endScale - startScale) * interpolatedTime;
            if (scale != lastScale) {
                lastScale = scale;
                listener.onPlayLineChanged(isStart, scale);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size offered by the parent specs, ignoring content size.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected boolean shouldRelayout() {
        return false;
    }

    /**
     * Flags the canvas for clearing so that stale thumbnails from an earlier layout are wiped.
     */
    @Override
    public void setBitmapInfos(BitmapInfo[] bitmapInfos) {
        bitmapsChanged = true;
        super.setBitmapInfos(bitmapInfos);
    }

    @Override
    protected boolean shouldClearCanvas() {
        if (bitmapsChanged) {
            bitmapsChanged = false;
            return true;
        } else {
            return false;
        }
    }

    /**
     * The Down callbacks fire when a handle is touched, the Move callbacks on each applied
     * movement, and onSlideStop on release with the clamped start and end.
     */
    public interface TimelineSlideListener {
        void onSlideStop(long start, long end);
        void onLeftDown(long start);
        void onLeftMove(long start);
        void onRightDown(long end);
        void onRightMove(long end);
    }
}
