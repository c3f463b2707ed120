/*
 * Formats a message, prefixes it with the file name, and routes it either to the installed log
 * listener or to android.util.Log, never to both. The level is mapped by thresholds, and the
 * exception helpers log full stack traces at the error level.
 */
package com.tencent.moka.mediaplayer.util;

import android.util.Log;

import com.tencent.moka.mediaplayer.api.MediaPlayerApi2;

/**
 * The engine's log: levels 10 error, 20 warning, 40 info, 50 debug, 60 verbose. Lines go to the
 * listener set by MediaPlayerApi2.setLogListener, else to android.util.Log. A message with
 * arguments is a String.format pattern.
 */
public class Logger {

    public static void log(String file, int line, int level, String tag, String format, Object... args) {
        String msg = format;
        // Formatting happens only when arguments are present, so a message without arguments may
        // contain a bare '%'.
        if (args != null && args.length > 0 && format != null) {
            try {
                msg = String.format(format, args);
            } catch (Exception e) {
                StringBuilder sb = new StringBuilder(format);
                for (Object a : args) {
                    sb.append(' ').append(a);
                }
                msg = sb.toString();
            }
        }
        String text = "[" + file + "] " + msg;
        MediaPlayerApi2.LogListener listener = MediaPlayerApi2.getLogListener();
        if (listener != null) {
            // The checks are ranges, not exact matches: 30 is logged as info and 70 as verbose.
            if (level <= 10) {
                listener.error(tag, text);
            } else if (level <= 20) {
                listener.warning(tag, text);
            } else if (level <= 40) {
                listener.info(tag, text);
            } else if (level <= 50) {
                listener.debug(tag, text);
            } else {
                listener.verbose(tag, text);
            }
            // Returns early so that lines sent to the listener do not also reach logcat.
            return;
        }
        // Uses the same thresholds as the listener. A null tag is replaced by a fixed default.
        Log.println(level <= 10 ? Log.ERROR : level <= 20 ? Log.WARN : level <= 40 ? Log.INFO : level <= 50 ? Log.DEBUG : Log.VERBOSE,
                tag == null ? "MediaPlayerMgr" : tag, text);
    }

    public static void log(String tag, Throwable e) {
        // Logs the full stack trace at the error level with an empty file name.
        log("", 0, 10, tag, Log.getStackTraceString(e));
    }

    public static void logException(String tag, Throwable e) {
        log(tag, e);
    }

    public static void printException(String tag, Throwable e) {
        log(tag, e);
    }

    public static void printTag(String file, int line, int level, String tag, String format, Object... args) {
        log(file, line, level, tag, format, args);
    }

    public static void printLog(String file, int line, int level, String tag, String format, Object... args) {
        log(file, line, level, tag, format, args);
    }
}
