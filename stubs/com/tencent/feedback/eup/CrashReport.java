// Stand-in for the crash-report SDK: catches uncaught Java exceptions, runs the app's
// CrashHandleListener hooks as the SDK does, and writes each crash record to the app's
// "crash_records" dir (nothing is uploaded), then hands the crash on to the previous handler.
package com.tencent.feedback.eup;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashReport {
    private static Context appContext;
    private static CrashHandleListener listener;
    private static CrashStrategyBean strategy;
    private static String userId = "";
    private static String nativeDir;

    /** uploadListener: the SDK's upload callback; records are kept locally here, so it is unused. */
    public static synchronized void initCrashReport(Context context, CrashHandleListener crashListener,
                                                    Object uploadListener, boolean isDebug,
                                                    CrashStrategyBean crashStrategy) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        listener = crashListener;
        strategy = crashStrategy != null ? crashStrategy : new CrashStrategyBean();
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                try {
                    handleCrash(thread, throwable);
                } catch (Throwable t) {
                    Log.e("CrashReport", "crash handling failed", t);
                }
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }

    public static void setUserId(Context context, String id) {
        userId = id;
    }

    public static void initNativeCrashReport(Context context, String tombDir, boolean isDebug) {
        // Native crashes can't happen in this host; the directory is kept for the record.
        nativeDir = tombDir;
        new File(tombDir).mkdirs();
    }

    static void handleCrash(Thread thread, Throwable throwable) throws Exception {
        CrashHandleListener l = listener;
        if (l == null) {
            return;
        }
        StringWriter stack = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stack));
        String crashStack = stack.toString();
        String process = appContext.getPackageName();
        long time = System.currentTimeMillis();
        l.onCrashHandleStart(false);
        byte[] extraData = l.getCrashExtraData(false, process, thread.getName(), crashStack, 0, time);
        String extraMessage = l.getCrashExtraMessage(false, process, thread.getName(), crashStack, 0, time);
        if (l.onCrashSaving(false, process, thread.getName(), crashStack, 0, time,
                String.valueOf(throwable.getMessage()), null, null, extraMessage)) {
            File dir = new File(appContext.getFilesDir(), "crash_records");
            dir.mkdirs();
            String[] lines = crashStack.split("\n");
            StringBuilder record = new StringBuilder();
            record.append("user:").append(userId).append("\nthread:").append(thread.getName()).append("\n");
            for (int i = 0; i < lines.length && i < strategy.getMaxLogRow(); i++) {
                record.append(lines[i]).append("\n");
            }
            record.append(extraMessage).append("\n");
            FileOutputStream out = new FileOutputStream(new File(dir, "crash_" + time + ".txt"));
            try {
                out.write(record.toString().getBytes("UTF-8"));
                if (extraData != null) {
                    out.write(extraData);
                }
            } finally {
                out.close();
            }
        }
        l.onCrashHandleEnd(false);
    }
}
