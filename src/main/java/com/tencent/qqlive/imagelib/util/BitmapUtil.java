/*
 * Static bitmap helpers. They read the screen size from the application context's display metrics,
 * pick a power-of-two decode sample size, work out a crop rectangle that matches a target aspect
 * ratio, check that a bitmap is still usable, and copy a bitmap into a new ARGB_8888 one. The
 * methods share no state and need no call order.
 */
package com.tencent.qqlive.imagelib.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.tencent.qqlive.utils.AppContext;

/**
 * 图片处理的基类
 */
public class BitmapUtil {

	/**
	 * get screen width
	 */
	public static int getScreenWidth(){
		// Stays 0 when resources or display metrics are unavailable, so callers must treat 0 as an
		// unknown width.
		int width = 0;
		Resources resources = AppContext.getContext().getResources();
		if(resources != null){
			DisplayMetrics dm = resources.getDisplayMetrics();
			if(dm != null){
				width = dm.widthPixels;
			}
		}
		return width;
	}

	/**
	 * get screen height
	 */
	public static int getScreenHeight(){
		// Uses the same fallback as the width helper: 0 means the metrics could not be read.
		int height = 0;
		Resources resources = AppContext.getContext().getResources();
		if(resources != null){
			DisplayMetrics dm = resources.getDisplayMetrics();
			if(dm != null){
				height = dm.heightPixels;
			}
		}
		return height;
	}

	/**
	 * Expects options already filled by a bounds-only decode, so outWidth and outHeight hold the
	 * raw size. For example, a 4000x3000 image with a 1000x750 target gives halves of 2000x1500.
	 * The loop doubles the value to 2, then stops because 2000/2 is not greater than 1000. The
	 * result is 2, which decodes at 2000x1500, still at least the target size.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int targetWidth, int targetHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// A non-positive target in either dimension turns off down-sampling and returns 1.
		if (targetHeight > 0 && targetWidth > 0) {
			if (height > targetHeight || width > targetWidth) {

				final int halfHeight = height / 2;
				final int halfWidth = width / 2;

				// Calculate the largest inSampleSize value that is a power of 2 and keeps both
				// height and width larger than the requested height and width.
				while ((halfHeight / inSampleSize) > targetHeight && (halfWidth / inSampleSize) > targetWidth) {
					inSampleSize *= 2;
				}
			}
		}

		return inSampleSize;
	}

	/**
	 * 通过一定的宽高比去获取Bitmap的裁剪区域
	 */
	public static Rect getCropRect(Bitmap bitmap, float x, float y) {
		return getCropRect(bitmap, x, y, 0, 0);
	}

	/**
	 * xGravity/yGravity: 1 保留右侧/下侧, 2 保留左侧/上侧, 其他值居中裁剪
	 */
	public static Rect getCropRect(Bitmap bitmap, float x, float y, int xGravity, int yGravity) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		// Each scale counts how many ratio units fit along that side. The smaller scale limits the
		// crop, and the other side gets trimmed.
		float widthScale = width / x;
		float heightScale = height / y;

		int left;
		int right;
		int top;
		int bottom;
		// Example: a 1000x500 bitmap with a 16:9 ratio gives widthScale 62.5 and heightScale about
		// 55.6. The width is in excess, so offset = 1000 - 55.6*16 ≈ 111. Centered, that gives
		// left 55 and right 945 at full height.
		if(widthScale > heightScale) {
			float offset = width - heightScale * x;
			if(xGravity == 1) {
				left = (int) offset;
				right = width;
			} else if(xGravity == 2) {
				left = 0;
				right = width - (int) offset;
			} else {
				// The right edge mirrors the truncated left edge, so the centered crop stays
				// symmetric.
				left = (int)(offset / 2.0f);
				right = width - left;
			}
			top = 0;
			bottom = height;
		} else {
			float offset = height - widthScale * y;
			if(yGravity == 1) {
				top = (int)offset;
				bottom = height;
			} else if(yGravity == 2) {
				top = 0;
				bottom = height - (int) offset;
			} else {
				top = (int) (offset / 2.0f);
				bottom = height - top;
			}
			left = 0;
			right = width;
		}
		return new Rect(left, top, right, bottom);
	}

	/**
	 * bitmap是否有效
	 */
	public static boolean isBitmapValid(Bitmap bitmap) {
		if(bitmap != null && !bitmap.isRecycled()) {
			return true;
		}
		return false;
	}

	/**
	 * copy一份bitmap
	 */
	public static Bitmap copyBitmap(Bitmap source) {
		// Drawing onto a fresh canvas yields a separate mutable ARGB_8888 bitmap whatever the
		// source config is. The source must be non-null and not recycled; isBitmapValid checks
		// both.
		Bitmap target = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(target);
		canvas.drawBitmap(source, 0, 0, null);
		return target;
	}
}
