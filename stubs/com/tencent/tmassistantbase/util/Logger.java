// Stand-in for the app-store SDK's base library (com.tencent.tmassistantbase), which can't be had:
// its second log, written to logcat.
package com.tencent.tmassistantbase.util;

import android.util.Log;

public class Logger {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
