/*
 * Static logging facade that forwards every message to the LogRouter singleton with a null time
 * and a fixed priority: 0 verbose, 1 info, 2 debug, 3 warn, 4 error.
 */
package com.tencent.qqlive.logger;

import android.text.TextUtils;

public class Logger {

    public static void info(String tag, String msg) {
        LogRouter.getInstance().log(null, tag, msg, 1);
    }

    /**
     * 输出info日志，直接拼接所有参数
     *
     * @param tag 标志
     * @param msg 内容
     */
    public static void infoJoined(String tag, Object... msg) {
        // Null or empty arguments log nothing; arguments are joined with no separator, using each
        // one's string form.
        if (msg != null && msg.length > 0) {
            String joined = TextUtils.join("", msg);
            LogRouter.getInstance().log(null, tag, joined, 1);
        }
    }

    /**
     * 输出info日志，采用format字符串功能。
     *
     * @param tag 输入标签
     * @param msg 输入信息
     */
    public static void infoFormatted(String tag, String msg, Object... objs) {
        // An empty format logs nothing. If formatting fails, the trace goes to stderr and the
        // unformatted string is logged instead.
        if (!TextUtils.isEmpty(msg)) {
            try {
                msg = String.format(msg, objs);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            LogRouter.getInstance().log(null, tag, msg, 1);
        }
    }

    public static void verbose(String tag, String msg) {
        LogRouter.getInstance().log(null, tag, msg, 0);
    }

    public static void warn(String tag, String msg) {
        LogRouter.getInstance().log(null, tag, msg, 3);
    }

    public static void debug(String tag, String msg) {
        LogRouter.getInstance().log(null, tag, msg, 2);
    }

    public static void error(String tag, String msg) {
        LogRouter.getInstance().log(null, tag, msg, 4);
    }

    public static void errorWithStack(String tag, Throwable throwable) {
        errorWithMessageAndStack(tag, "", throwable);
    }

    public static void errorWithMessageAndStack(String tag, String msg, Throwable throwable) {
        // An empty message logs just the stack trace; otherwise the trace follows the message on a
        // new line.
        if (TextUtils.isEmpty(msg)) {
            msg = android.util.Log.getStackTraceString(throwable);
        } else {
            msg = msg + '\n' + android.util.Log.getStackTraceString(throwable);
        }
        LogRouter.getInstance().log(null, tag, msg, 4);
    }
}
