/*
 * Runs the self-update download through the download SDK client. startDownload creates the client
 * lazily on first use. If the SDK already holds a succeeded task whose file has the expected size,
 * it installs that file and reports code 9; otherwise it starts a new task. The listener sends
 * state changes to UpdateStateReporter, installs the apk once the task succeeds, and passes byte
 * counts to UpdateManager. startDownload and release are synchronized on the same singleton, so
 * release cannot clear the client in the middle of a start.
 */
package com.tencent.moka.update2;

import android.os.Bundle;

import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.utils.AppUtils;
import com.tencent.tmassistantbase.aidl.TMAssistantDownloadTaskInfo;
import com.tencent.tmassistantbase.common.download.ITMAssistantDownloadClientListener;
import com.tencent.tmassistantbase.common.download.TMAssistantDownloadClient;
import com.tencent.tmassistantbase.common.download.TMAssistantDownloadConst;
import com.tencent.tmdownloader.TMAssistantDownloadManager;

/**
 * A class to handle start up/clean up for downloading apk
 *
 */
public class SelfUpdateDownloader {
    private TMAssistantDownloadManager downloadManager;
    private TMAssistantDownloadClient downloadClient;
    /**
     * Installed on the client in initDownloader and removed in release; both callbacks that do
     * work reach UpdateManager, either directly or through UpdateStateReporter.
     */
    private ITMAssistantDownloadClientListener downloadListener = new ITMAssistantDownloadClientListener() {

        @Override
        public void OnDwonloadSDKServiceInvalid(TMAssistantDownloadClient client) {

        }

        @Override
        public void OnDownloadSDKTaskStateChanged(TMAssistantDownloadClient pClient,
                String taskURL, int newState, int errCode, String errMsg) {
            // The state is reported before installation, so the manager gets code 8 for success
            // before the installer is launched.
            UpdateStateReporter.getInstance().reportState(newState);
            if (newState == TMAssistantDownloadConst.DOWNLOAD_STATE_SUCCEED) {
                removeDownloadedApk(taskURL);
            }
        }

        @Override
        public void OnDownloadSDKTaskProgressChanged(TMAssistantDownloadClient pClient,
                String taskURL, long totalReceiveData, long totalReceiveDataLen) {
            // Raw byte counts go on; UpdateManager converts them to a percentage and ignores a
            // total of zero or less.
            UpdateManager.getInstance().onDownloadProgressPercent(totalReceiveData,
                    totalReceiveDataLen);
        }
    };

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialisation
     * makes that creation thread-safe.
     */
    private static class DownloaderHolder {
        private static SelfUpdateDownloader INSTANCE = new SelfUpdateDownloader();
    }

    public static SelfUpdateDownloader getInstance() {
        return DownloaderHolder.INSTANCE;
    }

    /**
     * Does nothing while a client exists. If the SDK returns no client, the failed state is
     * reported, which reportState turns into code 7, and startDownload then returns early. The
     * listener is registered before the SDK is initialised.
     */
    private void initDownloader() {
        if (downloadClient == null) {
            downloadManager = TMAssistantDownloadManager.getInstance(MokaApplication.getInstance());
            downloadClient = downloadManager.getDownloadSDKClient("moka_self_update");
            if (downloadClient == null) {
                UpdateStateReporter.getInstance()
                        .reportState(TMAssistantDownloadConst.DOWNLOAD_STATE_FAILED);
                return;
            }
            downloadClient.registerDownloadTaskListener(downloadListener);
            downloadClient.initTMAssistantDownloadSDK();
        }
    }

    synchronized void startDownload(String url, long uin, int version) {
        initDownloader();
        if (null == downloadClient) {
            return;
        }

        try {
            // The existing task for this URL is checked first so a complete earlier download is
            // reused. When ApkFileVerifier finds a size mismatch, it deletes the file and returns
            // false, and a fresh task is started.
            TMAssistantDownloadTaskInfo taskInfo = downloadClient.getDownloadTaskState(url);
            if (taskInfo != null
                    && ApkFileVerifier
                            .isDownloadedFileValid(taskInfo.mState, taskInfo.mTotalDataLen,
                                    taskInfo.mSavePath)) {
                removeDownloadedApk(url);
                UpdateStateReporter.getInstance().notifyUpdateManager(9);
                return;
            }
            Bundle taskParams = buildTaskParams(uin, version);
            downloadClient.startDownloadTask(url, 2,
                    "application/vnd.android.package-archive", null, null, taskParams);
        } catch (Throwable e) {
            // Any failure while checking or starting the task is reported as code 7.
            UpdateStateReporter.getInstance().notifyUpdateManager(7);
        }
    }

    /**
     * Despite its name, this looks up the task's save path and hands it to AppUtils.installApk; it
     * does nothing when the SDK has no task for the URL. Failures report code 7.
     */
    private void removeDownloadedApk(String taskURL) {
        try {
            TMAssistantDownloadTaskInfo downloadTaskInfo = downloadClient
                    .getDownloadTaskState(taskURL);
            if (downloadTaskInfo != null) {
                AppUtils.installApk(downloadTaskInfo.mSavePath);
            }
        } catch (Throwable e) {
            UpdateStateReporter.getInstance().notifyUpdateManager(7);
        }
    }

    /**
     * Example: uin 12345 and version 20 give version "20", UIN 12345 and UIN type "qqNumber". A
     * uin of 0 or less leaves both UIN fields out.
     */
    private Bundle buildTaskParams(long uin, int version) {
        Bundle param = new Bundle();
        param.putString(TMAssistantDownloadConst.PARAM_TASK_PACKNAME, MokaApplication.getInstance()
                .getPackageName());
        param.putString(TMAssistantDownloadConst.PARAM_TASK_VERSION, String.valueOf(version));
        param.putString(TMAssistantDownloadConst.PARAM_VIA, "ANDROID.YYB.MOKAUPDATE");
        if (uin > 0) {
            param.putLong(TMAssistantDownloadConst.PARAM_UIN, uin);
            param.putString(TMAssistantDownloadConst.PARAM_UIN_TYPE,
                    "qqNumber");
        }
        param.putByte(TMAssistantDownloadConst.PARAM_DOWNLOADTYPE,
                (byte) 1);
        return param;
    }

    /**
     * The listener is unregistered before the client is dropped so no further callbacks arrive.
     * Because downloadClient becomes null, the next startDownload builds a new client.
     */
    public synchronized void release() {
        if (downloadClient != null) {
            downloadClient.unRegisterDownloadTaskListener(downloadListener);
            downloadClient = null;
        }
        if (downloadManager != null) {
            downloadManager.releaseDownloadSDKClient("moka_self_update");
            downloadManager = null;
        }
    }
}
