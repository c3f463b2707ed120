/*
 * Route module logging: log and logError forward to a LogSink, which by default writes to Android
 * Log at debug and error level.
 */
package com.tencent.qqlive.route;

import android.util.Log;

/**
 * Route模块输出Log
 */
public class RouteLog {
    /**
     * Non-final and package-visible, so code in this package can replace the sink.
     */
    static RouteManager.LogSink logger = new RouteManager.LogSink() {

        @Override
        public void log(String tag, String msg) {
            Log.d(tag, msg);
        }

        @Override
        public void logError(String tag, String msg, Throwable error) {
            Log.e(tag, msg, error);
        };

    };

    public static void log(String tag, String msg) {
        logger.log(tag, msg);
    }

    public static void logError(String tag, Throwable error) {
        // Passes an empty message, so only the tag and the throwable's trace carry information.
        logger.logError(tag, "", error);
    }
}
