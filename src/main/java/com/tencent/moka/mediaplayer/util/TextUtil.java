/*
 * Converts a string to int through NumberParser.parseInt, returning def on failure.
 */
package com.tencent.moka.mediaplayer.util;

public class TextUtil {

    public static int toInt(String s, int def) {
        return NumberParser.parseInt(s, def);
    }
}
