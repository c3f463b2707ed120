/*
 * Color helpers for resource lookup, lenient string parsing with a fallback, and replacing a
 * color's alpha, including a disabled alpha read from resources.
 */
package com.tencent.moka.utils;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.text.TextUtils;

import com.tencent.moka.R;
import com.tencent.moka.base.MokaApplication;
import com.tencent.qqlive.logger.Logger;

public class ColorUtils {

    public static int unsetColor = Integer.MAX_VALUE;

    public static int getColorRes(@ColorRes int resId) {
        return MokaApplication.getInstance().getResources().getColor(resId);
    }

    public static int parseColor(String color) {
        return parseColorOrDefault(color, 0);
    }

    /**
     * Null, empty or unparsable input returns defaultColor, because it is overwritten only after
     * Color.parseColor succeeds; the string is trimmed first and failures are logged.
     */
    public static int parseColorOrDefault(String color, int defaultColor) {
        try {
            if (!TextUtils.isEmpty(color)) {
                color = color.trim();
                defaultColor = Color.parseColor(color);
            }
        } catch (Exception e) {
            Logger.errorWithStack("ColorError", e);
        }
        return defaultColor;
    }

    @ColorInt
    public static int withDisabledAlpha(@ColorInt int color) {
        return withAlpha(color, DisabledColorAlpha.disableAlpha);
    }

    @ColorInt
    public static int withAlpha(@ColorInt int color, int alpha) {
        // Keeps red, green and blue and substitutes alpha, expected in 0 to 255.
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Holder class: its fields are read from resources on the first use of withDisabledAlpha, not
     * when ColorUtils loads.
     */
    private static class DisabledColorAlpha {

        static int disableAlpha = Color.alpha(ColorUtils.getColorRes(R.color.disable));
        static int disable2Alpha = Color.alpha(ColorUtils.getColorRes(R.color.disable2));
    }


}
