/*
 * Static logging facade that sends info and error messages to logcat through one LogPrinter owned
 * by a singleton, gated by the public enabled flag, plus a string buffer that callers append to.
 */
package com.tencent.qqlive.utils;

import android.util.Log;

public final class Logger {

    public static boolean enabled = true;
    public static String logBuffer = "";
    private static String TAG = "UtilsDebug";
    public static Logger instance = new Logger();
    private LogPrinter printer = new LogPrinter();

    private Logger() {
    }

    public static final void logInfo(String tag, String log) {
        if (!enabled) {
            return;
        }
        instance.printer.info(tag, log);
    }

    public static final void logError(String tag, String log, Throwable e) {
        if (!enabled) {
            return;
        }
        // Formatting a stack trace into one string can run out of memory; catching
        // OutOfMemoryError drops the message instead of letting it reach the caller.
        try {
            instance.printer.error(tag, log + "\n" + Log.getStackTraceString(e));
        } catch (OutOfMemoryError ignored) {
            ;
        }
    }

    public static void appendLog(String log) {
        // Each call builds a new string with a leading newline, and enabled is not checked here.
        logBuffer += "\n" + log;
    }

    public static class LogPrinter {
        public void info(String tag, String log) {
            Log.i(tag, log);
        }

        public void error(String tag, String log) {
            Log.e(tag, log);
        }
    }
}
