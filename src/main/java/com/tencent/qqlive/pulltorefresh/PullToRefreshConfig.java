/*
 * Keeps process-wide pull-to-refresh settings in static fields that loading views and list
 * wrappers read through static getters. Callers set listeners, layout params, theme ids, a theme
 * handler and a loading image once. Pull-to-refresh views then read these values when they build
 * their headers and footers. Only the image loader has a built-in default, created on first use;
 * the other getters return whatever was last set, or null or 0.
 */
package com.tencent.qqlive.pulltorefresh;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.util.SparseArray;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.qqlive.pulltorefresh.loadingview.LoadingInfo;
import com.tencent.qqlive.pulltorefresh.loadingview.LoadingLayoutBase;

public class PullToRefreshConfig {
	private static final String TAG = PullToRefreshConfig.class.getSimpleName();

	/**
	 * Used elsewhere as a debug switch; when true, a duplicate header shows a toast as well as a
	 * log line.
	 */
	public static boolean enabled = false;

	private static AnimationDrawable animationDrawable;
	private static int loadingThemeId;
	private static PullToRefreshBase.LoadingThemeHandler loadingThemeHandler;

	private static SparseArray<LoadingInfo> loadingInfos = new SparseArray<LoadingInfo>();

	private static SlideInterceptor slideInterceptor;
	private static PullToRefreshBase.OnPullScrollChangeListener scrollChangeListener;
	private static FrameLayout.LayoutParams frameLayoutParams;
	private static LinearLayout.LayoutParams linearLayoutParams;

	private static LoadingLayoutBase.OnLoadingImageClickListener loadingImageClickListener;
	private static ImageLoader imageLoader;
	private static int loadingImageResId;

	/**
	 * Image the loading views show before their animation starts; 0 keeps the built-in one.
	 */
	public static void setRefreshDrawable(int resId) {
		loadingImageResId = resId;
	}

	public static int getLoadingImageResId() {
		return loadingImageResId;
	}

	/**
	 * Created lazily on the first call and then reused; the default delegates to the shared
	 * image-library cache loader's default bitmap load.
	 */
	public static ImageLoader getImageLoader() {
		if (imageLoader == null) {
			imageLoader = new ImageLoader() {
				@Override
				public Bitmap loadBitmap(String uri) {
					return com.tencent.qqlive.imagelib.cache.ImageLoader.getInstance()
							.loadBitmapDefault(uri);
				}
			};
		}
		return imageLoader;
	};

	public static LoadingLayoutBase.OnLoadingImageClickListener getLoadingImageClickListener() {
		return loadingImageClickListener;
	}

	public static void setScrollChangeListener(PullToRefreshBase.OnPullScrollChangeListener listener) {
		scrollChangeListener = listener;
	}

	public static PullToRefreshBase.OnPullScrollChangeListener getScrollChangeListener() {
		return scrollChangeListener;
	}

	public static interface SlideInterceptor {
		public boolean canIntercept();

		public void reset();
	}

	public static interface ImageLoader {
		public Bitmap loadBitmap(String url);
	}

	/**
	 * 设置page滑动拦截器
	 */
	public static void setSlideInterceptor(SlideInterceptor interceptor) {
		slideInterceptor = interceptor;
	}

	/**
	 * 获取page滑动拦截器
	 */
	public static SlideInterceptor getSlideInterceptor() {
		// Only logs when none has been set, and still returns null, so callers must handle a null
		// interceptor themselves.
		if (slideInterceptor == null) {
			Log.e(TAG, "PTR SlideIntercepter is null!");
		}
		return slideInterceptor;
	}

	/**
	 * LoadingInfo配置
	 */
	public static LoadingInfo getLoadingInfo(int loadingThemeId) {
		LoadingInfo loadingInfo = null;
		if (loadingThemeHandler != null) {
			loadingInfo = loadingThemeHandler.getLoadingTheme(loadingThemeId);
		} else {
			loadingInfo = new LoadingInfo();
		}
		return loadingInfo;
	}

	public static PullToRefreshBase.LoadingThemeHandler getLoadingThemeHandler() {
		return loadingThemeHandler;
	}

	public static void setLoadingThemeHandler(PullToRefreshBase.LoadingThemeHandler handler) {
		loadingThemeHandler = handler;
	}

	public static int getLoadingThemeId() {
		return loadingThemeId;
	}

	public static void setLoadingThemeId(int loadingThemeId) {
		PullToRefreshConfig.loadingThemeId = loadingThemeId;
	}

	public static AnimationDrawable getAnimationDrawable() {
		return animationDrawable;
	}

	public static void setAnimationDrawable(AnimationDrawable animationDrawable) {
		PullToRefreshConfig.animationDrawable = animationDrawable;
	}

	/**
	 * Stored for callers to reuse when they add loading views to frame or linear parents; nothing
	 * here copies or checks them.
	 */
	public static void setFrameLayoutParams(FrameLayout.LayoutParams frameLayoutParams) {
		PullToRefreshConfig.frameLayoutParams = frameLayoutParams;
	}

	public static void setLinearLayoutParams(LinearLayout.LayoutParams linearLayoutParams) {
		PullToRefreshConfig.linearLayoutParams = linearLayoutParams;
	}

	public static FrameLayout.LayoutParams getFrameLayoutParams() {
		return frameLayoutParams;
	}

	public static LinearLayout.LayoutParams getLinearLayoutParams() {
		return linearLayoutParams;
	}

}
