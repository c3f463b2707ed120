/*
 * Singleton that links the callers' DownloadCallback to the two download paths.
 * handleUpdateResponse and startYybUpdate decode the response bytes and keep the callback. The
 * first asks YybSdkHelper for an update check; the second starts the download through
 * YybSdkHelper.update. Progress and state codes come back through the package-private methods,
 * which forward them to the callback and keep the progress notification in step. destroy clears
 * this shared state unless a forced update is active.
 */
package com.tencent.moka.update2;

import android.os.RemoteException;

import com.tencent.moka.R;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.protocol.jce.AppUpdateResponse;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.MokaLog;
import com.tencent.qqlive.services.download.DownloadCallback;

public class UpdateManager {
    private AppUpdateResponse updateResponse;
    private DownloadCallback updateCallback;
    private NotificationHelper notificationHelper;

    private static class UpdateManagerHolder {
        private static UpdateManager INSTANCE = new UpdateManager();
    }

    public static UpdateManager getInstance() {
        return UpdateManagerHolder.INSTANCE;
    }

    /**
     * updateResponse is overwritten even when the callback is null; the callback is only replaced
     * when decoding succeeds and a callback is given.
     */
    public synchronized void handleUpdateResponse(byte[] response, DownloadCallback callback) {
        updateResponse = parseResponse(response);
        if (updateResponse == null || callback == null) {
            return;
        }

        updateCallback = callback;
        YybSdkHelper.getInstance().startUpdateCheck();
    }

    /**
     * Sizes are passed on unchanged; YybSdkHelper uses -1 as the downloaded size when there is no
     * partial download to report.
     */
    void onDownloadProgress(long downloadedSize, long totalSize) {
        try {
            if (updateCallback != null) {
                updateCallback.onProgress(downloadedSize, totalSize);
            }
        } catch (RemoteException e) {
            MokaLog.warning("UpdateManagerService", e.getLocalizedMessage());
        }
    }

    public synchronized void startYybUpdate(byte[] response, long uin,
            DownloadCallback callback) {
        updateResponse = parseResponse(response);
        if (updateResponse == null || callback == null) {
            return;
        }

        updateCallback = callback;
        // The iInExperience flag chooses the path: when set, SelfUpdateDownloader fetches
        // strPackageUri; otherwise the YYB SDK performs the update.
        YybSdkHelper.getInstance().update(AppUtils.isOneState(updateResponse.iInExperience),
                updateResponse.strPackageUri, uin,
                updateResponse.iVersionCode);
    }


    /**
     * Example: 512 of 2048 bytes gives 512*100/2048 = 25. A total of zero or less sends nothing
     * and leaves the notification unchanged.
     */
    void onDownloadProgressPercent(long downloadedSize, long totalSize) {

        if (totalSize > 0) {
            int progress = (int) (downloadedSize * 100 / totalSize);
            try {
                if (updateCallback != null) {
                    updateCallback.onError(progress);
                }
            } catch (RemoteException e) {
                MokaLog.warning("UpdateManagerService", e.getLocalizedMessage());
            }
            showNotification(progress);
        }
    }

    /**
     * The notification is handled first, so it is already gone for codes 3 and 8 when the callback
     * hears the state.
     */
    void onDownloadStateChanged(int newState) {
        handleStatusCode(newState);
        try {
            if (updateCallback != null) {
                updateCallback.onComplete(newState);
            }

        } catch (RemoteException e) {
            MokaLog.warning("UpdateManagerService", e.getLocalizedMessage());
        }

    }

    /**
     * Code 8 is what UpdateStateReporter sends when a download succeeds.
     */
    private void handleStatusCode(int newState) {
        if (newState == 3 ||
                newState == 8) {
            cancelNotification();
        }
    }

    private void showNotification(int percent) {
        ensureNotificationHelper();
        notificationHelper.showProgressNotification(R.mipmap.ic_launcher,
                R.string.app_name, percent);
    }

    /**
     * Created on the first progress update; until then, cancelNotification has nothing to remove.
     */
    private void ensureNotificationHelper() {
        if (notificationHelper == null) {
            notificationHelper = new NotificationHelper();
            notificationHelper.init(MokaApplication.getInstance());
        }
    }

    private void cancelNotification() {
        if (notificationHelper != null) {
            notificationHelper.cancelNotification();
        }
    }

    /**
     * Any decoding exception yields null, which both public entry points treat as a reason to
     * ignore the request.
     */
    private AppUpdateResponse parseResponse(byte[] data) {
        AppUpdateResponse response = null;
        try {
            response = new AppUpdateResponse();
            com.qq.taf.jce.c jceInputStream = new com.qq.taf.jce.c(data);
            jceInputStream.a("UTF-8");
            response.readFrom(jceInputStream);
        } catch (Exception e) {
            response = null;
        }

        return response;
    }

    /**
     * With force false and a forced update pending, nothing is cleared, so the download and its
     * notification keep running. Otherwise the callback and response are dropped, the download
     * client is released and the notification removed.
     */
    public synchronized void destroy(boolean force) {
        MokaLog.debug("UpdateManagerService", " destroy");
        if (force || !isForceUpdate()) {
            updateCallback = null;
            updateResponse = null;
            SelfUpdateDownloader.getInstance().release();
            cancelNotification();
        }
    }

    /**
     * Synchronized like destroy; the lock is re-entrant, so calling it from destroy does not
     * block.
     */
    private synchronized boolean isForceUpdate() {
        return updateResponse != null
                && AppUtils.isOneState(updateResponse.iUpdateType);
    }
}
