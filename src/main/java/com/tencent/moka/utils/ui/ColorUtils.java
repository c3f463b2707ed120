/*
 * Turns six-digit RGB hex text into an opaque colour by prefixing FF alpha.
 */
package com.tencent.moka.utils.ui;

import android.graphics.Color;

public class ColorUtils {
    public static int parseHexColor(String hexColor) {
        String colorStr = "#FF".concat(hexColor);
        return Color.parseColor(colorStr);
    }
}
