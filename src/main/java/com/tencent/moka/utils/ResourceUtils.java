package com.tencent.moka.utils;

/**
 * Resource look-ups that never throw.
 */
public class ResourceUtils {

    public static String getStringSafe(int resId) {
        return AppUtils.getStringSafe(resId);
    }
}
