/*
 * Draws a horizontal strip of video thumbnails, one tile per BitmapInfo that is (end - start)
 * times bitmapWidth wide, clipped to a rounded band, plus an optional play line. drawTiles creates
 * tiles lazily as they come into view, asks the BitmapUrlProvider for a URL by timestamp and
 * starts an ImageLoader request. Results arrive through imageLoadListener in onBitmapLoaded, which
 * stores a scaled bitmap and posts a redraw, or flags the tile for reload. setBitmapInfos,
 * onBitmapLoaded and drawTiles synchronize on the view, so the tile array is not swapped or filled
 * mid-draw.
 */
package com.tencent.moka.view.timeline;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.moka.AppAttrs;
import com.tencent.moka.R;
import com.tencent.moka.data.BitmapInfo;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.utils.MokaLog;
import com.tencent.qqlive.imagelib.cache.ImageLoader;
import com.tencent.qqlive.imagelib.cache.ImageResult;
import com.tencent.qqlive.imagelib.cache.LoadListener;

import java.util.Arrays;

/**
 * 视频时间轴View，用于显示视频的截图
 */
public class VideoTimelineView extends View {
    private static final String TAG = "VideoTimelineView";
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BitmapInfo[] bitmapInfos;
    /**
     * Parallel to bitmapInfos: entry i holds load state and draw rectangles for info i, and stays
     * null until that tile is first reached in drawTiles.
     */
    private BitmapTile[] tiles;

    protected int bitmapHeight;
    private int bitmapWidth;
    protected int verticalPadding;
    private int playLineWidth;
    private int playLineColor;
    protected final float[] cornerRadii = new float[8];
    protected final Path clipPath = new Path();
    /**
     * Shared scratch rectangle: clipToRoundRect leaves the bitmap band in it, and drawTiles reads
     * its top.
     */
    protected final RectF bounds = new RectF();
    private BitmapUrlProvider bitmapProvider;

    /**
     * Summed tile width from computeTotalWidth; it sets the right edge of the rounded clip.
     */
    protected float totalWidth;
    private float offsetX;
    private float roundCornerRadius = 8; // 圆角弧度
    private float playLineOffsetX = -1; // 播放线位置偏移量

    /**
     * Time of the last throttled redraw in setPlayLineOffset, on the elapsedRealtime clock.
     */
    private long lastInvalidateTime;
    /**
     * A success is matched to tiles by result.key, which must equal the requested URL. Cancel and
     * failure pass a null bitmap, which marks matching tiles for reload.
     */
    private ImageLoadListener imageLoadListener = new ImageLoadListener() {

        @Override
        public void onSuccess(ImageResult result) {
            onBitmapLoaded(result.key, result.bitmap);
        }

        @Override
        public void onCancel(String url) {
            MokaLog.logFormat(TAG, "requestCancelled(url=%s)", url);
            onBitmapLoaded(url, null);
        }

        @Override
        public void onFailure(String url) {
            MokaLog.logFormat(TAG, "requestFailed(url=%s)", url);
            onBitmapLoaded(url, null);
        }
    };

    public VideoTimelineView(Context context) {
        super(context);
        initAttributes(null);
    }

    public VideoTimelineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public VideoTimelineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    /**
     * 读取自定义参数并初始化
     * @param attrs XML参数
     */
    private void initAttributes(AttributeSet attrs) {
        // Forces software rendering for this view, so its clipPath, clipRect and CLEAR drawing run
        // on a software canvas.
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // 默认播放线宽度
        playLineWidth = AppUIUtils.dpToPx(4);
        // 默认播放线颜色
        playLineColor = this.getResources().getColor(R.color.c5);
        // 默认圆角
        roundCornerRadius = AppUIUtils.dpToPx(4);
        // Any attribute missing from XML keeps its default. Every constructor path passes through
        // here, so the field initialiser of 8 for the radius is always replaced.
        if (attrs != null) {
            TypedArray a = this.getContext().obtainStyledAttributes(attrs, AppAttrs.styleable.VideoTimelineView);
            // 索引：3 播放线宽度，2 播放线颜色，0 圆角
            playLineWidth = a.getInt(3, playLineWidth);
            playLineColor = a.getColor(2, playLineColor);
            roundCornerRadius = a.getInt(0, (int) roundCornerRadius);
            a.recycle();
        }
    }

    /**
     * All tiles are discarded, so earlier URLs and bitmaps are dropped and loaded again lazily; a
     * late result only lands if a new tile has the same URL. totalWidth uses the current
     * bitmapWidth, so set the size first.
     */
    public synchronized void setBitmapInfos(BitmapInfo[] bitmapInfos) {
        if (bitmapInfos != null) {
            this.bitmapInfos = bitmapInfos;
            this.tiles = new BitmapTile[bitmapInfos.length];
            this.totalWidth = computeTotalWidth();
            if (shouldRelayout()) {
                this.requestLayout();
            } else {
                invalidate();
            }
        }
    }

    /**
     * 计算总的图片宽度
     * @return 总的图片宽度
     */
    protected float computeTotalWidth() {
        // Example: infos spanning 0-1 and 0-0.5 with bitmapWidth 60 give 60 + 30 = 90 px.
        float result = 0F;
        for (int i = 0; i < bitmapInfos.length; i++) {
            BitmapInfo info = bitmapInfos[i];
            result += (info.getEnd() - info.getStart()) * (float)bitmapWidth;
        }
        return result;
    }

    /**
     * 判断设置新的bitmapInfos时是否重新布局，不重新布局时只重绘
     * @return 设置新的bitmapInfos时，是否需要重新布局
     */
    protected boolean shouldRelayout() {
        return true;
    }

    public void setBitmapSize(int bitmapWidth, int bitmapHeight) {
        // Only remeasures; totalWidth is recomputed only in setBitmapInfos.
        if (this.bitmapHeight != bitmapHeight || this.bitmapWidth != bitmapWidth) {
            this.bitmapWidth = bitmapWidth;
            this.bitmapHeight = bitmapHeight;
            requestLayout();
        }
    }

    public void setBitmapVerticalPadding(int verticalPadding) {
        if (this.verticalPadding != verticalPadding) {
            this.verticalPadding = verticalPadding;
            requestLayout();
        }
    }

    public void setIBitmapProvider(BitmapUrlProvider provider) {
        if (provider != null) {
            bitmapProvider = provider;
        }
    }

    public void setOffsetX(float offsetX) {
        if (this.offsetX != offsetX) {
            this.offsetX = offsetX;
            invalidate();
        }
    }

    /**
     * 设置播放线偏移的Viewd的X轴的距离，只有当offset < 0或者距离上次重绘时间大于一帧耗时时，才会触发重绘
     * @param offset 距离View左侧的距离
     * @param force 是否触发重绘
     */
    protected void setPlayLineOffset(float offset, boolean force) {
        // The value is stored even when the redraw is skipped, so the next frame shows the latest
        // position. Example: forced calls at 0, 10 and 20 ms redraw at 0 and 20, and the 10 ms
        // value is only stored.
        boolean needsInvalidate = (this.playLineOffsetX != offset);
        if (needsInvalidate) {
            this.playLineOffsetX = offset;
            if (force) {
                long currentTimeMillis = SystemClock.elapsedRealtime();
                if (currentTimeMillis - lastInvalidateTime >= 16L || offset < 0) {
                    lastInvalidateTime = currentTimeMillis;
                    postInvalidate();
                }
            }
        }
    }

    /**
     * 获取播放线偏移的View的X轴的距离
     * @return 距离View的距离，不处于播放状态时返回 -1
     */
    public float getPlayLineOffsetX() {
        return playLineOffsetX;
    }

    /**
     * 设置播放位置百分比
     * @param percent 播放位置百分比，有效值为0~1，小于0或者大于1时不显示播放位置
     */
    public void setPlayLinePercent(float percent) {
        if (percent >= 0 && percent <= 1) {
            // 需要显示播放位置
            setPlayLineOffset(getWidth() * percent, true);
        } else {
            // 小于0或者大于1，不显示播放位置
            setPlayLineOffset(-1, true);
        }
    }

    /**
     * 获取圆角弧度
     * @return View的圆角
     */
    protected float getRoundCornerRadii() {
        return roundCornerRadius;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The pixel offset was based on the previous width, so the line is cleared; force false
        // keeps measuring from posting a redraw.
        setPlayLineOffset(-1, false); // 重置播放线，不触发重绘
        float measuredWidth = getMeasuredWidth();
        // When infos are set, the width is the summed tile width whatever the parent spec allows;
        // the height comes from the super measure.
        if (bitmapInfos != null) {
            measuredWidth = 0F;
            for (int i = bitmapInfos.length - 1; i >= 0; i--) {
                BitmapInfo info = bitmapInfos[i];
                measuredWidth += (info.getEnd() - info.getStart()) * bitmapWidth;
            }
        }
        setMeasuredDimension((int) measuredWidth, getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This must run before drawTiles, because it sets bounds, whose top every tile uses.
        int count = clipToRoundRect(canvas);
        synchronized (this) {
            drawTiles(canvas);
        }
        // The line sits at offsetX + playLineOffsetX and spans the same vertical band as the
        // bitmaps.
        if (playLineWidth > 0 && playLineOffsetX >= 0) {
            paint.setColor(playLineColor);
            float playLineStart = offsetX + playLineOffsetX;
            float playLineEnd = playLineStart + playLineWidth;
            canvas.drawRect(playLineStart, verticalPadding, playLineEnd, verticalPadding + bitmapHeight, paint);
        }
        canvas.restoreToCount(count);
    }

    /**
     * 清理整个画布，如果设置为true，则每次将会整个绘制整个画布
     * @return 是否需要清理整个画布
     */
    protected boolean shouldClearCanvas() {
        return false;
    }

    /**
     * Updates every matching tile that has no bitmap, since several timestamps may map to one URL,
     * and shares a single scaled copy among them. A null bitmap flags those tiles, so drawTiles
     * requests them again when they are next drawn.
     */
    private synchronized void onBitmapLoaded(String url, Bitmap bitmap) {
        MokaLog.logFormat(TAG, "onBitmapLoad(url=%s, bitmap=%s)", url, bitmap == null ? null : "[object]");
        Bitmap finalBitmap = null;
        boolean needsReInvalidate = false;
        for (int j = 0, n = tiles.length; j < n; j++) {
            BitmapTile tile = tiles[j];
            if (tile != null && tile.bitmap == null && TextUtils.equals(tile.url, url)) {
                if (bitmap == null) {
                    tile.needsReload = true;
                } else {
                    if (finalBitmap == null) {
                        // Scaled to bitmapWidth x bitmapHeight, the exact size of each tile's
                        // destRect.
                        finalBitmap = Bitmap.createScaledBitmap(bitmap, bitmapWidth, bitmapHeight, false);
                    }
                    tile.bitmap = finalBitmap;
                    tile.needsReload = false;
                    needsReInvalidate = true;
                }
            }
        }
        if (needsReInvalidate) {
            // postInvalidate works from whichever thread the loader calls back on.
            postInvalidate();
        }
    }

    private synchronized void drawTiles(Canvas canvas) {
        if (shouldClearCanvas()) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
        // Without infos or a provider nothing is drawn, not even the black placeholders.
        if (bitmapInfos != null && bitmapInfos.length > 0 && bitmapProvider != null) {
            // 第一张已加载的图片，用于填充尚未加载的位置
            Bitmap lastBitmap = null;

            float bottom = bounds.top + bitmapHeight;
            float left = offsetX;

            int totalWidth = getWidth();
            for (int i = 0; i < bitmapInfos.length; i++) {
                // Tiles are laid out left to right from offsetX; once left passes the view width,
                // no later tile can be visible.
                if (left > totalWidth) {
                    // 已经超出了View的边界
                    break;
                }
                BitmapInfo info = bitmapInfos[i];
                float singleWidth = (info.getEnd() - info.getStart()) * bitmapWidth;
                if (singleWidth <= 0) {
                    continue;
                }
                // gap shifts a full bitmapWidth image left, so only its part from start to end
                // falls inside the clip. Example: bitmapWidth 100, start 0.25, end 1: singleWidth
                // 75, destRect from left - 25 to left + 75, clipRect from left to left + 75,
                // showing the right three quarters.
                float gap = 0F;
                if (info.getStart() > 0) {
                    gap = bitmapWidth * info.getStart();
                }

                float srcPaintLeft = left - gap;
                float srcPaintRight = srcPaintLeft + bitmapWidth;
                float dstPaintLeft = left;
                float dstPaintRight = left + singleWidth;
                // left advances before the off-screen check, so skipped tiles still take up their
                // space.
                left += singleWidth;
                if (dstPaintRight < 0) {
                    // 画布左边看不到任何东西
                    continue;
                }

                BitmapTile tile = tiles[i];
                // The rectangles are created when the tile is first reached and updated on every
                // draw, so they follow offsetX.
                if (tile == null) {
                    long timestamp = info.getTimestamp();
                    tile = new BitmapTile();
                    tile.timestamp = timestamp;
                    tile.clipRect = new RectF();
                    tile.destRect = new RectF();
                    tiles[i] = tile;
                }
                tile.clipRect.set(dstPaintLeft, bounds.top, dstPaintRight, bottom);
                tile.destRect.set(srcPaintLeft, bounds.top, srcPaintRight, bottom);

                // A null or empty URL leaves tile.url unset, so the provider is asked again on the
                // next draw. A flagged tile is cleared before its retry, so one draw issues one
                // new request.
                if (tile.url == null) {
                    String url = bitmapProvider.getBitmapUrl(tile.timestamp);
                    if (!TextUtils.isEmpty(url)) {
                        tile.url = url;
                        MokaLog.logFormat(TAG, "onDraw.getImageCache(url=%s)", url);
                        ImageLoader.getInstance().loadBitmap(url, imageLoadListener);
                    }
                } else if (tile.needsReload) {
                    tile.needsReload = false;
                    MokaLog.logFormat(TAG, "onDraw.getImageCache.re(url=%s)", tile.url);
                    ImageLoader.getInstance().loadBitmap(tile.url, imageLoadListener);
                }

                Bitmap bitmap;
                // Unloaded tiles borrow the first bitmap loaded earlier in this pass; tiles before
                // any loaded one get a black rectangle.
                if (tile.bitmap != null) {
                    bitmap = tile.bitmap;
                    if (lastBitmap == null) {
                        lastBitmap = bitmap;
                    }
                } else {
                    bitmap = lastBitmap;
                }

                if (bitmap != null) {
                    // Each tile gets its own save, so its clip does not narrow the clip for the
                    // next tile.
                    final int count = canvas.save();
                    canvas.clipRect(tile.clipRect);
                    canvas.drawBitmap(bitmap, null, tile.destRect, paint);
                    canvas.restoreToCount(count);
                } else {
                    paint.setColor(Color.BLACK);
                    canvas.drawRect(dstPaintLeft, 0, dstPaintRight, bottom, paint);
                }
            }
        }
    }

    // 将需要绘制的区域裁剪成圆角
    protected int clipToRoundRect(Canvas canvas) {
        // All four corners use the same radius, and bounds run from offsetX across totalWidth over
        // the bitmap band. The caller must pass the returned count to restoreToCount.
        Arrays.fill(cornerRadii, 0F);
        cornerRadii[0] = cornerRadii[1] = roundCornerRadius;
        cornerRadii[6] = cornerRadii[7] = roundCornerRadius;
        cornerRadii[2] = cornerRadii[3] = roundCornerRadius;
        cornerRadii[4] = cornerRadii[5] = roundCornerRadius;
        bounds.set(offsetX, verticalPadding, offsetX + totalWidth, verticalPadding + bitmapHeight);
        clipPath.reset();
        clipPath.addRoundRect(bounds, cornerRadii, Path.Direction.CW);
        final int count = canvas.save();
        canvas.clipPath(clipPath);
        return count;
    }

    /**
     * url stays null until the provider returns a non-empty one, bitmap stays null until a load
     * succeeds, and needsReload is set after a cancel or failure.
     */
    protected static class BitmapTile {
        String url;
        Bitmap bitmap;
        RectF clipRect;
        RectF destRect;
        long timestamp;
        boolean needsReload;
    }

    /**
     * Maps a thumbnail timestamp to an image URL; a null or empty result defers the tile to a
     * later draw.
     */
    public interface BitmapUrlProvider {
        String getBitmapUrl(long timestamp);
    }

    /**
     * Empty bodies for LoadListener's three callbacks; the imageLoadListener field overrides all
     * three.
     */
    protected static class ImageLoadListener implements LoadListener {
        @Override
        public void onSuccess(ImageResult imageResult) {
        }

        @Override
        public void onCancel(String s) {

        }

        @Override
        public void onFailure(String s) {

        }
    }
}
