package com.tencent.odk.client.utils;

import android.util.Log;

import com.tencent.odk.LogCallback;
import com.tencent.odk.StatConfig;

/**
 * Log of the stats service: errors always go to logcat, info and warnings only in debug mode;
 * every line also goes to the callback set through StatConfig.setLogCallback.
 */
public class StatLog {
    private static final String TAG = "odk";
    private static volatile LogCallback logCallback;

    public static void setLogCallback(LogCallback callback) {
        logCallback = callback;
    }

    public static void info(String message) {
        log(Log.INFO, message);
    }

    public static void warn(String message) {
        log(Log.WARN, message);
    }

    public static void error(String message) {
        log(Log.ERROR, message);
    }

    public static void error(String message, Throwable t) {
        log(Log.ERROR, message + " " + Log.getStackTraceString(t));
    }

    private static void log(int priority, String message) {
        if (priority == Log.ERROR || StatConfig.isDebugEnable()) {
            Log.println(priority, TAG, message);
        }
        LogCallback callback = logCallback;
        if (callback != null) {
            callback.onLog(priority, message);
        }
    }
}
