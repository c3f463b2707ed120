/*
 * A View that draws a set of MarkLabel items over its area and reports taps inside one kind of
 * label. setLabelAttr files labels by position, dropping highlight labels and positions that
 * conflict with 4 or 7, then requests a redraw. onDraw paints position 8, clips to the padding,
 * paints the other positions in ascending order, and paints position 10 last. drawLabel lazily
 * creates one drawer per kind and routes each label first by position, then by type. The Rect
 * returned for type 6 becomes hitRect, which drives touch handling.
 */
package com.tencent.moka.view.mark;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.protocol.jce.MarkLabel;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.MokaLog;
import com.tencent.moka.view.common.LabelHelper;

import java.util.ArrayList;

public class MarkLabelView extends View {

    /**
     * Holds at most one label per position, so a later label with the same position replaces the
     * earlier one. SparseArray keeps its keys sorted, which sets the drawing order in
     * drawAllLabels.
     */
    private SparseArray<MarkLabel> labelsByPosition = new SparseArray<MarkLabel>();

    private GestureDetector gestureDetector;
    private BackgroundLabelDrawer backgroundDrawer;
    private ButtonMark bannerDrawer;
    private IconLabelDrawer iconDrawer;
    private TextLabelDrawer textDrawer;
    private TextSingleMark imageDrawer;
    private ViewMaskMark fallbackDrawer;
    private DoubleTextLabelDrawer doubleTextDrawer;
    private TextFullMark bitmapDrawer;
    private Typeface typeface;
    private int viewWidth;
    private int viewHeight;
    private ViewVoteMark rectDrawer;
    /**
     * Tap area set when a type 6 label is drawn and cleared by setLabelAttr. While it is null,
     * touches get the default View handling.
     */
    private Rect hitRect;
    private View.OnClickListener tagClickListener;
    /**
     * Set in onLayout, but drawers copy it only when they are first created, so each keeps the
     * value it saw then.
     */
    private boolean fitsFullWidth = false;
    private boolean showOutline = true;
    private int rightTopIconTargetHeight = IconLabelDrawer.smallIconSize;
    private int leftTopIconTargetHeight = IconLabelDrawer.largeIconSize;
    private int halfScreenWidth = 0;
    private ArrayList<MarkLabel> labels;
    private Paint paint = new Paint();
    public MarkLabelView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public MarkLabelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        // Half the smaller screen dimension, the width at which the view counts as full width.
        // With a 1080-pixel minimum this is 540, so a view 600 wide sets fitsFullWidth to true.
        halfScreenWidth = AppUIUtils.getMinScreenSize() / 2;
        paint.setStrokeWidth(1f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.RED);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // onDraw and every drawer take their sizes from these fields, so any draw before the first
        // layout pass works with zero sizes.
        viewWidth = right - left;
        viewHeight = bottom - top;
        updateFitsFullWidth();
    }

    private void updateFitsFullWidth() {
        fitsFullWidth = viewWidth >= halfScreenWidth;
    }

    /**
     * Synchronized with onDraw on the same object, so the map is not rebuilt in the middle of a
     * draw.
     */
    public synchronized void setLabelAttr(ArrayList<MarkLabel> labels) {
        // When AppUtils.isListEqual reports the lists equal, everything stays as it is and no
        // redraw is requested.
        if (AppUtils.isListEqual(this.labels, labels)) {
            return;
        } else {
            this.labels = labels;
        }
        labelsByPosition.clear();
        // Clearing hitRect turns tap handling off until a type 6 label is drawn again.
        hitRect = null;
        boolean hasBanner = false;
        boolean hasImage = false;
        boolean hasRedDot = false;
        if (!AppUtils.isEmpty(labels)) {
            for (MarkLabel label : labels) {
                byte pos = label.position;
                if (LabelHelper.isHighlightLabel(label))
                    continue;
                if (pos == 4)
                    hasImage = true;
                if (pos == 7)
                    hasBanner = true;
                if (label.type == 6)
                    hasRedDot = true;
                labelsByPosition.put(pos, label);
            }
        }
        // 存在位置 4 或位置 7 的标签时，去掉与之冲突的位置
        if (hasImage) {
            labelsByPosition.remove(2);
            labelsByPosition.remove(7);
            if (!hasRedDot) {
                labelsByPosition.remove(3);
            }
        } else if (hasBanner) {
            labelsByPosition.remove(2);
            labelsByPosition.remove(3);
        }
        postInvalidate();
    }

    public void setRightTopIconTargetHeight(int iconHeight) {
        this.rightTopIconTargetHeight = iconHeight;
    }

    public void setLeftTopIconTargetHeight(int iconHeight) {
        this.leftTopIconTargetHeight = iconHeight;
    }

    public void setOnTagClickListener(View.OnClickListener listener) {
        this.tagClickListener = listener;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    /**
     * With a hitRect, every event goes to the gesture detector so it can confirm single taps. The
     * view claims only events whose point lies inside hitRect, so an ACTION_DOWN outside returns
     * false and the rest of that gesture is not delivered here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // only vote tag need click event
        boolean result = false;
        if (hitRect == null) {
            result =  super.onTouchEvent(event);
        } else {
            GestureDetector detector = getGestureDetector();
            detector.onTouchEvent(event);
            int x = (int) event.getX();
            int y = (int) event.getY();
            result = hitRect.contains(x, y);
        }
        return result;
    }

    private GestureDetector getGestureDetector() {
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(MokaApplication.getInstance(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    boolean handled = false;
                    int x = (int) e.getX();
                    int y = (int) e.getY();
                    // hitRect is read at tap time, so the tap is checked against the current area.
                    // The tap is consumed even when no listener is set.
                    if (hitRect.contains(x, y)) {
                        if (tagClickListener != null) {
                            tagClickListener.onClick(MarkLabelView.this);
                        }
                        handled = true;
                    }
                    return handled;
                }
            });

        }
        return gestureDetector;
    }

    /**
     * Position 8 is drawn before the clip, so it also covers the padding area. The clip uses the
     * sizes stored in onLayout.
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // 这里按照层级绘制的，保证绘制背景和横幅时，不被其它标签遮挡
        drawPosition(canvas, 8);
        // 裁剪出padding值内部的可用区域
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), viewWidth - getPaddingRight(), viewHeight - getPaddingBottom());
        drawAllLabels(canvas);
        drawPosition(canvas, 10);
    }

    private void drawPosition(Canvas canvas, int position) {
        MarkLabel label = labelsByPosition.get(position);
        if (label != null)
            drawLabel(canvas, label);
    }

    /**
     * Skips 8 and 10 because onDraw draws those around this loop.
     */
    private void drawAllLabels(Canvas canvas) {
        int size = labelsByPosition.size();
        for (int i = 0; i < size; i++) {
            int key = labelsByPosition.keyAt(i);
            if (key == 8 || key == 10)
                continue;
            MarkLabel label = labelsByPosition.valueAt(i);
            drawLabel(canvas, label);
        }
    }

    /**
     * Each label draws between save and restore, so translations and clips made by one drawer do
     * not reach the next. Any Exception, such as a drawer rejecting its position, is logged and
     * that label is skipped; restore still runs in finally.
     */
    private void drawLabel(Canvas canvas, MarkLabel label) {
        if (label == null)
            return;
        canvas.save();
        try {
            // Positions 8 and 10 choose their drawer by position alone. Every other position
            // chooses by label.type, and types without a case draw nothing.
            switch (label.position) {
                case 8:
                    if (backgroundDrawer == null) {
                        backgroundDrawer = new BackgroundLabelDrawer();
                    }
                    backgroundDrawer.draw(canvas, label, viewWidth, viewHeight);
                    break;
                case 10:
                    if (doubleTextDrawer == null) {
                        doubleTextDrawer = new DoubleTextLabelDrawer(fitsFullWidth);
                    }
                    doubleTextDrawer.draw(canvas, label, viewWidth, viewHeight);
                    break;
                default:
                    switch (label.type) {
                        case 2:
                            if (iconDrawer == null) {
                                iconDrawer = new IconLabelDrawer(this);
                            }
                            iconDrawer.draw(canvas, label, viewWidth, viewHeight, leftTopIconTargetHeight, rightTopIconTargetHeight);
                            break;
                        case 3:
                            if (textDrawer == null) {
                                textDrawer = new TextLabelDrawer(this, fitsFullWidth);
                            }
                            textDrawer.draw(canvas, label, viewWidth, viewHeight);
                            break;
                        case 0:
                            if (imageDrawer == null) {
                                imageDrawer = new TextSingleMark(fitsFullWidth, showOutline, typeface);
                            }
                            imageDrawer.draw5(canvas, label, viewWidth, viewHeight);
                            break;
                        case 1:
                            if (bitmapDrawer == null) {
                                bitmapDrawer = new TextFullMark(fitsFullWidth);
                            }
                            bitmapDrawer.draw4(canvas, label, viewWidth, viewHeight);
                            break;
                        case 7:
                            if (bannerDrawer == null) {
                                bannerDrawer = new ButtonMark(this, fitsFullWidth);
                            }
                            bannerDrawer.draw(canvas, label, viewWidth, viewHeight);
                            break;
                        case 4:
                            if (fallbackDrawer == null) {
                                fallbackDrawer = new ViewMaskMark(this);
                            }
                            fallbackDrawer.draw(canvas, label, viewWidth);
                            break;
                        case 6:
                            if (rectDrawer == null) {
                                rectDrawer = new ViewVoteMark(fitsFullWidth);
                            }
                            hitRect = rectDrawer.drawVote(canvas, label, viewWidth, viewHeight);
                            break;
                        default:
                            break;
                    }
                    break;
            }
        } catch (Exception ex) {
            final String msg = ex.getMessage();
            MokaLog.warning("MarkLabelView", msg);
        } finally {
            canvas.restore();
        }
    }
}
