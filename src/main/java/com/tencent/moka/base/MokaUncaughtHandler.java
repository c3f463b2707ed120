/*
 * A process-wide uncaught exception handler that also classifies the current process. init reads
 * the process name and maps it to a type: 16 when it equals the package name, 17 when it contains
 * "services" or "cache", and 18 otherwise; the constructor presets 16, so isMainProcess is true
 * until init runs. installHandler puts this handler in front of the previous default handler,
 * once. Finalizer timeouts are only reported as an event. A full SQLite database shows a toast,
 * clears caches and rethrows after three seconds. Every other exception flushes the log, goes to
 * the previous handler and finishes all activities.
 */
package com.tencent.moka.base;

import android.app.Application;
import android.database.sqlite.SQLiteFullException;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.tencent.moka.R;
import com.tencent.moka.config2.FeatureFlags;
import com.tencent.moka.mediaplayer.config.MediaPlayerConfig;
import com.tencent.moka.report.EventReporter;
import com.tencent.moka.utils.FileUtil;
import com.tencent.moka.utils.MokaLog;
import com.tencent.moka.utils.StackTraceUtils;
import com.tencent.qqlive.utils.ThreadManager;

public class MokaUncaughtHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Substrings that classify a process whose name differs from the package name as type 17.
     */
    private static final String[] processKeywords = {"services", "cache"};

    /**
     * Bound to the main looper when the class loads; both post helpers use it.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void postOnMainThread(Runnable toastRunnable) {
        mainHandler.post(toastRunnable);
    }

    public static void postOnMainThreadDelayed(Runnable toastRunnable, long delayMillis) {
        mainHandler.postDelayed(toastRunnable, delayMillis);
    }

    private int processType;
    private String processName;
    private Application application;
    /**
     * The handler that was the default before installHandler; every crash outside the disk-full
     * branch is forwarded to it.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    private MokaUncaughtHandler() {
        processType = 16;
        application = MokaApplication.getInstance();
    }

    public static MokaUncaughtHandler getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static MokaUncaughtHandler instance = new MokaUncaughtHandler();
    }

    public void init() {
        processName = CrashHelper.readProcessName();
        processType = resolveProcessType(processName);
        Log.i("MokaApplicationHelper", "ApplicationWrapper:attachBaseContext: process = "
                + processName + ", processType = " + processType);
    }

    public boolean isMainProcess() {
        return processType == 16;
    }

    public boolean isSecondaryProcess() {
        return processType == 17;
    }

    private int resolveProcessType(String processName) {
        // Example: for package p, the process p:cache gives 17 and p:push gives 18. processName
        // must be non-null here.
        if (!processName.equals(application.getPackageName())) {
            for (String pattern : processKeywords) {
                if (processName.contains(pattern)) {
                    return 17;
                }
            }
            return 18;
        }
        return 16;
    }

    private void handleCrash(final Thread thread, final Throwable throwable) {
        if (throwable != null && FeatureFlags.isDebug()) {
            MokaLog.debug("CRASH", StackTraceUtils.getStackTraceString(throwable));
        }
        if (throwable instanceof SQLiteFullException) {
            Handler handler;
            // The toast and the delayed rethrow go to the ThreadManager looper, unless the crash
            // came from that manager's handler thread, in which case they go to the main looper.
            if (thread != ThreadManager.getInstance().getHandlerThread()) {
                handler = new Handler(ThreadManager.getInstance().getLooper());
            } else {
                handler = new Handler(Looper.getMainLooper());
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(application, R.string.disk_full_toast_text, Toast.LENGTH_LONG).show();
                }
            });
            // Three seconds later the exception is thrown again wrapped in a RuntimeException.
            // That wrapper is not an SQLiteFullException, so when it reaches this handler again it
            // takes the other branch instead of repeating the toast.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    throw new RuntimeException(throwable);
                }
            }, 3000);
            // Cache clearing is best effort; its own failures are swallowed so they cannot replace
            // the original crash.
            try {
                Fresco.getImagePipeline().clearDiskCaches();
                FileUtil.deleteFolder(FileUtil.getCacheDir());
            } catch (Throwable t) {
                //do nothing
            }
        } else {
            // Pending log output is flushed before the previous handler runs, since that handler
            // may end the process.
            MokaLog.syncFlush(500);
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, throwable);
            }
            ActivityStack.finishAll();
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // A null throwable is logged as the text "ex null".
        MokaLog.logFormat("MokaApplicationHelper", "uncaughtException:", throwable != null ? throwable : "ex null");
        MokaLog.logCommonProperties();
        String stackTraceString = StackTraceUtils.getStackTraceString(throwable);
        // FinalizerDaemon 超时异常只上报，不按崩溃处理
        if (!TextUtils.isEmpty(stackTraceString)
                && stackTraceString.contains("java.util.concurrent.TimeoutException")
                && stackTraceString.contains("FinalizerDaemon")
                && stackTraceString.contains("finalize")) {
            EventReporter.trackEventWithParams("timeout_exception_report");
        } else {
            if (MediaPlayerConfig.PlayerConfig.is_need_update_java_crash_log) {
                MokaLog.debug("MokaApplicationHelper", "uncaughtException:" + stackTraceString);
            }
            handleCrash(thread, throwable);
        }
    }

    public void installHandler() {
        // The null check makes repeated calls do nothing, so this handler is never saved as its
        // own previous handler.
        if (null == defaultHandler) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }
}
