/*
 * One piece of a segmented thumbnail strip. It draws the base tiles and play line, then overlays a
 * left drawable over the whole piece, and over the right maskPercent of its width a right drawable
 * plus a solid mask colour. The style constant decides which corners are rounded and on which
 * sides the overlay drawables are stretched past the edge, so adjacent HEAD, MIDDLE and TRAILER
 * pieces read as one bar. MaskedVideoTimelineView sets style, colours, drawables and percent
 * before handing over the bitmaps.
 */
package com.tencent.moka.view.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.tencent.moka.R;
import com.tencent.moka.utils.AppUIUtils;

import java.util.Arrays;

/***
 * 带蒙层的视频时间轴分段View
 *
 * <p>几个关键词汇:
 * <p> mask-percent: 右侧蒙层部分占组件总长的百分比
 *
 * <p>背景Drawable按样式向外拉伸:
 * <p>HEAD：右侧拉伸
 * <p>MIDDLE：左右两侧拉伸
 * <p>TRAILER：左侧拉伸
 */
public class SegmentTimelineView extends VideoTimelineView {
    /**
     * Pixels each drawable is pushed past a joining edge; resolved once for the class.
     */
    private static final int stretchOffset = AppUIUtils.getDimensionPixelSizeRes(R.dimen.d04);
    private Drawable leftDrawable;
    private Drawable rightDrawable;

    private int maskColor;
    private float maskPercent;

    public static final int STYLE_SINGLE = 0;
    public static final int STYLE_HEAD = 1;
    public static final int STYLE_MIDDLE = 2;
    public static final int STYLE_TRAILER = 3;
    private int style;

    private Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF clipBounds = new RectF();

    public SegmentTimelineView(Context context) {
        super(context);
    }

    public void setStyle(int style) {
        this.style = style;
    }

    /**
     * 设置滤镜颜色
     *
     * @param maskColor color值
     */
    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
    }

    /**
     * Both ids are resolved immediately, so they must be valid resource ids when this is called.
     */
    public void setMaskDrawables(int leftDrawableRes, int rightDrawableRes) {
        this.leftDrawable = getResources().getDrawable(leftDrawableRes);
        this.rightDrawable = getResources().getDrawable(rightDrawableRes);
    }

    /**
     * 设置mask-percent
     *
     * @param maskPercent 取值区间 0~1，超出区间：取边界
     */
    public void setMaskPercent(float maskPercent) {
        // 修正percent在不合法时的值
        if (maskPercent < 0) {
            maskPercent = 0;
        } else if (maskPercent > 1) {
            maskPercent = 1;
        }
        // postInvalidate allows calls from any thread; an unchanged value skips the redraw.
        if (this.maskPercent != maskPercent) {
            this.maskPercent = maskPercent;
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The base draw runs inside this class's clipToRoundRect clip and restores it before the
        // overlays below.
        super.onDraw(canvas);

        bounds.left = 0;
        bounds.top = 0;
        bounds.bottom = getHeight(); // 真实的高度
        bounds.right = getWidth(); // 真实的宽度

        // The left drawable spans the whole view; the right strip drawn below paints over its
        // right part.
        if (leftDrawable != null) {
            drawMask(leftDrawable, canvas);
        }

        // 只在mask-percent>0 时才裁剪
        if (maskPercent > 0) {
            // cornerRadii still holds this style's corners from clipToRoundRect, but the rectangle
            // here is the full view height rather than the bitmap band.
            clipPath.reset();
            clipPath.addRoundRect(bounds, cornerRadii, Path.Direction.CW);
            int saveCount = canvas.save();
            canvas.clipPath(clipPath);
            // 右侧裁剪
            float maskProportionWidth = getWidth() * maskPercent;
            // Example: width 200 and maskPercent 0.25 leave the strip from x = 150 to 200.
            bounds.left = bounds.right - maskProportionWidth;
            // 将画布在水平方向上裁剪掉一段（只展示右侧剪切区域）
            canvas.clipRect(bounds);
            // 裁剪并绘制右侧
            if (rightDrawable != null) {
                drawMask(rightDrawable, canvas);
            }

            // 绘制右侧蒙层Mask
            maskPaint.setStyle(Paint.Style.FILL);
            maskPaint.setColor(maskColor);
            canvas.drawRect(bounds, maskPaint);
            canvas.restoreToCount(saveCount);
        }
    }

    /**
     * @param canvas 画布
     */
    @Override
    protected int clipToRoundRect(Canvas canvas) {
        // cornerRadii holds x/y radius pairs for top-left, top-right, bottom-right and
        // bottom-left. HEAD rounds only the left corners, TRAILER only the right, MIDDLE none and
        // SINGLE all four.
        Arrays.fill(cornerRadii, 0F);
        // 根据需要展示的View的样式模式来决定是否显示边的圆角
        float roundCornerRadii = getRoundCornerRadii();
        switch (style) {
            case STYLE_SINGLE: {
                cornerRadii[1] = cornerRadii[0] = roundCornerRadii;
                cornerRadii[7] = cornerRadii[6] = roundCornerRadii;
                cornerRadii[3] = cornerRadii[2] = roundCornerRadii;
                cornerRadii[5] = cornerRadii[4] = roundCornerRadii;
                break;
            }
            case STYLE_HEAD:
                cornerRadii[1] = cornerRadii[0] = roundCornerRadii;
                cornerRadii[7] = cornerRadii[6] = roundCornerRadii;
                break;
            case STYLE_MIDDLE:
                break;
            case STYLE_TRAILER:
                cornerRadii[3] = cornerRadii[2] = roundCornerRadii;
                cornerRadii[5] = cornerRadii[4] = roundCornerRadii;
                break;
            default:
                break;
        }

        // Unlike the base version, the clip starts at x = 0 and ignores offsetX. The returned save
        // count is restored by the base onDraw.
        bounds.set(0, verticalPadding, totalWidth, verticalPadding + bitmapHeight);
        clipPath.reset();
        clipPath.addRoundRect(bounds, cornerRadii, Path.Direction.CW);
        int count = canvas.save();
        canvas.clipPath(clipPath);
        return count;
    }

    /**
     * The drawable is stretched past each joining edge and then clipped to the view, so its end on
     * that side falls out of sight and the overlay looks continuous across neighbouring segments.
     * An unknown style keeps the unstretched bounds.
     */
    private void drawMask(Drawable drawable, Canvas canvas) {
        // 重新设置Drawable的显示范围
        drawable.setBounds(0, 0, getWidth(), getHeight());

        clipBounds.left = 0;
        clipBounds.top = 0;
        clipBounds.bottom = getHeight(); // 真实的高度
        clipBounds.right = getWidth(); // 真实的宽度

        // 根据不同的类型决定Bounds的具体值
        switch (style) {
            case STYLE_SINGLE:
                drawable.setBounds(0, 0, getWidth(), getHeight());
                break;
            case STYLE_HEAD:
                // 右边向外拉伸
                drawable.setBounds(0, 0, getWidth() + stretchOffset, getHeight());
                break;
            case STYLE_MIDDLE:
                // 左右两边向外拉伸
                drawable.setBounds(-stretchOffset, 0, getWidth() + stretchOffset, getHeight());
                break;
            case STYLE_TRAILER:
                // 左边向外拉伸
                drawable.setBounds(-stretchOffset, 0, getWidth(), getHeight());
                break;
            default:
                break;
        }

        canvas.clipRect(clipBounds);
        drawable.draw(canvas);
    }
}
