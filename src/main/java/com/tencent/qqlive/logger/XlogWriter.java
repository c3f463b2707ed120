/*
 * Sends log lines to the Xlog native appender, which writes files into the log dirs from
 * LogConfig, and bundles those files on request. The constructor opens the appender once with a
 * file name prefix built from the process name, and captures the main thread id that is stamped on
 * every line. Flushing happens only through flush or isExpired. writeLogs gathers the .xlog files
 * newest first and hands them to LogFileWriter.
 */
package com.tencent.qqlive.logger;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mars.xlog.Xlog;
import com.tencent.qqlive.utils.AppContext;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 将日志写进Xlog文件中
 */
class XlogWriter implements LogSink {

    private static final FilenameFilter XLOG_FILTER = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            return filename.endsWith(".xlog");
        }
    };

    private int pid = android.os.Process.myPid();

    private Xlog xlog;
    private String processName;
    private long mainThreadId;

    XlogWriter() {
        mainThreadId = Looper.getMainLooper().getThread().getId();

        // Picks the process name suffix. An empty name gives "PID" plus the pid, and "app:push"
        // gives "push", so the default prefix becomes QQLiveLog_push. A name with no ':' gives an
        // empty suffix and the bare prefix.
        String appProcName = AppContext.getProcessName(LogConfig.getAppContext());
        if (TextUtils.isEmpty(appProcName)) {
            processName = "PID" + pid;
        } else {
            String[] splits = appProcName.split(":");
            if (splits != null && splits.length >= 2) {
                processName = splits[splits.length - 1];
            } else {
                processName = "";
            }
        }
        // Caps each log file at 1024 * 512 = 524288 bytes.
        Xlog.appenderSetMaxFileSize(1024 * 512);
        Xlog.open(true, 1, 0,
                LogConfig.getInternalLogDir(),
                LogConfig.getExternalLogDir(),
                LogConfig.getLogPrefix() + (processName.length() > 0 ? "_" : "") + processName,
                ""); // 不加密
        xlog = new Xlog();
        Log.e("QQLiveXLogger", "new:" + appProcName + "," + processName);
    }

    @Override
    public void log(String module, String tag, String msg, int level) {
        // The module argument is not written; each line carries the pid, the calling thread's id
        // and the main thread id.
        Xlog.logWrite2(level, tag, "", "", 0, pid, Thread.currentThread().getId(), mainThreadId, msg);
    }

    @Override
    public boolean isExpired(long now) {
        // Flushes on every check and always reports expired.
        xlog.appenderFlush(true);
        return true;
    }

    @Override
    public void flush() {
        xlog.appenderFlush(true);
    }

    @Override
    public void writeLogs(OutputStream outs,
                          boolean withLogcat,
                          long maxSize,
                          List<File> extraFiles) throws IOException {
        String externalLogDir = LogConfig.getExternalLogDir();

        List<File> logFiles = listLogFiles(externalLogDir);

        LogFileWriter.writeLogs(outs, withLogcat, logFiles, maxSize, extraFiles);
    }

    /**
     * Returns null when the dir is missing or cannot be listed, and that null goes straight to
     * LogFileWriter.
     */
    private static List<File> listLogFiles(String externalLogDir) {
        File logDirsFile = new File(externalLogDir);
        if (logDirsFile.exists()) {
            File[] files = logDirsFile.listFiles(XLOG_FILTER);
            if (files != null) {
                Arrays.sort(files, FILE_NEWEST_FIRST);
                return Arrays.asList(files);
            }
        }
        return null;
    }

    /**
     * Sorts File objects by last-modified time, newest first.
     */
    private static final Comparator<File> FILE_NEWEST_FIRST = new Comparator<File>() {
        @Override
        public int compare(File f1, File f2) {
            long diff = f1.lastModified() - f2.lastModified();

            // Maps the long difference to -1, 0 or 1 instead of casting it to int, which could
            // flip its sign on large gaps. For example, f1 at 2000 and f2 at 1000 give a diff of
            // 1000, so -1 puts f1 first.
            return diff > 0 ? -1 : (diff < 0 ? 1 : 0);
        }
    };
}
