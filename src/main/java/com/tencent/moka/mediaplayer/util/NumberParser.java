package com.tencent.moka.mediaplayer.util;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

/**
 * Number parsing with defaults, and the handler message helper the engine posts its events with.
 */
public class NumberParser {

    /** Posts what/arg1/arg2/obj to handler; a null handler drops the message. */
    public static void sendMessage(Handler handler, int what, int arg1, int arg2, Object obj) {
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage(what, arg1, arg2, obj);
        handler.sendMessage(msg);
    }

    public static int parseInt(String s, int def) {
        if (TextUtils.isEmpty(s)) {
            return def;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static int toInt(String s, int def) {
        return parseInt(s, def);
    }

    /** The value of key in a cookie string ("k1=v1; k2=v2"), "" if absent. */
    public static String getValueFromCookie(String cookie, String key) {
        if (TextUtils.isEmpty(cookie) || TextUtils.isEmpty(key)) {
            return "";
        }
        for (String part : cookie.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0 && part.substring(0, eq).trim().equals(key)) {
                return part.substring(eq + 1).trim();
            }
        }
        return "";
    }

    public static int parseIntOrDefault(String s, int def) {
        return parseInt(s, def);
    }

    public static long parseLong(String s, long def) {
        if (TextUtils.isEmpty(s)) {
            return def;
        }
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static int parse(String s, int def) {
        return parseInt(s, def);
    }

    /** Compares two definitions by level (sd < hd < shd < fhd). */
    public static int compare(String definition1, String definition2) {
        return NetworkUtil.getDefinitionLevel(definition1) - NetworkUtil.getDefinitionLevel(definition2);
    }

    public static long parse(String s, long def) {
        return parseLong(s, def);
    }

    public static long parseNumber(String s, long def) {
        return parseLong(s, def);
    }

    public static boolean isP2pUrl(String url) {
        return url != null && url.toLowerCase().startsWith("p2p");
    }

    /** The last path segment of url, without its query. */
    public static String getFileNameFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String path = Uri.parse(url).getLastPathSegment();
        return path == null ? "" : path;
    }

    public static Context getViewContext(View view) {
        return view == null ? null : view.getContext();
    }
}
