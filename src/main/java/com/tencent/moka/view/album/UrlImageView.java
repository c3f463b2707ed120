package com.tencent.moka.view.album;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tencent.moka.base.MokaApplication;
import com.tencent.qqlive.imagelib.cache.ImageLoader;
import com.tencent.qqlive.imagelib.cache.ImageResult;
import com.tencent.qqlive.imagelib.cache.LoadListener;
import com.tencent.qqlive.imagelib.cache.WeakBitmapCache;

public class UrlImageView extends ImageView {

    /**
     * Holds the most recent network listener for as long as this view lives; file loads keep no
     * such reference.
     */
    private LoadListener loadCallback;

    private String url = "";
    /**
     * Becomes true only once a bitmap for the current url is set; a failure or an empty url leaves
     * it false, so the next loadUrl with the same url tries again.
     */
    private boolean loaded = false;
    private boolean dimOnPress = true;

    // 圆角大小
    private int radius;

    public UrlImageView(Context context) {
        super(context);
    }

    public UrlImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UrlImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void loadUrl(String tmpUrl, int resId) {
        if (tmpUrl == null) {
            tmpUrl = "";
        }
        // Skips work only when the same url already shows its bitmap; the placeholder is posted
        // before any load so old content doesn't linger, and an empty url just shows the
        // placeholder.
        if (!this.url.equals(tmpUrl) || !loaded) {
            this.loaded = false;
            this.url = tmpUrl;
            setDefault(resId);
            if (!TextUtils.isEmpty(tmpUrl)) {
                if (tmpUrl.startsWith("file://")) {
                    loadFromFile(tmpUrl, resId);
                } else {
                    loadFromNetwork(tmpUrl, resId);
                }
            }
        }
    }

    private void loadFromNetwork(String tmpUrl, final int resId) {
        loadCallback = new LoadListener() {
            @Override
            public void onSuccess(ImageResult imageResult) {
                applyLoadedImage(imageResult);
            }

            @Override
            public void onCancel(String key) {
            }

            @Override
            public void onFailure(String key) {
                onUrlFailed(key, resId);
            }
        };
        ImageLoader.getInstance().loadBitmap(tmpUrl, loadCallback);
    }

    private void loadFromFile(String tmpUrl, final int resId) {
        WeakBitmapCache.getInstance().loadBitmap(tmpUrl, new LoadListener() {

            public void onSuccess(ImageResult imageResult) {
                applyLoadedImage(imageResult);
            }

            public void onCancel(String key) {
            }

            public void onFailure(String key) {
                onUrlFailed(key, resId);
            }
        });
    }

    private void applyLoadedImage(final ImageResult imageResult) {
        // Checked twice: here to avoid posting a stale result, and again inside the runnable
        // because url may change before it runs.
        if (url.equals(imageResult.key)) {
            MokaApplication.post(new Runnable() {
                public void run() {
                    if (!url.equals(imageResult.key)) {
                        return;
                    }
                    setImageBitmap(imageResult.bitmap);
                    loaded = true;
                }
            });
        }
    }

    private void onUrlFailed(String key, int resId) {
        if (url.equals(key)) {
            setDefault(resId);
        }
    }

    private void setDefault(final int resId) {
        MokaApplication.post(new Runnable() {
            public void run() {
                // A resId of 0 or less keeps whatever drawable is already showing.
                if (resId > 0) {
                    setImageResource(resId);
                }
            }
        });
    }

    /**
     * 按过效果
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (this.dimOnPress && isPressed()) {
            setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        } else {
            clearColorFilter();
        }
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path path = new Path();
        int w = this.getWidth();
        int h = this.getHeight();
        // Clips to a rectangle of the view's current size with corners of radius; with radius 0
        // the clip is just the plain bounds.
        path.addRoundRect(new RectF(0, 0, w, h), radius, radius, Path.Direction.CW);
        canvas.clipPath(path);
        super.onDraw(canvas);
    }

    public static String buildFileUrl(String url, long vid) {
        return "file://" + vid + "@" + url;
    }
}
