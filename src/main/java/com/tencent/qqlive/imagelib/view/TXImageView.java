/*
 * Fresco drawee view that loads an image from a URL string with a placeholder, scale type or focus
 * point, overlay and shape-based rounding, then reports success or failure to registered
 * listeners. loadImage is the single load path. It does nothing when the URL equals the current
 * imageUrl. Otherwise it reconfigures the drawee hierarchy and installs a new controller, whose
 * listener records the decoded size, may resize the layout params, and notifies listeners.
 * imageUrl is the shared key for load deduplication, the setImage overrides and the snapshot
 * cache; a failure resets it so the same URL can load again. Press darkening is skipped while a
 * tint color string is set.
 */
package com.tencent.qqlive.imagelib.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.tencent.qqlive.imagelib.R;
import com.tencent.qqlive.logger.Logger;
import com.tencent.qqlive.utils.AppContext;
import com.tencent.qqlive.utils.CallbackList;

/**
 * for image display.
 */
public class TXImageView extends SimpleDraweeView {
	/**
	 * Current content key. loadImage compares against it to skip reloads, and notifyLoadResult
	 * puts this sentinel back after a failure.
	 */
	private String imageUrl = "default_url";
	protected TXImageShape imageShape = null;
	/**
	 * -1 means not fixed. Both values are replaced on each new load and read by adjustSizeToRatio.
	 */
	private int fixedWidth = -1;
	private int fixedHeight = -1;
	/**
	 * Built only by the attribute constructor from the screen size, so requests from a view made
	 * with the one-argument constructor are not resized.
	 */
	private ResizeOptions resizeOptions = null;
	/**
	 * Read only for ROUND_CORNER, and only when the next load applies rounding.
	 */
	private float cornersRadius = 7.0f;
	/**
	 * cachedUrl and cachedDrawable form the snapshotDrawable cache, keyed by imageUrl.
	 */
	private String cachedUrl = "";
	private Drawable cachedDrawable;
	private CallbackList<ImageStateListener> listeners = new CallbackList<>();//用于view状态监听
	private String imageColor;
	/**
	 * Once set to true it is never cleared, so every later image resizes the view.
	 */
	private boolean adjustToLayout = false;//是否调整大小
	/**
	 * Cleared when a new URL starts loading and set when any result arrives, success or failure.
	 * It gates snapshot caching.
	 */
	private boolean imageLoaded; //是否完成了设置
	private boolean pressDarkenEnabled = true;//是否按下时变暗
	/**
	 * Decoded size of the last final image. It stays -1 until one arrives and is reset to -1 when
	 * it arrives without info.
	 */
	private int imageWidth = -1;
	private int imageHeight = -1;
	/**
	 * -1 leaves the hierarchy's own fade duration in place.
	 */
	private int fadeDuration = -1;

	public TXImageView(Context context) {
		super(context);
		// pressDarkenEnabled keeps its field default of true, and resizeOptions stays null.
		imageShape = TXImageShape.Default;
	}
	public TXImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray array =context.obtainStyledAttributes(attrs,  R.styleable.TXImageView);
		if (array != null) {
			// Unknown integer values map to Default through fromValue.
			imageShape = TXImageShape.fromValue(array.getInt(R.styleable.TXImageView_ImageShape,
					TXImageShape.Default.getValue()));
			pressDarkenEnabled = array.getBoolean(R.styleable.TXImageView_press_darken, true);
			array.recycle();
		}
		// The screen size is 0 when the app context is missing, so a resize is requested only when
		// both sides are positive.
		int width = this.getScreenWidth();
		int height = getScreenHeight();
		if(height > 0 && width > 0){
			resizeOptions = new ResizeOptions(width, height);
		}
	}


	/**
	 * Returns 0 when the app context, resources or metrics are null.
	 */
	private int getScreenWidth(){
		int width = 0;
		Context context = AppContext.getContext();
		if(context != null){
			Resources resources = context.getResources();
			if(resources != null){
				DisplayMetrics dm = resources.getDisplayMetrics();
				if(dm != null){
					width = dm.widthPixels;
				}
			}
		}
		return width;
	}

	public int getScreenHeight(){
		int height = 0;
		Context context = AppContext.getContext();
		if(context != null){
			Resources resources = context.getResources();
			if(resources != null){
				DisplayMetrics dm = resources.getDisplayMetrics();
				if(dm != null){
					height = dm.heightPixels;
				}
			}
		}
		return height;
	}

	/**
	 * The value is stored so notifyLoadResult can reapply it after a load. Integer.MAX_VALUE marks
	 * no usable color, so an empty or unparsable string clears the filter on the current drawable.
	 */
	public void setImageColor(final String colorValue) {
		imageColor = colorValue;
		int color = parseColor(colorValue, Integer.MAX_VALUE);
		Drawable drawable = getDrawable();
		if (color != Integer.MAX_VALUE) {
			if (null != drawable) {
				drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
			}
		} else {
			if (null != drawable) {
				drawable.clearColorFilter();
			}
		}
	}

	/**
	 * Returns defaultColor for an empty string or a parse failure, logging the parse error.
	 */
	private int parseColor(String color, int defaultColor){
		try{
			if (!TextUtils.isEmpty(color)) {
				color = color.trim();
				defaultColor = Color.parseColor(color);
			}
		} catch (Exception ex){
			Logger.error("ColorError", ex.getMessage());
		}
		return defaultColor;
	}
	/**
	 * for simply set placeholder image.
	 */
	public void setPlaceholderRes(int defaultImageRes){
		// An empty URL still goes through loadImage. So while imageUrl is already empty, a second
		// call is ignored even with a different resource.
		this.setImageUrl("", defaultImageRes);
	}

	/**
	 * simple call.center_crop方式填满控件
     */
	public void setImageUrl(String url, int defaultImageRes){
		this.setImageUrl(url, ScalingUtils.ScaleType.CENTER_CROP, defaultImageRes, false);
	}

	/**
	 * 指定图片的缩放方式
     */
	public void setImageUrl(String url,ScalingUtils.ScaleType imageScaleType, int defaultImageRes){
		this.setImageUrl(url, imageScaleType, defaultImageRes, false);
	}

	/**
	 * 调整显示的大小
     */
	public void setImageUrl(String url,ScalingUtils.ScaleType imageScaleType, int defaultImageRes, boolean autoAdjust) {
		setImageUrl(url, imageScaleType, defaultImageRes, ScalingUtils.ScaleType.CENTER_CROP, autoAdjust);
	}

	/**
	 * With the method, you can set placeholder and primary image different props.two different scaleType ensures image's aesthetic
     */
	public void setImageUrl(String url,ScalingUtils.ScaleType imageScaleType, int defaultImageRes,
							ScalingUtils.ScaleType defaultImageScaleType, boolean autoAdjust) {

		// focusPoint is null, so applyScaleType uses imageScaleType. autoAdjust becomes
		// stretchToFit, which forces the placeholder to FIT_XY.
		ImageOptions options = new ImageOptions();
		options.imageScaleType = imageScaleType;
		options.placeholderRes = defaultImageRes;
		options.placeholderScaleType = defaultImageScaleType;
		options.stretchToFit = autoAdjust;
		options.focusPoint = null;
		setImageUrl(url, options);

	}


	public String getImageUrlString() {
		return this.imageUrl;
	}

	/**
	 * set image by options.
     */
	public void setImageUrl(String url,ImageOptions options){
		loadImage(url, options, -1, -1);
	}

	/**
	 * 调整固定显示的高度, 宽度按图片比例调整
     */
	public void setImageUrl(String url,ImageOptions options, int fixedWidth) {
		// Passes a fixed width; adjustSizeToRatio then derives the other side from the decoded
		// image.
		loadImage(url, options, fixedWidth, -1);
	}

	/**
	 * A null URL is treated as an empty one. Because of the equality check, changing only the
	 * options for the same URL has no effect until the URL changes.
	 */
	private void loadImage(String url, ImageOptions options, int fixedWidth, int fixedHeight) {
		if (url == null) {
			url = "";
		}

		if(!this.imageUrl.equals(url)){
			this.imageUrl = url;
			this.imageLoaded = false;
			this.fixedWidth = fixedWidth;
			this.fixedHeight = fixedHeight;

			// Builds a default hierarchy if none exists, such as after a shape change reset.
			if (!this.hasHierarchy()) {
				resetHierarchy();
			}
			GenericDraweeHierarchy hierarchy = this.getHierarchy();
			// All hierarchy settings are applied before setController so that the new controller
			// shows them. Passing the old controller lets Fresco reuse it.
			setFadeDuration(hierarchy);
			//set rounding
			setRounding(hierarchy);
			//set placeholder.
			applyPlaceholder(hierarchy, options);

			//set scale type.
			applyScaleType(hierarchy, options);

			//set overlay
			applyOverlay(hierarchy, options);

			ImageRequest request = buildImageRequest(url);

			DraweeController draweeController = Fresco.newDraweeControllerBuilder()
					.setAutoPlayAnimations(true)
					.setControllerListener(controllerListener)
					.setImageRequest(request)
					.setOldController(this.getController())
					.build();

			//set drawee controller.
			this.setController(draweeController);
		}
	}

	/**
	 * Replacing the hierarchy drops the earlier rounding, placeholder and overlay; loadImage
	 * applies new ones on the next load.
	 */
	private void resetHierarchy() {
		GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
		GenericDraweeHierarchy hierarchy = builder.build();
		this.setHierarchy(hierarchy);
	}

	private void setFadeDuration(GenericDraweeHierarchy hierarchy) {
		if(fadeDuration != -1) { //是否由调用者确定.
			hierarchy.setFadeDuration(fadeDuration);
		}
	}

	/**
	 * Default and ROUND_RIGHT yield no params, so the hierarchy's existing rounding stays as it
	 * is.
	 */
	private void setRounding(GenericDraweeHierarchy hierarchy) {
		RoundingParams roundingParams = getRoundingParams();
		if (roundingParams != null) {
			hierarchy.setRoundingParams(roundingParams);
		}
	}

	public void setCornersRadius(float radius) {
		cornersRadius = radius;
	}

	private RoundingParams getRoundingParams(){
		RoundingParams roundingParams = null;
		if (imageShape.equals(TXImageShape.Circle)) {
			roundingParams = RoundingParams.asCircle();
		} else if(imageShape.equals(TXImageShape.ROUND_CORNER)) {
			roundingParams = RoundingParams.fromCornersRadius(cornersRadius);
		}
		return roundingParams;
	}

	/**
	 * Needs either a resource or a drawable, and a given drawable takes precedence. stretchToFit
	 * overrides the placeholder scale type with FIT_XY.
	 */
	private void applyPlaceholder(GenericDraweeHierarchy hierarchy, ImageOptions options){
		if(options != null && (options.placeholderRes != 0 || options.placeholderDrawable != null)){
			Drawable customPlaceholderImage = loadPlaceholderDrawable(hierarchy, options);

			if (customPlaceholderImage != null) {
				ScalingUtils.ScaleType scaleType =	options.stretchToFit ? ScalingUtils.ScaleType.FIT_XY
						: options.placeholderScaleType;
				ScaleTypeDrawable image = new ScaleTypeDrawable(customPlaceholderImage, scaleType);

				hierarchy.setPlaceholderImage(image);
			}
		}
	}

	/**
	 * Subclasses may override this. Any Throwable yields null, which leaves the hierarchy's
	 * previous placeholder in place.
	 */
	protected Drawable loadPlaceholderDrawable(GenericDraweeHierarchy hierarchy, ImageOptions options) {
		Drawable customPlaceholderImage = null;

		try {
			if (options.placeholderDrawable != null) {
				customPlaceholderImage = options.placeholderDrawable;
			} else {
				customPlaceholderImage = getResources().getDrawable(options.placeholderRes);
			}
		} catch (Throwable ex) {
		}

		return customPlaceholderImage;
	}

	private void applyScaleType(GenericDraweeHierarchy hierarchy, ImageOptions options){
		if(options != null){
			// A focus point forces FOCUS_CROP and ignores imageScaleType.
			if (options.focusPoint != null) {
				hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
				hierarchy.setActualImageFocusPoint(getFocusPoint(options.focusPoint));
			} else {
				hierarchy.setActualImageScaleType(options.imageScaleType);
			}
		}
	}

	private void applyOverlay(GenericDraweeHierarchy hierarchy, ImageOptions options) {
		if(options != null && options.overlayRes != 0) {
			Drawable overlayDrawable = getResources().getDrawable(options.overlayRes);
			if(overlayDrawable != null) {
				// The overlay scales with the main image's scale type, not the placeholder's.
				ScalingUtils.ScaleType scaleType =	options.imageScaleType;
				ScaleTypeDrawable up = new ScaleTypeDrawable(overlayDrawable, scaleType);
				hierarchy.setOverlayImage(up);
			}
		}
	}

	private ImageRequest buildImageRequest(String url){
		ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url));

		// Asks the pipeline to downsample large images toward the screen size.
		if(resizeOptions != null) {
			builder.setResizeOptions(resizeOptions);
		}

		return builder.build();
	}

	/**
	 * customFocusPoint wins over focusType. Types 1 to 4 pick a preset and any other value picks
	 * CENTER. Points are fractions of width and height, so type 2 gives (0.5, 0.3), 30% down from
	 * the top.
	 */
	private PointF getFocusPoint(FocusPreset focus) {
		PointF focusPoint;
		if(focus.customFocusPoint != null) {
			focusPoint = focus.customFocusPoint;
		}  else {
			switch (focus.focusType) {
				case 1 :
					focusPoint = FocusPreset.LEFT_CENTER;
					break;
				case 2 :
					focusPoint = FocusPreset.TOP_CENTER;
					break;
				case 3 :
					focusPoint = FocusPreset.BOTTOM_CENTER;
					break;
				case 4 :
					focusPoint = FocusPreset.BOTTOM_RIGHT;
					break;
				default :
					focusPoint = FocusPreset.CENTER;
			}
		}
		return focusPoint;
	}

	/**
	 * 得到截图, 有尺寸限制, 所以当对尺寸没特别要求时, 使用这个方法. 尺寸保持和控件原始尺寸一致.
	 * @return 返回Drawable
     */
	public Drawable snapshotDrawable() {
		// Renders the top-level drawable into a bitmap at its intrinsic size. The result is cached
		// only once imageLoaded is true, so a placeholder snapshot taken mid-load is not reused. A
		// non-positive intrinsic size returns whatever is cached, which may belong to an earlier
		// URL.
		Drawable drawable = null;
		GenericDraweeHierarchy hierarchy = getHierarchy();
		Drawable imageDrawable = hierarchy.getTopLevelDrawable();

		if (null == imageDrawable) {
			return drawable;
		}

		if(cachedUrl.equals(imageUrl)) {
			drawable = cachedDrawable;
		} else {
			Bitmap bitmap;
			try {
				int width = imageDrawable.getIntrinsicWidth();
				int height = imageDrawable.getIntrinsicHeight();

				if (width <= 0 || height <= 0) {
					return cachedDrawable;
				}

				int opacity = imageDrawable.getOpacity();
				// Opaque content uses 2 bytes per pixel instead of 4. A 1000x500 snapshot takes
				// about 1 MB rather than 2 MB.
				Bitmap.Config config = Bitmap.Config.RGB_565;
				if (opacity != PixelFormat.OPAQUE) {
					config = Bitmap.Config.ARGB_8888;
				}
				bitmap = Bitmap.createBitmap(width, height, config);
				Canvas canvas = new Canvas(bitmap);
				imageDrawable.setBounds(0, 0, width, height);
				imageDrawable.draw(canvas);
				drawable = new BitmapDrawable(getResources(), bitmap);
				if (imageLoaded) {
					cachedUrl = imageUrl;
					cachedDrawable = drawable;
				}
			} catch (Throwable t) {
				drawable = null;
			}
		}
		return drawable;
	}

	/**
	 * 得到截图, 有尺寸限制, 所以当对得到Bitmap尺寸没特别要求时, 使用这个方法. 尺寸保持和控件原始尺寸一致.
	 * @return 返回Bitmap
	 */
	public Bitmap snapshotBitmap() {
		// Uses the same rendering as snapshotDrawable but has no cache, and returns null on a
		// missing drawable, a non-positive size or any failure.
		Bitmap bitmap = null;
		GenericDraweeHierarchy hierarchy = getHierarchy();
		Drawable imageDrawable = hierarchy.getTopLevelDrawable();

		if (null == imageDrawable) {
			return bitmap;
		}

		int width = imageDrawable.getIntrinsicWidth();
		int height = imageDrawable.getIntrinsicHeight();

		if (width <= 0 || height <= 0) {
			return bitmap;
		}

		try {
			int opacity = imageDrawable.getOpacity();
			Bitmap.Config config = Bitmap.Config.RGB_565;
			if (opacity != PixelFormat.OPAQUE) {
				config = Bitmap.Config.ARGB_8888;
			}
			bitmap = Bitmap.createBitmap(width, height, config);
			Canvas canvas = new Canvas(bitmap);
			imageDrawable.setBounds(0, 0, width, height);
			imageDrawable.draw(canvas);
		} catch (Throwable t) {
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * Integer values are what the ImageShape attribute stores. Only Circle and ROUND_CORNER
	 * produce rounding params.
	 */
	public enum TXImageShape {
		Default(0),
		Circle(1),
		ROUND_CORNER(2),
		ROUND_RIGHT(3);

		private final int value;

		TXImageShape(int value){
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Linear search; any value with no match falls back to Default.
		 */
		private static TXImageShape fromValue(int value){
			TXImageShape[] types = TXImageShape.values();
			for(TXImageShape type: types){
				if(type.getValue() == value){
					return type;
				}
			}

			return TXImageShape.Default;
		}
	}

	/**
	 * Null is ignored. A change resets the hierarchy, but the new rounding appears only when
	 * loadImage runs for a different URL.
	 */
	public void setImageShape(TXImageShape imageShape) {
		if (imageShape != null) {
			if(this.imageShape != null && !imageShape.equals(this.imageShape)){
				resetHierarchy();
			}
			this.imageShape = imageShape;
		}
	}

	/**
	 * Defaults: CENTER_CROP for both image and placeholder, no placeholder, no focus point, no
	 * overlay. A zero resource id means none.
	 */
	public static class ImageOptions {
		//image props.
		public ScalingUtils.ScaleType imageScaleType = ScalingUtils.ScaleType.CENTER_CROP;

		//placeholder props.
		public int placeholderRes = 0;
		public Drawable placeholderDrawable = null;

		public boolean stretchToFit = false;
		public ScalingUtils.ScaleType placeholderScaleType = ScalingUtils.ScaleType.CENTER_CROP;

		//focus props.
		public FocusPreset focusPoint = null;
		// overlay drawable
		public int overlayRes = 0;
	}

	/**
	 * 使用predefine的focus point.
	 */
	public static class FocusPreset {
		/**
		 * focusType is read only when customFocusPoint is null; see getFocusPoint for the mapping.
		 */
		public int focusType;
		public PointF customFocusPoint;

		public static final PointF TOP_CENTER = new PointF(0.5f, 0.3f);
		public static final PointF LEFT_CENTER = new PointF(0.3f, 0.5f);
		public static final PointF BOTTOM_CENTER = new PointF(0.5f, 1f);
		public static final PointF BOTTOM_RIGHT = new PointF(1f, 1f);
		public static final PointF CENTER = new PointF(.5f, .5f);
	}

	public void setImageBitmap(Bitmap bm) {
		// Replacing imageUrl with the bitmap's hash makes any later loadImage call see a different
		// key and load, and it keys the snapshot cache to this content.
		updateUrl(String.valueOf(bm == null ? "default_url" : bm.hashCode()));
		super.setImageBitmap(bm);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		updateUrl(String.valueOf(drawable == null ? "default_url" : drawable.hashCode()));
		super.setImageDrawable(drawable);
	}

	@Override
	public void setImageResource(int id) {
		updateUrl(Uri.parse("res://" + AppContext.getContext().getPackageName() + "/" + id).toString());
		super.setImageResource(id);
	}

	private void updateUrl(String url) {
		imageUrl = url;
	}

	public void setFadeDuration(int fadeDuration) {
		// A negative value stores -1, which keeps the hierarchy default. The value is applied at
		// the next load.
		if(fadeDuration >= 0) {
			this.fadeDuration = fadeDuration;
		} else {
			this.fadeDuration = -1;
		}
	}
	/**
	 * onSuccess fires after the size is recorded and any layout resize is done; onFailure2 fires
	 * for pipeline failures and for a final image with no info.
	 */
	public interface ImageStateListener {
		void onSuccess();
		void onFailure2();
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	/**
	 * Field initializers run before the constructor body, so loadImage always finds this listener
	 * set.
	 */
	private ControllerListener controllerListener = new BaseControllerListener() {

		@Override
		public void onFailure(String id, Throwable throwable) {
			notifyLoadResult(false);
		}

		@Override
		public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
			handleImageInfo(id, (ImageInfo) imageInfo, animatable);
		}

		private void handleImageInfo(String id, ImageInfo imageInfo, Animatable animatable){
			// Missing image info counts as a failure and clears the recorded size.
			if(imageInfo == null) {
				imageWidth = -1;
				imageHeight = -1;
				notifyLoadResult(false);
				return;
			}
			imageWidth = imageInfo.getWidth();
			imageHeight = imageInfo.getHeight();

			adjustSizeToRatio(imageWidth, imageHeight);
			notifyLoadResult(true);
		}
	};

	/**
	 * Listeners accumulate in the CallbackList; each registered one hears every later result.
	 */
	public void setListener(ImageStateListener listener) {
		listeners.register(listener);
	}

	/**
	 * Both outcomes mark the view as loaded. A failure restores the sentinel URL so that loading
	 * the same URL again is not skipped. The tint is reapplied on the UI thread with post, but
	 * only when at least one listener is registered.
	 */
	private void notifyLoadResult(final boolean is_success) {
		imageLoaded = true;
		if (!is_success) {
			imageUrl = "default_url";
		}
		if (listeners.size() != 0) {
			listeners.startNotify(new CallbackList.Notifier<ImageStateListener>() {
				public void onNotify(ImageStateListener list) {
					if (is_success) {
						list.onSuccess();
					} else {
						list.onFailure2();
					}
				}
			});
			this.post(new Runnable() {
				@Override
				public void run() {
					if (!TextUtils.isEmpty(imageColor)) {
						setImageColor(imageColor);
					}
				}
			});
		}
	}

    /**
     * 调整图片的显示大小
     */
	private void adjustSizeToRatio(float ratioW, float ratioH) {
		/*
		   ----------------ratioW-----------  ---layout--params----
		   |               |         |
		   ratioH          |         |
		   |---------------|         |
		   |                         |
		   ---------------------------
		*/
		if (ratioW <= 0 || ratioH <= 0) {
			return;
		}
		ViewGroup.LayoutParams viewParams = this.getLayoutParams();
		// top priority for fixedHeight
		if (fixedHeight != -1) {
			int fixedWidth = (int) (fixedHeight * ratioH / ratioW);
			applySize(viewParams, fixedHeight, fixedWidth);
		} else if (fixedWidth != -1) {
			int fixedHeight = (int) (fixedWidth * ratioW / ratioH);

			applySize(viewParams, fixedHeight, fixedWidth);
		} else {
			// With neither side fixed, a layout whose width and height are both wrap_content turns
			// on adjustToLayout. For example, a 200x100 image with 8 px padding on every side then
			// makes the view 216x116.
			boolean isHeightWrapContent = viewParams.height == ViewGroup.LayoutParams.WRAP_CONTENT;
			boolean isWidthWrapContent = viewParams.width == ViewGroup.LayoutParams.WRAP_CONTENT;

			if (isHeightWrapContent && isWidthWrapContent) {
				adjustToLayout = true;
			}
			if (adjustToLayout) {
				applySize(viewParams, (int) ratioW, (int) ratioH);
			}
		}
	}

	/**
	 * Padding is added so that the content area equals w by h; setLayoutParams triggers a new
	 * layout pass.
	 */
	private void applySize(ViewGroup.LayoutParams layoutParams, int w, int h) {
		layoutParams.width = w + this.getPaddingLeft() + this.getPaddingRight();
		layoutParams.height = h + this.getPaddingTop() + this.getPaddingBottom();

		this.setLayoutParams(layoutParams);
	}

	public void setPressDarKenEnable(boolean result) {
		pressDarkenEnabled = result;
	}


	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// The press filter is handled only when no tint color string is set, since both use the
		// color filter. GRAY with MULTIPLY darkens the image while it is pressed.
		if(TextUtils.isEmpty(imageColor)) {
			if (pressDarkenEnabled) {
				if (isPressed()) {
					setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
				} else {
					clearColorFilter();
				}
			} else {
				clearColorFilter();
			}
		}
	}
}
