/*
 * Runs a log upload off the caller's thread and reports its outcome to UploadCallback listeners.
 * upload posts a task to ThreadManager's IO queue. The task calls LogReporter.uploadLog and,
 * depending on its boolean result, notifies the listeners through CallbackList.startNotify with
 * onUploadSuccess or onUploadFail.
 */
package com.tencent.moka.report;

import com.tencent.qqlive.utils.CallbackList;
import com.tencent.qqlive.utils.ThreadManager;

import java.io.File;
import java.util.List;
import java.util.Map;

public class LogUploader {

    public interface UploadCallback {
        void onUploadSuccess();
        void onUploadFail();
    }

    /**
     * Static, so all uploads share one list and every finished upload notifies the same listeners.
     */
    private static final CallbackList<UploadCallback> listeners =  new CallbackList<UploadCallback>();

    public static void upload(final String reportLogId,
                              final int errcode,
                              final int logType,
                              final Map<String, String> params) {
        // Passes null for files and leaves the choice of files to LogExporter.writeLogs.
        upload(reportLogId, errcode, logType, params, null);
    }

    public static void upload(final String reportLogId,
                              final int errcode,
                              final int logType,
                              final Map<String, String> params,
                              final List<File> files) {
        // Returns before the upload starts; callers learn the result only through the listeners.
        ThreadManager.getInstance().postIoTask(new Runnable() {
            @Override
            public void run() {
                if (LogReporter.getInstance().uploadLog(reportLogId, errcode, logType, params, files)) {
                    LogUploader.listeners.startNotify(new CallbackList.Notifier<UploadCallback> () {
                        @Override
                        public void onNotify(UploadCallback callback) {
                            callback.onUploadSuccess();
                        }
                    });
                } else {
                    LogUploader.listeners.startNotify(new CallbackList.Notifier<UploadCallback> () {
                        @Override
                        public void onNotify(UploadCallback callback) {
                            callback.onUploadFail();
                        }
                    });
                }
            }
        });
    }

}
