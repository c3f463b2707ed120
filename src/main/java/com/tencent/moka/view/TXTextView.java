/*
 * Shows text with one image, placed as a left, top, right or bottom compound drawable or as the
 * view background, and sizes that image from a height mode and an optional width. Images come from
 * a URL through the shared ImageLoader, with a resource drawable as placeholder. onSuccess wraps
 * the bitmap, plus any overlay resources, in a LayerDrawable and hands it to applyDrawable on the
 * main thread. applyDrawable sizes and attaches every drawable and reports through
 * DrawableCallback whether one is shown. setLabelAttr drives the same path from MarkLabel data and
 * loads a separate background image with its own listener. imageUrl, imageLoaded, displayMode and
 * heightMode hold the latest loadImage call's state and are read when results arrive.
 */
package com.tencent.moka.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.moka.AppAttrs;
import com.tencent.moka.base.MokaUncaughtHandler;
import com.tencent.moka.protocol.jce.MarkLabel;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.ColorUtils;
import com.tencent.moka.utils.MokaLog;
import com.tencent.moka.utils.StringUtils;
import com.tencent.qqlive.imagelib.cache.ImageLoader;
import com.tencent.qqlive.imagelib.cache.ImageResult;
import com.tencent.qqlive.imagelib.cache.LoadListener;
import com.tencent.qqlive.imagelib.cache.LoadListenerAdapter;
import com.tencent.qqlive.imagelib.view.TXImageShapeDrawable;
import com.tencent.qqlive.imagelib.view.TXImageView;
import com.tencent.qqlive.utils.AppContext;
import com.tencent.qqlive.utils.NotifyHub;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 显示文字（前后有可选图片）的控件。
 * 图片大小可以指定或者按照行高显示。
 */
public class TXTextView extends TextView implements LoadListener {

    private DrawableCallback callback = null;
    /**
     * Position code: 0 left, 1 top, 2 right, 3 bottom, 10 background. Other values clear the
     * compound drawables.
     */
    private int displayMode = 0;
    /**
     * resId through displayFlag hold XML attributes read by readAttributes and are used only by
     * its posted loadImage call. There, text is passed as an image URL, not as the shown text.
     */
    private int resId = 0;
    private String text = "";
    private int sizeDim = -1;
    /**
     * readAttributes passes this value to loadImage as the height mode; the default of -3 means
     * the image's intrinsic height.
     */
    private int layoutWidth = -3;
    /**
     * Height mode: a positive value is a pixel height, -2 (WRAP_CONTENT) is the line height, -3 is
     * the intrinsic height, and -1 (MATCH_PARENT) is the view height minus vertical padding. Any
     * other value gives zero.
     */
    private int heightMode = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int displayFlag = 0;
    /**
     * Set only after a successful result for imageUrl has been applied. loadImage skips reloading
     * the same URL while this is true.
     */
    private boolean imageLoaded = false;
    /**
     * Target image width; -1 derives the width from the height and the image's aspect ratio.
     */
    private int imageWidth = -1;
    /**
     * heightLimit and widthMode are caps applied through chooseSize; -1 means no cap.
     */
    private int heightLimit = -1;
    private int widthMode = -1;
    // 图片 shape 处理，默认无 shape
    private TXImageView.TXImageShape shape = TXImageView.TXImageShape.Default;
    protected String imageUrl = null;
    /**
     * A background label's image loads apart from imageUrl and displayMode, which the left or
     * right label's image holds, and only the latest background url is shown.
     */
    private String backgroundUrl = null;
    /**
     * The key check runs inside the posted task, so a background URL replaced while the task was
     * queued is still dropped.
     */
    private final LoadListener backgroundListener = new LoadListenerAdapter() {
        @Override
        public void onSuccess(final ImageResult result) {
            MokaUncaughtHandler.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (result.getKey().equals(backgroundUrl))
                        setBackgroundDrawable(createDrawable(result.bitmap));
                }
            });
        }
    };
    /**
     * drawable and drawablePosition keep the last applied drawable and its position so
     * setDrawableColor can retint and reapply it.
     */
    private Drawable drawable;
    private int drawablePosition;
    /**
     * The tint string is reapplied after each successful image load.
     */
    private String drawableColor = null;
    /**
     * 图片需要多张叠加时，底层图片是动态下载的，另外的资源图是静态的
     */
    private ArrayList<Integer> overlayResIds = new ArrayList<>();

    public TXTextView(Context context) {
        super(context);
    }

    public TXTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public TXTextView(Context context, AttributeSet attrs,
                      int defStyle) {
        this(context, attrs);
        readAttributes(context, attrs);
    }

    /**
     * An empty list clears whichever slot the current displayMode uses.
     */
    public void setLabelAttr(ArrayList<MarkLabel> labels) {
        if (AppUtils.isEmpty(labels)) {
            resetBackground();
            return;
        }
        MarkLabel backgroundLabel = null;
        MarkLabel leftLabel = null;
        MarkLabel rightLabel = null;
        // A later label of the same kind replaces an earlier one. Left and right labels must have
        // type 2; a background label may have any type.
        Iterator iterator = labels.iterator();
        do {
            if (!iterator.hasNext())
                break;
            MarkLabel label = (MarkLabel) iterator.next();
            switch (label.position) {
                case 6:
                    if (label.type == 2)
                        rightLabel = label;
                    break;
                case 5:
                    if (label.type == 2)
                        leftLabel = label;
                    break;
                case 9:
                    backgroundLabel = label;
                    break;
            }
        } while (true);

        // Only one side image is shown: a left label wins over a right one. It loads at the line
        // height with the current imageWidth.
        if (leftLabel != null || rightLabel != null || backgroundLabel != null) {
            if (leftLabel != null) {
                loadImage(leftLabel.markImageUrl, 0, 0, ViewGroup.LayoutParams.WRAP_CONTENT, imageWidth);
            } else if (rightLabel != null) {
                loadImage(rightLabel.markImageUrl, 0, 2, ViewGroup.LayoutParams.WRAP_CONTENT, imageWidth);
            } else {
                // With no side label, imageUrl is forgotten so a late result for it is ignored,
                // and the side image is cleared.
                imageUrl = null;
                clearCompoundDrawables();
            }
            // This is set even when null, so a background load started by an earlier call is
            // discarded when it returns.
            backgroundUrl = backgroundLabel != null ? backgroundLabel.markImageUrl : null;
            if (backgroundLabel != null) {
                // A background label with an image URL loads into the view background, cleared
                // until it arrives; without one, its bgColor string is applied.
                if (!TextUtils.isEmpty(backgroundLabel.markImageUrl)) {
                    setBackgroundDrawable(null);
                    ImageLoader.getInstance().loadBitmap(backgroundUrl, backgroundListener);
                } else
                    setBackgroundFromString(this, backgroundLabel.bgColor, 0);
            }
        } else {
            resetBackground();
        }
    }

    public void setImageShape(TXImageView.TXImageShape shape) {
        // The shape applies to drawables created afterwards; an image already shown keeps its
        // shape.
        if (shape == null)
            this.shape = TXImageView.TXImageShape.Default;
        else if (!shape.equals(this.shape)) {
            this.shape = shape;
        }
    }

    /**
     * A string starting with # sets a colour, an all-digit string is used as a resource id, and
     * anything else, including an empty value, falls back to defaultResId. Example: "#FF0000" sets
     * a red background colour.
     */
    public static void setBackgroundFromString(View view, String value, int defaultResId) {
        if (!TextUtils.isEmpty(value)) {
            if (value.startsWith("#"))
                view.setBackgroundColor(ColorUtils.parseColor(value));
            else if (StringUtils.isNumeric(value))
                view.setBackgroundResource(Integer.parseInt(value));
            else
                view.setBackgroundResource(defaultResId);
        } else {
            view.setBackgroundResource(defaultResId);
        }
    }

    public void clearCompoundDrawables() {
        setCompoundDrawables(null, null, null, null);
    }

    private void resetBackground() {
        // Clears what the current displayMode uses: the background for mode 10, otherwise all four
        // compound drawables.
        if (displayMode == 10) {
            //使用backgroundDrawable
            setBackgroundDrawable(null);
        } else {
            //使用compoundDrawable
            clearCompoundDrawables();
        }
    }

    /**
     * The colour is stored even with no drawable, so it applies to the next loaded image. An
     * unparseable or unset value removes any tint; otherwise SRC_ATOP tints the drawable's opaque
     * pixels.
     */
    public void setDrawableColor(String color) {
        drawableColor = color;
        int colorValue = ColorUtils.parseColorOrDefault(color, ColorUtils.unsetColor);
        if (colorValue == ColorUtils.unsetColor) {
            if (drawable != null) {
                drawable.clearColorFilter();
                applyDrawable(drawable, drawablePosition);
            }
        } else {
            if (drawable != null) {
                drawable.setColorFilter(colorValue, PorterDuff.Mode.SRC_ATOP);
                applyDrawable(drawable, drawablePosition);
            }
        }
    }

    /**
     * A null drawable clears the slot and reports not shown. Otherwise the drawable becomes the
     * current one and is either set as the background or sized and placed as a compound drawable.
     */
    private void applyDrawable(Drawable newDrawable, int position) {
        boolean shouldShow = false;
        if (newDrawable == null) {
            resetBackground();
            notifyLoadState(false);
        } else {
            this.drawable = newDrawable;
            this.drawablePosition = position;
            //无需更多处理，直接绘制到背景图
            if (position == 10) {
                setBackgroundDrawable(newDrawable);
                shouldShow = true;
            } else {
                int height = newDrawable.getIntrinsicHeight();
                int width = newDrawable.getIntrinsicWidth();
                // The intrinsic size must be positive because the sizes below scale by its
                // width-to-height ratio.
                if (height <= 0 || width <= 0) {
                    resetBackground();
                    notifyLoadState(false);
                    return;
                }
                // With a fixed width, height follows heightMode if it is not negative; otherwise
                // it scales with the aspect ratio, capped by heightLimit. Example: imageWidth 60
                // on a 40×20 image with heightMode -2 gives height 60 * 20 / 40 = 30.
                if (imageWidth != -1) {
                    int boundWidth = chooseSize(imageWidth, widthMode);
                    if (heightMode < 0)
                        height = chooseSize(imageWidth * height / width, heightLimit);
                    else
                        height = heightMode;
                    newDrawable.setBounds(0, 0, boundWidth, height);
                } else {
                    // Height comes from heightMode and width from the aspect ratio. Example:
                    // heightMode -2 with a line height of 48 on a 100×50 image gives bounds of
                    // 96×48 before the caps.
                    if (heightMode > 0)
                        height = heightMode;
                    else if (heightMode == -2) {
                        height = getLineHeight();
                        // When AppContext.shouldTrimLineSpacing() is true, the extra line spacing
                        // is subtracted twice from the line height.
                        if (AppContext.shouldTrimLineSpacing()) {
                            height -= 2 * getLineSpacingExtra();
                        }
                    } else if (heightMode == -3)
                        height = newDrawable.getIntrinsicHeight();
                    else if (heightMode == -1)
                        height = getHeight() - getPaddingTop() - getPaddingBottom();
                    else
                        height = 0;
                    int boundHeight = chooseSize(height, heightLimit);
                    newDrawable.setBounds(0, 0, chooseSize(height * width / newDrawable.getIntrinsicHeight(), widthMode), boundHeight);
                }
                // Positions 0–3 follow setCompoundDrawables' order of left, top, right, bottom.
                // Each call replaces all four slots, so at most one compound drawable is shown.
                switch (position) {
                    case 0:
                        setCompoundDrawables(newDrawable, null, null, null);
                        shouldShow = true;
                        break;

                    case 1:
                        setCompoundDrawables(null, newDrawable, null, null);
                        shouldShow = true;
                        break;

                    case 2:
                        setCompoundDrawables(null, null, newDrawable, null);
                        shouldShow = true;
                        break;

                    case 3:
                        setCompoundDrawables(null, null, null, newDrawable);
                        shouldShow = true;
                        break;
                    default:
                        clearCompoundDrawables();
                        break;
                }
            }
            // shouldShow stays false only for an unknown position.
            notifyLoadState(shouldShow);
        }
    }

    public void loadImageWithDefault(String url, int defaultResId) {
        loadImageWithMode(url, defaultResId, 10);
    }

    /**
     * Example: chooseSize(120, 80) gives 80, and chooseSize(120, -1) gives 120.
     */
    private int chooseSize(int size, int limit) {
        if (limit != -1)
            return Math.min(size, limit);
        return size;
    }

    public void loadImageWithMode(String url, int defaultResId, int mode) {
        loadImageWithHeight(url, defaultResId, mode, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void loadImageWithHeight(String url, int defaultResId, int mode, int height) {
        loadImage(url, defaultResId, mode, height, -1);
    }

    /**
     * @param defaultResId 默认图
     * @param mode         显示模式
     * @param height       高度
     * @param width        宽度
     */
    public void loadImage(String url, int defaultResId, int mode, int height, int width) {
        // Size and mode are stored before the URL check. A call for an already loaded URL updates
        // them without redrawing, and they take effect at the next applyDrawable.
        imageWidth = width;
        displayMode = mode;
        heightMode = height;
        // An empty URL shows the placeholder or clears the slot, and no load starts.
        if (TextUtils.isEmpty(url)) {
            imageLoaded = false;
            imageUrl = null;
            applyResource(defaultResId, mode);
        } else if (imageUrl == null || !url.equals(imageUrl) || !imageLoaded) {
            imageLoaded = false;
            imageUrl = url;
            applyResource(defaultResId, mode);
            ImageLoader.getInstance().loadBitmap(imageUrl, this);
        }
    }

    private void applyResource(int defaultResId, int mode) {
        if (defaultResId > 0)
            loadDrawableRes(defaultResId, mode);
        else
            resetBackground();
    }

    @Override
    public void onSuccess(ImageResult result) {
        try {
            // Results for any URL other than the latest imageUrl are dropped. The LayerDrawable is
            // built on the callback thread and applied only on the main thread.
            if (result.getKey().equals(imageUrl)) {
                ArrayList<Drawable> drawables = new ArrayList<>(overlayResIds.size() + 1);
                // The bitmap is added first so it is the bottom layer, with overlays above it in
                // list order.
                drawables.add(createDrawable(result.bitmap));
                for (Integer id : overlayResIds) {
                    drawables.add(ContextCompat.getDrawable(getContext(), id));
                }
                final LayerDrawable layerDrawable = new LayerDrawable(drawables.toArray(new Drawable[drawables.size()]));
                MokaUncaughtHandler.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        applyDrawable(layerDrawable, displayMode);
                        // imageLoaded becomes true only once the posted task runs. A loadImage for
                        // the same URL before then starts another load.
                        imageLoaded = true;
                        if (!TextUtils.isEmpty(drawableColor)) {
                            setDrawableColor(drawableColor);
                        }
                    }
                });
                // The overlays are cleared right after scheduling, so they must be set again
                // before each load.
                overlayResIds.clear();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onFailure(String key) {
        // There is no key check here: any failure or cancel resets the state, even one for an
        // older URL.
        imageLoaded = false;
        overlayResIds.clear();
    }

    @Override
    public void onCancel(String key) {
        imageLoaded = false;
        overlayResIds.clear();
    }

    private void loadDrawableRes(int drawableRes, int mode) {
        // An id of 0 does nothing. A failing lookup clears the slot and notifies all NotifyHub
        // listeners.
        if (drawableRes != 0)
            try {
                applyDrawable(getResources().getDrawable(drawableRes), mode);
            } catch (Throwable e) {
                resetBackground();
                NotifyHub.getInstance().notifyAllListeners();
            }
    }

    private Drawable createDrawable(Bitmap bitmap) {
        // A BitmapDrawable is used for the default shape and a TXImageShapeDrawable otherwise.
        return shape.equals(TXImageView.TXImageShape.Default) ? (new BitmapDrawable(getResources(), bitmap)) : (new TXImageShapeDrawable(bitmap, shape));
    }

    public void setCallBack(DrawableCallback drawableCallback) {
        callback = drawableCallback;
    }

    private void notifyLoadState(boolean shown) {
        if (callback != null)
            callback.onStateChanged(shown);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Attribute indices: 0 default resource, 1 image URL, 2 width in pixels, 3 layout
            // dimension used as the height mode, 4 position.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, AppAttrs.Styleable.TXTextView);
            try {
                resId = typedArray.getResourceId(0, 0);
                text = typedArray.getString(1);
                sizeDim = typedArray.getDimensionPixelSize(2, -1);
                if (typedArray.hasValue(3))
                    layoutWidth = typedArray.getLayoutDimension(3, 0);
                displayFlag = typedArray.getInt(4, 0);
            } catch (Exception e) {
                MokaLog.warning("TXTextView", e.getMessage());
            }
            typedArray.recycle();
            // The load is posted, so it runs on the UI thread after construction. It starts only
            // if a resource or a URL was given.
            post(new Runnable() {
                @Override
                public void run() {
                    if (resId != 0 || !TextUtils.isEmpty(text)) {
                        loadImage(text, resId, displayFlag, layoutWidth, sizeDim);
                    }

                }
            });
        }
    }

    /**
     * Receives true when applyDrawable shows a drawable and false when it clears the slot.
     */
    public static interface DrawableCallback {
        public abstract void onStateChanged(boolean shown);
    }
}
