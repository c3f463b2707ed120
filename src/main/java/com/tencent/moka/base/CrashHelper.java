/*
 * Sets up crash, native crash and ANR reporting, and finds the current process name.
 * initCrashReporting registers MokaCrashListener with a merging strategy capped at 300 log rows
 * and tags reports with the guid and login uin. It points native crash dumps to the private tomb
 * directory, stops ANR monitoring outside debug builds and installs MokaUncaughtHandler on the
 * main thread. readProcessName first asks ActivityManager for the entry matching this pid, then
 * falls back to /proc/<pid>/cmdline.
 */
package com.tencent.moka.base;

import android.app.ActivityManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tencent.feedback.anr.ANRReport;
import com.tencent.feedback.eup.CrashReport;
import com.tencent.feedback.eup.CrashStrategyBean;
import com.tencent.moka.component.login.GuidManager;
import com.tencent.moka.component.login.LoginManager;
import com.tencent.moka.config2.FeatureFlags;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.List;

/**
 * 崩溃上报助手
 */

public class CrashHelper {

    @NonNull
    public static String readProcessName() {
        String processName = getProcessNameFromAm();
        // An empty string from the ActivityManager lookup means no match; any other value is
        // returned directly.
        if (processName.length() != 0) {
            return processName;
        }

        BufferedReader reader;
        try {
            final File statFile = new File("/proc/" + android.os.Process.myPid()
                    + "/cmdline");
            reader = new BufferedReader(new FileReader(statFile));
        } catch (Throwable e1) {
            e1.printStackTrace();
            // If the file cannot be opened, the empty name from the first lookup is returned.
            return processName;
        }

        try {
            String line = reader.readLine();
            if (!TextUtils.isEmpty(line)) {
                // trim also strips the NUL padding at the end of cmdline, because String.trim
                // removes every character at or below U+0020.
                processName = line.trim();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e2) { // CHECKSTYLE IGNORE THIS LINE
                }
            }
        }
        // Never null: the result is an empty string when both lookups fail.
        return processName;
    }

    @NonNull
    private static String getProcessNameFromAm() {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) MokaApplication.getInstance().getSystemService(
                Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = mActivityManager.getRunningAppProcesses();
        if (processInfos != null) {
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                // Matches by pid; entries with a null process name are skipped.
                if (info.pid == pid && info.processName != null) {
                    return info.processName;
                }
            }
        }
        return "";
    }

    public static void setCrashUserId(Context cxt) {
        try {
            // The user id joins the guid and the login manager's uin with an underscore.
            CrashReport.setUserId(cxt, GuidManager.getInstance().getGuid() + "_" + LoginManager.getInstance().getQQUin());
        } catch (ExceptionInInitializerError e) {
            e.printStackTrace();
        }

    }

    public static void initCrashReporting(Context context) {
        MokaCrashListener crashListener = new MokaCrashListener();
        CrashStrategyBean strategy = new CrashStrategyBean();
        strategy.setMerged(true);
        strategy.setMaxLogRow(300);
        CrashReport.initCrashReport(context, crashListener, null, true, strategy);

        setCrashUserId(context);

        File tombFile = context.getDir("tomb", Context.MODE_PRIVATE);
        CrashReport.initNativeCrashReport(context, tombFile.getAbsolutePath(), true);
        // ANR monitoring stays on only in debug builds.
        if (!FeatureFlags.isDebug()) {
            ANRReport.stopANRMonitor();
        }
        // The handler is installed through a post to the main thread, so it happens after the
        // current work rather than during this call.
        MokaUncaughtHandler.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                MokaUncaughtHandler.getInstance().installHandler();
            }
        });
    }

}
