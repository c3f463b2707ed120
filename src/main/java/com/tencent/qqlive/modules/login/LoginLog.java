/*
 * Static logging front end that routes every message through one LogPrinter to android.util.Log;
 * only debug output is switched by the flag, while info and error messages always print.
 */
package com.tencent.qqlive.modules.login;

import android.util.Log;

public class LoginLog {

    public static class LogPrinter {
        public void logDebug(String tag, String message) {
            Log.d(tag, message);
        }


        public void logError(String tag, String message) {
            Log.e(tag,message);
        }

        public void logInfo(String tag, String message) {
            Log.i(tag, message);
        }

    }

    // NOTE: use LoginConfig.setDebug(boolean) to enable or disable
    private static boolean sIsDebug = true;
    private static LogPrinter sLogPrinter = new LogPrinter();

    static void setEnabled(boolean isEnable) {
    	sIsDebug = isEnable;
    }

    public static void info(String tag, String msg) {
        sLogPrinter.logInfo(tag, msg);
    }


    public static void error(String tag, String msg) {
        sLogPrinter.logError(tag, msg);
    }

    public static void logException(String tag, Throwable e) {
        sLogPrinter.logError(tag, Log.getStackTraceString(e));
    }

    public static void debug(String tag, String msg) {
        if (sIsDebug) {
            sLogPrinter.logDebug(tag, msg);
        }
    }

    /**
     * Returns -1 and logs nothing for a null format, otherwise 0; if String.format throws, for
     * instance "%d" given a string, the stack trace is printed and the raw format string is logged
     * at info level instead.
     */
    public static int logFormatted(String tag, String fmt, Object... args) {
        int r = -1;
        if (fmt != null) {
            r = 0;
            String ret = fmt;
            try {
                ret = String.format(fmt, args);
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
            info(tag, ret);
        }
        return r;
    }
}
