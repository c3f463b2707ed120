/*
 * Exports app logs as bytes. The async path runs on an IO thread, fills an in-memory buffer
 * through LogRouter, and hands either the bytes or the failure to a callback. readLogcat
 * separately dumps the current logcat buffer into a string by running the logcat command.
 */
package com.tencent.qqlive.logger;

import com.tencent.qqlive.utils.ThreadManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.List;

/**
 * 日志导出工具类
 */
public class LogExporter {

    /**
     * 默认使用6MB的原始日志输出
     *
     * @param callback         导出回调
     * @param includeThreadLog 包含线程日志
     */
    public static void exportLogs(ExportCallback callback, boolean includeThreadLog) {
        // Uses the 6 MB default size estimate and no extra files.
        exportLogsAsync(callback, includeThreadLog, DEFAULT_LOG_SIZE, null);
    }

    /**
     * 异步版本的日志导出
     *
     * @param callback         回调结果
     * @param includeThreadLog 线程日志
     * @param estimateMaxSize  最大文件大小
     * @param extraFiles       额外的文件List
     */
    public static void exportLogsAsync(ExportCallback callback,
                                       boolean includeThreadLog,
                                       long estimateMaxSize,
                                       List<File> extraFiles) {
        // With a null callback no task is posted at all, since the result would have nowhere to
        // go.
        if (callback != null) {
            ThreadManager.getInstance().postIoTask(new Runnable() {
                @Override
                public void run() {
                    // Catching Throwable means any failure, including running out of memory while
                    // buffering, reaches the callback with null bytes.
                    try {
                        ByteArrayOutputStream os = new ByteArrayOutputStream();
                        LogExporter.writeLogs(os, includeThreadLog, estimateMaxSize, extraFiles);
                        // The callback runs on the IO thread, not on the caller's thread.
                        callback.onResult(os.toByteArray(), null);
                    } catch (Throwable e) {
                        callback.onResult(null, e);
                    }
                }
            });
        }
    }

    public static String readLogcat(boolean includeThreadLog) throws IOException {
        Process process = null;

        String logcatCmd;
        if (includeThreadLog) {
            // The -d flag dumps the buffer and exits, so readLine reaches the end; threadtime adds
            // thread ids.
            logcatCmd = "logcat -d -v threadtime";
        } else {
            logcatCmd = "logcat -d -v time";
        }
        process = Runtime.getRuntime().exec(logcatCmd);

        BufferedReader logcatReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        StringBuilder log = new StringBuilder();

        try {
            while ((line = logcatReader.readLine()) != null) {
                log.append(line);
                log.append("\n");
            }
        } finally {
            // Done in finally so the reader and the process are released even when reading fails.
            logcatReader.close();
            process.destroy();
        }

        return log.toString();
    }

    public static void writeLogs(OutputStream targetStream, boolean includeThreadLog,
                                 long estimateMaxSize, List<File> extraFiles) throws IOException {
        LogRouter.getInstance().writeLogs(targetStream, includeThreadLog, estimateMaxSize, extraFiles);
    }

    private static final long DEFAULT_LOG_SIZE = 6L * 1024L * 1024L; //默认6MB

    public interface ExportCallback {
        void onResult(byte[] targetLog, Throwable t);
    }
}
