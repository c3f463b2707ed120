/*
 * Clips a host view's canvas to a rounded rectangle the size of the view and draws an optional
 * background inside it. The host either passes its attributes to the constructor, or uses the
 * no-arg constructor followed by setRadius and setBackground. It then calls drawRoundRect while
 * drawing. The clip is not undone here, so anything later drawn on the same canvas stays inside
 * the rounded shape until the host restores the canvas.
 */
package com.tencent.moka.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.moka.AppAttrs;

public class RoundRectLayoutHelper {

    // Radius for the rounded corners
    private int radius;

    /**
     * The path used for clipping.
     */
    private Path clipPath;

    /**
     * The rectangle bounds for the clipping path.
     */
    private RectF bounds;

    // View background drawable (if present)
    private Drawable background;

    /**
     * Leaves radius 0 and no background until the setters are called; with radius 0 the clip is a
     * plain rectangle.
     */
    public RoundRectLayoutHelper() {
        clipPath = new Path();
        bounds = new RectF();
    }

    public RoundRectLayoutHelper(Context context, AttributeSet attrs) {
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        clipPath = new Path();
        bounds = new RectF();

        radius = readRadius(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, AppAttrs.Styleable.ViewBackgroundHelper);
        // Only the first attribute of the styleable array is read, and the TypedArray is recycled
        // right after.
        background = ta.getDrawable(0);
        ta.recycle();
    }

    public int readRadius(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, AppAttrs.Styleable.RoundRectParent);
        // A missing attribute gives radius 0.
        int radius = ta.getDimensionPixelSize(0, 0);
        ta.recycle();
        return radius;
    }

    public void drawRoundRect(View view, Canvas canvas) {
        try {
            if (radius >= 0) {
                final int width = view.getWidth();
                final int height = view.getHeight();

                // A view with zero width or height is skipped. For example, a 200x100 view with
                // radius 16 is clipped to that box with 16-pixel corners.
                if (width > 0 && height > 0) {
                    bounds.set(0, 0, width, height);

                    clipPath.reset();
                    clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CCW);
                    clipPath.close();

                    canvas.clipPath(clipPath);

                    if (background != null) {
                        background.setBounds(0, 0, width, height);
                        background.draw(canvas);
                    }
                }
            }
        } catch (Throwable t) {
            MokaLog.logException("RoundRectLayoutHelper", t);
        }
    }

    /**
     * Set radius for rounded corners of the view.
     */
    public void setRadius(int radius) {
        this.radius = radius;
    }

    /**
     * Set the background drawable for the view.
     */
    public void setBackground(Drawable background) {
        this.background = background;
    }

}
