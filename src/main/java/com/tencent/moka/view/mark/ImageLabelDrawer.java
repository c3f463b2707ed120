/*
 * Draws one label image in a corner of the view and returns the rect it used. drawLabel picks a
 * source from markImageUrl: an empty value gives a solid bgColor square, all digits give a
 * resource drawable, and anything else gives a bitmap from ImageLoader's cache. Sizes come from
 * fixedSize, which callers set before drawing, and placeRect maps positions 0 to 3 to the four
 * corners. The three Rect fields are reused across calls, so a returned rect holds its values only
 * until the next draw.
 */
package com.tencent.moka.view.mark;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.tencent.moka.protocol.jce.MarkLabel;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.ColorUtils;
import com.tencent.moka.utils.StringUtils;
import com.tencent.qqlive.imagelib.cache.ImageLoader;
import com.tencent.qqlive.imagelib.cache.ImageResult;
import com.tencent.qqlive.imagelib.cache.LoadListenerAdapter;

public class ImageLabelDrawer {

    private static final Paint sharedPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private int fixedSize;
    protected View view;
    private Rect positionRect;
    private Rect cachedRect;
    private Rect scaledRect;
    /**
     * A cache miss in loadBitmap starts an async load. On success the view is invalidated, so the
     * next onDraw finds the bitmap in the cache.
     */
    private LoadListenerAdapter imageLoadListener = new LoadListenerAdapter() {
        @Override
        public void onSuccess(ImageResult result) {
            if (view != null) {
                view.postInvalidate();
            }
        }
    };

    public ImageLabelDrawer(View view2Inv) {
        view = view2Inv;
    }

    public void setFixedSize(int size) {
        fixedSize = size;
    }

    /**
     * Returns null when nothing was drawn: no url and no '#' color, a null drawable, or a bitmap
     * not yet cached.
     */
    public Rect drawLabel(Canvas canvas, MarkLabel label, int viewWidth, int viewHeight) throws Exception {
        Rect drawRect = null;
        if (TextUtils.isEmpty(label.markImageUrl)) {
            if (!TextUtils.isEmpty(label.bgColor) && label.bgColor.startsWith("#")) {
                // 在 canvas 上画纯色
                drawRect = drawColorBackground(canvas, label, viewWidth, viewHeight);
            }
        } else if (StringUtils.isNumeric(label.markImageUrl)) {
            drawRect = drawDrawable(canvas, label, viewWidth, viewHeight);
        } else {
            drawRect = drawBitmap(canvas, label, viewWidth, viewHeight);
        }
        return drawRect;
    }

    private Rect drawColorBackground(Canvas canvas, MarkLabel label, int viewWidth, int viewHeight) throws Exception {
        Rect drawRect;// 计算出位置
        drawRect = computePositionRect(viewWidth, viewHeight, label.position);
        // 绘制标签
        canvas.save();
            // Clipping to the computed rect limits drawColor to that square. If fixedSize is not
            // above zero the rect is empty and nothing is painted.
            canvas.clipRect(drawRect);
            canvas.drawColor(ColorUtils.parseColor(label.bgColor));
        canvas.restore();
        return drawRect;
    }

    private Rect drawDrawable(Canvas canvas, MarkLabel label, int viewWidth, int viewHeight) throws Exception {
        Rect drawRect = null;
        // On this path markImageUrl holds the resource id as decimal text.
        Drawable defaultDrawable = AppUtils.getResources().getDrawable(Integer.valueOf(label.markImageUrl));
        if (defaultDrawable != null) {
            defaultDrawable.setFilterBitmap(true);
            drawRect = computeDrawableRect(defaultDrawable, viewWidth, viewHeight, label.position);
            defaultDrawable.setBounds(drawRect);
            defaultDrawable.draw(canvas);
        }
        return drawRect;
    }

    private Rect drawBitmap(Canvas canvas, MarkLabel label, int viewWidth, int viewHeight) throws Exception {
        Rect drawRect = null;
        Bitmap bitmap = loadBitmap(label.markImageUrl);

        // 包含了 padding 在内的位置
        if (bitmap != null) {
            final Rect srcRect = getBitmapRect(bitmap);
            drawRect = computeBitmapRect(bitmap, viewWidth, viewHeight, label.position);
           canvas.drawBitmap(bitmap, srcRect, drawRect, sharedPaint);
        }
        return drawRect;
    }

    /**
     * Returns the cached bitmap or null. A null result also queues a load through
     * imageLoadListener, so a first draw may show nothing and a later one the image.
     */
    protected Bitmap loadBitmap(String url) {
        // 纯数字按资源 id 处理
        boolean digit = StringUtils.isNumeric(url);
        if (digit) {
            url = "res:///" + url;
        }
        ImageLoader imageLoader = ImageLoader.getInstance();
        Bitmap bitmap = imageLoader.getBitmap(url);
        if (bitmap == null) { // 未缓存时异步加载，加载成功后重绘
            imageLoader.loadBitmap(url, imageLoadListener);
        }
        return bitmap;
    }

    protected Rect getBitmapRect(Bitmap bitmap) {
        if (cachedRect == null)
            cachedRect = new Rect();
        cachedRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return cachedRect;
    }

    private Rect computeDrawableRect(Drawable drawable, int viewWidth, int viewHeight, int pos) throws Exception {
        return computeTargetRect(viewWidth, viewHeight, pos, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    private Rect computeBitmapRect(Bitmap bitmap, int viewWidth, int viewHeight, int pos) throws Exception {
        return computeTargetRect(viewWidth, viewHeight, pos, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Scales to the target height and keeps the aspect ratio with integer math. For example,
     * fixedSize 40 and a 120x60 image give 40 high and 120*40/60 = 80 wide, and at position 1 in a
     * 300-wide view that becomes (220, 0, 300, 40). A zero intrinsic height returns emptyRect
     * instead of dividing by zero.
     */
    private Rect computeTargetRect(int viewWidth, int viewHeight, int pos, int intrinsicWidth, int intrinsicHeight) throws Exception {
        Rect rect;
        if (scaledRect == null) {
            scaledRect = new Rect();
        }
        if (intrinsicHeight == 0) {
            rect = LabelDimens.emptyRect;
        } else {
            // 按原图宽高比缩放
            int targetHeight = pickSize(fixedSize, intrinsicHeight);
            int targetWidth = intrinsicWidth * targetHeight / intrinsicHeight;
            placeRect(scaledRect, viewWidth, viewHeight, targetWidth, targetHeight, pos);
            rect = scaledRect;
        }
        return rect;
    }

    /**
     * Serves the color square, which has no intrinsic size, so it gets a size only when fixedSize
     * is above zero.
     */
    private Rect computePositionRect(int viewWidth, int viewHeight, int pos) throws Exception {
        Rect rect;
        if (positionRect == null) {
            positionRect = new Rect();
        }
        if (fixedSize > 0) {
            placeRect(positionRect, viewWidth, viewHeight, fixedSize, fixedSize, pos);
            rect = positionRect;
        } else {
            rect = LabelDimens.emptyRect;
        }
        return rect;
    }

    /**
     * Anchors the rect to a corner: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right. Any
     * other position throws.
     */
    private void placeRect(Rect out, int viewWidth, int viewHeight, int targetWidth, int targetHeight, int pos) throws Exception {
        switch (pos) {
            case 0:
                out.set(0, 0, targetWidth, targetHeight);
                break;
            case 1:
                out.set(viewWidth - targetWidth, 0, viewWidth, targetHeight);
                break;
            case 2:
                out.set(0, viewHeight - targetHeight, targetWidth, viewHeight);
                break;
            case 3:
                out.set(viewWidth - targetWidth, viewHeight - targetHeight, viewWidth, viewHeight);
                break;
            default:
                throw new Exception("Un-support, style = " + "DrawBitmap" + ", position = " + pos);
        }
    }

    /**
     * A negative preferSize, such as the -2 from IconLabelDrawer, selects the default. Zero is
     * kept as a real size.
     */
    private int pickSize(int preferSize, int defaultSize) {
        return preferSize >= 0 ? preferSize : defaultSize;
    }
}
