/*
 * Shows one rectangular cell of a larger bitmap, stretched to fill the whole view, with its
 * corners rounded off. setBitmap stores the bitmap and cell size and selects the top-left cell,
 * and selectCell moves the source window to another row and column. onSizeChanged sizes the
 * destination to the view and builds the corner mask. onDraw draws into an offscreen layer, paints
 * the cell, then erases everything outside a rounded rectangle before merging the layer back.
 */
package com.tencent.moka.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.moka.utils.AppUtils;

public class MappedImageView extends View {

    private Bitmap bitmap;
    private int cellWidth;
    private int cellHeight;
    private final Rect srcRect;
    private final Rect dstRect;
    private final Paint bitmapPaint;
    private Paint maskPaint;
    private int cornerRadius;
    /**
     * Stays null until the first onSizeChanged; until then onDraw draws the cell with square
     * corners.
     */
    private Path maskPath;

    /**
     * Inverse winding makes the path cover everything outside the rounded rectangle, so filling it
     * with the clearing paint erases just the four corners.
     */
    private void buildMaskPath(int width, int height) {
        maskPath = new Path();
        maskPath.addRoundRect(new RectF(0, 0, width, height),
                cornerRadius, cornerRadius, Path.Direction.CW);
        maskPath.setFillType(Path.FillType.INVERSE_WINDING);
    }

    private void initPaint() {
        // Draws this view in software; the mask paint below uses CLEAR mode, which turns every
        // pixel it covers fully transparent.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        maskPaint = new Paint();
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public MappedImageView(Context context) {
        super(context);
        bitmap = null;
        cellWidth = 0;
        cellHeight = 0;
        srcRect = new Rect();
        dstRect = new Rect();
        bitmapPaint = new Paint();
        cornerRadius = AppUtils.dpToPx(4.0F);
        initPaint();
    }

    public MappedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bitmap = null;
        cellWidth = 0;
        cellHeight = 0;
        srcRect = new Rect();
        dstRect = new Rect();
        bitmapPaint = new Paint();
        cornerRadius = AppUtils.dpToPx(4.0F);
        initPaint();
    }

    public MappedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        bitmap = null;
        cellWidth = 0;
        cellHeight = 0;
        srcRect = new Rect();
        dstRect = new Rect();
        bitmapPaint = new Paint();
        cornerRadius = AppUtils.dpToPx(4.0F);
        initPaint();
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        // The mask is rebuilt only once a size is known; before the first layout, onSizeChanged
        // picks up the new radius when it builds the path.
        if (maskPath != null) {
            buildMaskPath(getWidth(), getHeight());
        }
        invalidate();
    }

    public void setBitmap(Bitmap bitmap, int cellWidth, int cellHeight) {
        this.bitmap = bitmap;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        // Selects cell (0,0) and resets any earlier selectCell. Right and bottom are
        // exclusive, e.g. cellWidth 100 gives a source of 0..100, which is 100 pixels
        // wide.
        srcRect.set(0, 0, this.cellWidth, this.cellHeight);
        invalidate();
    }

    /**
     * srcRect is left as it was, but with the bitmap gone onDraw returns before drawing anything.
     */
    public void clearBitmap() {
        this.bitmap = null;
        this.cellHeight = 0;
        this.cellWidth = 0;
        invalidate();
    }

    /**
     * Call after setBitmap. Example: cells of 100x80 at row 1, col 2 give a source of (200, 80,
     * 300, 160).
     */
    public void selectCell(int row, int col) {
        srcRect.set(
                cellWidth * col,
                cellHeight * row,
                cellWidth * col + cellWidth,
                cellHeight * row + cellHeight);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // The destination always spans the whole view, so a 100x80 cell in a 200x160 view is
        // scaled by two on each axis.
        dstRect.set(0, 0, width, height);
        // The path is rebuilt only when a dimension really changed, since its rectangle depends on
        // nothing else but the radius.
        if (width != oldWidth || height != oldHeight) {
            buildMaskPath(width, height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Everything until restoreToCount lands in a fresh full-opacity layer, so the CLEAR path
        // erases only this view's own pixels, not what lies behind it.
        int mask = canvas.saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(), 255,
                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);
        super.onDraw(canvas);

        // Every early exit still restores to the saved count, keeping save and restore balanced; a
        // zero or negative cell size means no cell has been set.
        if (bitmap == null || cellWidth < 1 || cellHeight < 1) {
            canvas.restoreToCount(mask);
            return;
        }

        // Nothing is drawn when the selected cell reaches past the bitmap's edges.
        if (srcRect.bottom > bitmap.getHeight() || srcRect.right > bitmap.getWidth()) {
            canvas.restoreToCount(mask);
            return;
        }

        // The mask must be drawn after the bitmap, since it clears pixels that are already in the
        // layer.
        canvas.drawBitmap(bitmap, srcRect, dstRect, bitmapPaint);
        if (maskPath != null) {
            canvas.drawPath(maskPath, maskPaint);
        }
        canvas.restoreToCount(mask);
    }
}
