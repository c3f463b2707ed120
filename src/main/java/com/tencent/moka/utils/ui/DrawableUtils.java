/*
 * Builds popup background drawables from a BackgroundConfig shape code: 1 gives 4dp rounded
 * corners, 2 gives 24dp rounded corners, and 3 gives a plain colour fill. Any other code falls
 * back to a choice by platform level, and that fallback writes the chosen code back into the
 * config, so a later call with the same config takes the switch path.
 */
package com.tencent.moka.utils.ui;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;

import com.tencent.moka.utils.popup.style.BackgroundConfig;

public class DrawableUtils {
	
	public static Drawable createBackground(BackgroundConfig config, int backgroundColor) {
		Drawable background = null;
		// Codes of zero or below skip the switch, and like unknown positive codes they leave
		// background null.
		if (config.shape > 0) {
			switch (config.shape) {
				case 1 :
					background = createSmallRoundedBackground(backgroundColor);
					break;
				case 2 :
					background = createLargeRoundedBackground(backgroundColor);
					break;
				case 3 :
					background = createColorDrawable(backgroundColor);
					break;
				default:
			}
		}
		
		if (background == null) {
			// Lollipop and later get the flat colour (3), KitKat gets the large rounding (2), and
			// older versions get the small rounding (1).
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				config.shape = 3;
				background = createColorDrawable(backgroundColor);
			} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
				config.shape = 2;
				background = createLargeRoundedBackground(backgroundColor);
			} else {
				config.shape = 1;
				background = createSmallRoundedBackground(backgroundColor);
			}
		}
		return background;
	}
	
	/**
	 * Uses the system display density, not a window's, and rounds to the nearest pixel; e.g. 24dp
	 * at density 2.0 gives 48px.
	 */
	public static int dpToPx(int dp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				Resources.getSystem().getDisplayMetrics()));
	}
	
	/**
	 * 创建纯色背景
	 */
	private static ColorDrawable createColorDrawable(int backgroundColor) {
		return new ColorDrawable(backgroundColor);
	}
	
	/**
	 * 创建大圆角
	 */
	private static GradientDrawable createLargeRoundedBackground(int backgroundColor) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setCornerRadius(dpToPx(24));
		drawable.setColor(backgroundColor);
		return drawable;
	}
	
	/**
	 * 创建小圆角
	 */
	private static GradientDrawable createSmallRoundedBackground(int backgroundColor) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setCornerRadius(dpToPx(4));
		drawable.setColor(backgroundColor);
		return drawable;
	}
}
