/*
 * Shows a remote image by URL with an optional placeholder, loading through the shared ImageLoader
 * and applying the result on the main thread. setImageUrl sets the placeholder and starts the
 * load. A success callback posts the result to a main-looper Handler, which applies the bitmap
 * only if its key still equals currentUrl. currentUrl is the shared guard: a newer call replaces
 * it, and a success, failure or cancel for the matching key clears it, so stale or repeated
 * results are dropped.
 */
package com.tencent.moka.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tencent.qqlive.imagelib.cache.ImageLoader;
import com.tencent.qqlive.imagelib.cache.ImageResult;
import com.tencent.qqlive.imagelib.cache.LoadListener;

public class TXSimpleImageView extends ImageView {
    public static final String TAG = TXSimpleImageView.class.getSimpleName();
    private Bitmap bitmap;
    private Handler handler;
    /**
     * Holds the URL whose result may still be shown; null means no result is awaited.
     */
    private String currentUrl;
    private LoadListener loadCallback;
    /**
     * Holds the options of the latest setImageUrl call. setImageWithBitmap reads the final scale
     * type from here when the image arrives.
     */
    private DisplayOptions options = null;

    public TXSimpleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHandler();
    }

    public TXSimpleImageView(Context context) {
        this(context, null, 0);
    }

    public TXSimpleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setImageUrl(String url, DisplayOptions options) {
        this.options = options;
        // Null options clear the image and start no load.
        if (null == this.options) {
            currentUrl = null;
            setImageBitmap(null);
            return;
        }
        boolean isUrlEmpty = TextUtils.isEmpty(url);
        // For an empty URL, no load starts. A positive placeholder id is shown; otherwise the view
        // is blanked with the final scale type.
        if (isUrlEmpty) {
            currentUrl = null;
            if (this.options.placeholderResId > 0) {
                if (this.options.fitXy) {
                    setScaleType(ScaleType.FIT_XY);
                } else {
                    setScaleType(this.options.defaultScaleType);
                }
                setImageResource(this.options.placeholderResId);
            } else {
                setScaleType(this.options.scaleType);
                setImageBitmap(null);
            }
            return;
        }
        // With a URL, a placeholder id of zero also passes this test and goes to setImageResource.
        if (this.options.placeholderResId >= 0) {
            if (this.options.fitXy) {
                setScaleType(ScaleType.FIT_XY);
            } else {
                setScaleType(this.options.defaultScaleType);
            }
            setImageResource(this.options.placeholderResId);
        }
        currentUrl = url;
        // Each call creates a new listener. Results from earlier calls can still arrive; the key
        // checks against currentUrl keep them off screen.
        loadCallback = new LoadListener() {
            @Override
            public void onSuccess(ImageResult result) {
                if (result != null && result.getBitmap() != null && !result.getBitmap().isRecycled()) {
                    // This runs on whatever thread the loader calls back on, so the result is
                    // handed to the main-looper handler before touching the view. A missing or
                    // recycled bitmap is not posted.
                    handler.obtainMessage(0, result).sendToTarget();
                }
            }

            @Override
            public void onFailure(String key) {
                // The guard is cleared only for the current URL, so a late failure from an older
                // request cannot cancel a newer one.
                if (key.equals(currentUrl)) {
                    currentUrl = null;
                }
            }

            @Override
            public void onCancel(String key) {
                if (key.equals(currentUrl)) {
                    currentUrl = null;
                }
            }
        };
        ImageLoader.getInstance().loadBitmap(currentUrl, loadCallback);
    }

    private void initHandler() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        ImageResult result = (ImageResult) msg.obj;
                        if (result != null) {
                            // The bitmap field keeps the last delivered bitmap even when its key
                            // is stale.
                            bitmap = result.bitmap;
                            // Because currentUrl is cleared after display, a second delivery for
                            // the same key is ignored.
                            if (result.getKey().equals(currentUrl)) {
                                setImageWithBitmap(bitmap);
                                currentUrl = null;
                            }
                        }
                        break;
                }
            }
        };
    }

    /**
     * True when the bitmap exists and has not been recycled.
     */
    protected final boolean isValidBitmap(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    private void setImageWithBitmap(Bitmap bitmap) {
        if (isValidBitmap(bitmap)) {
            // The final scale type replaces the placeholder's type only once a valid bitmap
            // arrives.
            if (options != null) {
                setScaleType(options.scaleType);
            }
            setImageBitmap(bitmap);
        } else {
            setImageBitmap(null);
        }
    }

    /**
     * scaleType applies to the loaded image. defaultScaleType applies to the placeholder unless
     * fitXy forces FIT_XY. placeholderResId names the placeholder resource.
     */
    public static class DisplayOptions {
        public ScaleType scaleType;
        public ScaleType defaultScaleType;
        public int placeholderResId;
        public boolean fitXy;
    }
}
