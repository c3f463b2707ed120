/*
 * Text view that gives HighlightSpan spans press feedback. A down inside a span highlights and
 * selects it; moving off the span or reaching the long-press timeout cancels the press; a release
 * within touch slop calls the span's onClick. Only Spannable text passed to setText enables this
 * path. The view's own click listener is installed on the superclass during touch handling and
 * withheld for a gesture that clicked a span, so one tap fires only one handler.
 */
package com.tencent.qqlive.comment.view.component;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.tencent.qqlive.comment.helper.HighlightSpan;
import com.tencent.qqlive.comment.support.CommentRegistry;

/**
 * 长按、点击文字变色组件
 */
public abstract class AbstractFeedTextView extends AppCompatTextView {
    /**
     * touchSlop needs CommentRegistry to supply the application context when this class is first
     * loaded.
     */
    private static final long longPressTimeout = ViewConfiguration.getLongPressTimeout();
    private static final float touchSlop = ViewConfiguration.get(CommentRegistry.getAppContext())
            .getScaledTouchSlop();

    private Handler handler;
    private Runnable longPressRunnable;
    /**
     * Span under the current press; null when there is none, which every cancel path restores.
     */
    private HighlightSpan pressedSpan;
    private Spannable text;
    private OnClickListener clickListener;
    private float downX;
    private float downY;

    public AbstractFeedTextView(Context context) {
        super(context);
        initHandlers(context);
    }

    public AbstractFeedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHandlers(context);
    }

    public AbstractFeedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHandlers(context);
    }

    private void initHandlers(Context context) {
        handler = new Handler(Looper.getMainLooper());
        longPressRunnable = new LongPressRunnable();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Spans and selection must act on the buffer being drawn, which getText() returns and
        // which may differ from the object passed in.
        super.setText(text, type);
        if (text instanceof Spannable) {
            CharSequence shown = getText();
            this.text = shown instanceof Spannable ? (Spannable) shown : (Spannable) text;
        } else {
            this.text = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        return text == null ? handleTouchWithoutSpans(event, action) :
                handleTouchWithSpans(event, action);
    }

    private boolean handleTouchWithoutSpans(MotionEvent event, int action) {
        // Reinstalled on each event because the span path may have left the superclass without a
        // listener.
        super.setOnClickListener(clickListener);
        if (action == MotionEvent.ACTION_DOWN) {
            onTapCancelled();
        }
        return super.onTouchEvent(event);
    }

    private boolean handleTouchWithSpans(MotionEvent event, int action) {
        if (action == MotionEvent.ACTION_DOWN) {
            onSpanTouchDown(event);
        } else if (action == MotionEvent.ACTION_MOVE) {
            onSpanTouchMove(event);
        } else {
            boolean clicked = onSpanTouchUp(event);
            // After a span click the superclass gets no listener, so the same tap is not also a
            // view click.
            super.setOnClickListener(clicked ? null : clickListener);
        }
        invalidate();
        return super.onTouchEvent(event);
    }

    private void onSpanTouchDown(MotionEvent event) {
        HighlightSpan span = findSpanAt(event);
        if (span == null) {
            onTapCancelled();
        } else {
            span.setHighlighted(true);
            int spanStart = text.getSpanStart(span);
            int spanEnd = text.getSpanEnd(span);
            Selection.setSelection(text, spanStart, spanEnd);
            clearBackground();
            pressedSpan = span;
            downX = event.getX();
            downY = event.getY();
            // Removing first keeps at most one long-press runnable pending.
            handler.removeCallbacks(longPressRunnable);
            handler.postDelayed(longPressRunnable, longPressTimeout);
        }
    }

    private void onSpanTouchMove(MotionEvent event) {
        HighlightSpan span = findSpanAt(event);
        // Moving within the pressed span keeps the press; moving onto any other span, or onto no
        // span, cancels it.
        if (pressedSpan != null && span != pressedSpan) {
            pressedSpan.setHighlighted(false);
            pressedSpan = null;
            Selection.removeSelection(text);
            clearBackground();
            handler.removeCallbacks(longPressRunnable);
        }
    }

    private boolean onSpanTouchUp(MotionEvent event) {
        boolean clicked = false;
        if (pressedSpan != null) {
            pressedSpan.setHighlighted(false);
            if (isWithinTouchSlop(downX, downY, event)) {
                pressedSpan.onClick(this);
                clicked = true;
            }
            pressedSpan = null;
            Selection.removeSelection(text);
            clearBackground();
            handler.removeCallbacks(longPressRunnable);
        }
        return clicked;
    }

    /**
     * Strict on both axes. With a slop of 24 and a down at (100, 50), an up at (120, 60) clicks,
     * but an up at (124, 50) does not.
     */
    private boolean isWithinTouchSlop(float downX, float downY, MotionEvent event) {
        return Math.abs(downX - event.getX()) < touchSlop &&
                Math.abs(downY - event.getY()) < touchSlop;
    }

    private class LongPressRunnable implements Runnable {

        @Override
        public void run() {
            if (pressedSpan != null) {
                pressedSpan.setHighlighted(false);
                Selection.removeSelection(text);
                onTapCancelled();
                // Cleared so the following up reports no click.
                pressedSpan = null;
            }
        }
    }

    @Nullable
    protected HighlightSpan findSpanAt(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // Converts to layout coordinates: a touch at x 150 with 20 of total left padding and no
        // scroll becomes x 130.
        x -= getTotalPaddingLeft();
        y -= getTotalPaddingTop();

        x += getScrollX();
        y += getScrollY();

        Layout layout = getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] spans = text.getSpans(off, off, ClickableSpan.class);
        // Only the first ClickableSpan covering the offset is considered, and it counts only if it
        // is a HighlightSpan.
        ClickableSpan span = spans != null && spans.length != 0 ? spans[0] : null;
        return (span instanceof HighlightSpan) ? (HighlightSpan) span : null;
    }

    private void clearBackground() {
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Called on a down outside any span and when the long-press timeout ends a span press.
     */
    protected abstract void onTapCancelled();

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // Only stores the listener; the superclass receives it on the next touch event, so a
        // performClick before any touch does not reach it.
        this.clickListener = l;
    }
}
