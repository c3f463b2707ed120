/*
 * Static helpers that turn theme and colour data into pixel values, using the application context
 * and its theme. Colour parsing falls back to a default instead of throwing. Dimension lookups
 * read a styled attribute from the app theme and return the given default when the theme or the
 * attributes are missing.
 */
package com.tencent.qqlive.pulltorefresh;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;

import com.tencent.qqlive.logger.Logger;
import com.tencent.qqlive.utils.AppContext;

public class ThemeUtils {
	
	
	
	public static int parseColor(String colorStr) {
		return parseColor(colorStr, 0);
	}
	
	/**
	 * Null or empty input returns the default. Other input is trimmed before parsing, so " #FF0000
	 * " works. An unparsable string is logged with its stack trace and also returns the default.
	 */
	public static int parseColor(String colorStr, int defaultColor) {
		int finalColor = defaultColor;
		try {
			if (!TextUtils.isEmpty(colorStr)) {
				finalColor = Color.parseColor(colorStr.trim());
			}
		} catch (Exception e) {
            Logger.errorWithStack("ColorError", e);   
		}
		return finalColor;
	}

	public static int getMinScreenSize() {
		Context context = AppContext.getContext();
		// The smaller side of the display in pixels; for example, 1080 by 1920 gives 1080.
		return Math.min(context.getResources().getDisplayMetrics().widthPixels,
				context.getResources().getDisplayMetrics().heightPixels);
	}
	public static int getThemeDimension(int[] attributeIds, int defaultResId) {
		return getThemeDimension(attributeIds, 0, defaultResId);
	}

	/**
	 * The fallback is used as a pixel size both for early returns and for the attribute read. The
	 * typed array is recycled right after the one value is read.
	 */
	public static int getThemeDimension(int[] attributeIds, int attrIndex, int defaultResId) {
		int resId = defaultResId;
		if (attributeIds == null || getTheme() == null) {
			return resId;
		}
		TypedArray typedArray =
				getTheme().obtainStyledAttributes(attributeIds);
		if (typedArray != null) {
			resId = typedArray.getDimensionPixelSize(attrIndex, defaultResId);
			typedArray.recycle();
		}
		return resId;
	}
	
	public static Resources.Theme getTheme() {
		Context context = AppContext.getContext();
		return context!= null ? context.getTheme() : null;
	}
}
