package com.tencent.qqlive.utils;

import android.text.TextUtils;

import java.util.Collection;
import java.util.Map;

/**
 * Null-safe emptiness checks and defaults for strings, collections, maps and arrays.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean isEmpty(Collection<?> coll) {
        return coll == null || coll.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    public static boolean isNotEmpty(Collection<?> coll) {
        return !isEmpty(coll);
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }

    public static boolean isNotEmpty(Object[] array) {
        return !isEmpty(array);
    }

    /**
     * Returns value, or defaultValue when value is null or an empty CharSequence.
     */
    public static Object valueOrDefault(Object value, Object defaultValue) {
        if (value == null || (value instanceof CharSequence && ((CharSequence) value).length() == 0)) {
            return defaultValue;
        }
        return value;
    }

    public static String orDefault(String value, String defaultValue) {
        return (String) valueOrDefault(value, defaultValue);
    }

    public static String getStringOrDefault(String value, String defaultValue) {
        return (String) valueOrDefault(value, defaultValue);
    }

    public static String getStringPref(String value, String defaultValue) {
        return (String) valueOrDefault(value, defaultValue);
    }

    /**
     * Parses value as a decimal int; a null, empty or non-numeric value gives defaultValue.
     */
    public static int getIntPref(String value, int defaultValue) {
        if (value != null) {
            try {
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                // falls through to the default
            }
        }
        return defaultValue;
    }
}
