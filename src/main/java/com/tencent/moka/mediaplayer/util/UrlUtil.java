/*
 * Reads parts of a URL string with android.net.Uri, answering false or an empty string for empty
 * input or a missing part instead of null.
 */
package com.tencent.moka.mediaplayer.util;

import android.net.Uri;
import android.text.TextUtils;

public class UrlUtil {

    /** A path with no scheme, or a file:// or content:// URL. */
    public static boolean isLocalUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // A bare path such as /sdcard/a.mp4 has no scheme and counts as local.
        String scheme = Uri.parse(url).getScheme();
        return scheme == null || "file".equalsIgnoreCase(scheme) || "content".equalsIgnoreCase(scheme);
    }

    public static String getQueryParameter(String url, String key) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        try {
            // Uri throws for non-hierarchical URLs such as mailto:x, and the catch below turns
            // that into an empty string.
            String value = Uri.parse(url).getQueryParameter(key);
            return value == null ? "" : value;
        } catch (Exception e) {
            return "";
        }
    }

    /** The host of url. */
    public static String getServerIp(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String host = Uri.parse(url).getHost();
        return host == null ? "" : host;
    }
}
