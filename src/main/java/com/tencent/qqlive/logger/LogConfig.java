package com.tencent.qqlive.logger;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.tencent.mars.xlog.Xlog;
import com.tencent.qqlive.utils.AppContext;

/**
 * Process-wide static settings read by the writers. getInstance only returns the shared object for
 * chained setters.
 */
public final class LogConfig {
    private static volatile Context appContext;
    private static volatile String externalLogDir;
    private static volatile String internalLogDir;
    private static volatile String logPrefix = "QQLiveLog";

    private static LogConfig sharedInstance = new LogConfig();

    private LogConfig(){}

    public static LogConfig getInstance() {
        return sharedInstance;
    }

    /**
     * Runs only while a log dir is null and a context is available. Each dir that is still null
     * is derived here, so internalLogDir is set even after init has set externalLogDir.
     */
    private static void resolveLogDirs() {
        if (externalLogDir == null || internalLogDir == null) {
            Context context = getAppContext();
            if (context != null) {
                if (internalLogDir == null) {
                    internalLogDir = context.getFilesDir() + "/log/";
                }
                if (externalLogDir == null) {
                    externalLogDir = context.getExternalFilesDir("") + "/log/";
                }
            }
        }
    }

    public static String getExternalLogDir() {
        resolveLogDirs();
        return externalLogDir;
    }

    public static String getInternalLogDir() {
        resolveLogDirs();
        return internalLogDir;
    }

    /**
     * Falls back to AppContext lazily and may still return null, in which case the log dirs stay
     * unresolved.
     */
    static Context getAppContext() {
        if (appContext == null) {
            appContext = AppContext.getContext();
        }
        return appContext;
    }

    static String getLogPrefix() {
        return logPrefix;
    }

    /**
     * 初始化 Logger
     *
     * @param context   Logger 依赖的 Context，建议优先使用 ApplicationContext，以免出现内存泄漏
     * @param logFolder 日志文件的存储目录
     */
    public static LogConfig init(Context context, String logFolder) {
        // 优先赋值 ApplicationContext，以免内存泄漏
        if (context instanceof Application) {
            // context must be non-null: a null one fails the instanceof test and is then
            // dereferenced in the next check.
            appContext = context;
        } else if (context.getApplicationContext() != null) {
            appContext = context.getApplicationContext();
        } else {
            Log.w("QQLiveLogConfig", "initLogger(context=" + context + ", logFolder=" + logFolder + ") may cause context leak!!!");
            appContext = context;
        }
        // Must run before the first log call for the router to pick the Xlog writer.
        externalLogDir = logFolder;

        return getInstance();
    }

    /**
     * 设置是否允许显示控制台日志
     *
     * @param enabled <code>true</code>:允许显示控制台日志
     * <code>false</code>:不显示控制台日志
     * @return 当前配置
     */
    public LogConfig setConsoleLogEnabled(boolean enabled) {
        Xlog.setConsoleLogOpen(enabled);
        return this;
    }

    /**
     * 设置日志文件的前缀
     *
     * @param prefix 日志前缀，为 null 时不修改
     * @return 当前配置
     */
    public LogConfig setLogPrefix(String prefix) {
        // The prefix is read when the Xlog writer is built, so a change after the first log call
        // does not rename the files.
        if (prefix != null) {
            logPrefix = prefix;
        }
        return this;
    }

}
