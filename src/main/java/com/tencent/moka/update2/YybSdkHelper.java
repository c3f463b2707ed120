/*
 * Wraps the YYB SDK, which checks for and downloads updates. The SDK is created once, on first
 * use, with a callback that sends update info to handleUpdateInfo, task statuses to
 * UpdateStateReporter and byte counts to UpdateManager. startUpdateCheck answers through
 * onDownloadProgress using -1 values when there is no partial download. update sends the download
 * either to SelfUpdateDownloader or to the SDK.
 */
package com.tencent.moka.update2;

import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.utils.MokaLog;

/**
 * A class to encapsulate YYB sdk for downloading apk via YYB
 *
 */
public class YybSdkHelper {
    private com.tencent.f.f sdkManager;
    private com.tencent.f.a_2 sdkCallback;

    private com.tencent.f.a_2 createSdkCallback() {
        return new com.tencent.f.a_2() {
            @Override
            public void a(com.tencent.f.c.a_2 updateInfo) {
                handleUpdateInfo(updateInfo);
            }

            @Override
            public void a(int downloadStatus, int errorcode, String errMsg) {
                UpdateStateReporter.getInstance().reportCommand(downloadStatus);
            }

            @Override
            public void a(long downloadedSize, long totalSize) {
                UpdateManager.getInstance().onDownloadProgressPercent(downloadedSize, totalSize);
            }
        };
    }

    private static class YybSdkHelperHolder {
        private static YybSdkHelper INSTANCE = new YybSdkHelper();
    }

    public static YybSdkHelper getInstance() {
        return YybSdkHelperHolder.INSTANCE;
    }

    /**
     * If setup throws, sdkManager is reset to null so callers see the SDK as unavailable and the
     * next call tries again.
     */
    private void initSdk() {
        if (sdkManager == null) {
            MokaApplication app = MokaApplication.getInstance();
            try {
                sdkManager = com.tencent.f.f.a();
                sdkCallback = createSdkCallback();
                sdkManager.a(app, "YOUR_APP_ID", sdkCallback,
                        null, null);
            } catch (Throwable e) {
                MokaLog.warning("YYBSDKHelper", e.getLocalizedMessage());
                sdkManager = null;
            }
        }

    }

    void startUpdateCheck() {
        initSdk();
        if (sdkManager != null) {
            sdkManager.c();
        } else {
            // An SDK that cannot be created is reported the same way as an update with no partial
            // download.
            UpdateManager.getInstance().onDownloadProgress(-1L, 0);
        }
    }

    /**
     * Three outcomes: no update gives (-1, -1); a partial download gives (downloaded, total), with
     * 0 downloaded sent as -1; anything else gives (-1, 0). Example: 400 of 1000 bytes sends (400,
     * 1000); 0 of 1000 sends (-1, 1000).
     */
    private void handleUpdateInfo(com.tencent.f.c.a_2 info) {
        MokaLog.debug("YYBSDKHelper", "get update info by sdk");
        if (!isUpdateAvailable(info)) {
            UpdateManager.getInstance().onDownloadProgress(-1L,
                    -1L);
        } else if (isDownloadIncomplete(info)) {
            long totalSize = info.c();
            long downloadingSize = info.d();
            if (downloadingSize <= 0) {
                downloadingSize = -1L;
            }
            UpdateManager.getInstance().onDownloadProgress(downloadingSize,
                    totalSize);
        } else {
            UpdateManager.getInstance().onDownloadProgress(-1L, 0);
        }

    }

    /**
     * Without the SDK, or when the SDK call throws, code 7 is reported so the caller still gets an
     * outcome.
     */
    void update(boolean isOneState, String url, long uin, int version) {
        if (isOneState) {
            SelfUpdateDownloader.getInstance().startDownload(url, uin, version);
        } else {
            initSdk();
            try {
                if (sdkManager != null) {
                    sdkManager.a(false);
                } else {
                    UpdateStateReporter.getInstance()
                            .notifyUpdateManager(7);
                }
            } catch (Exception e) {
                UpdateStateReporter.getInstance().notifyUpdateManager(7);
            }
        }

    }


    private boolean isUpdateAvailable(com.tencent.f.c.a_2 updateInfo) {
        MokaLog.debug("YYBSDKHelper", "YYBUpdateMethod = " + updateInfo.b());
        return updateInfo.a() == 0
                && updateInfo.b() != 0;
    }

    /**
     * Example: total 1000 with 400 downloaded is incomplete; 1000 of 1000, or a total of 0, is
     * not.
     */
    private boolean isDownloadIncomplete(com.tencent.f.c.a_2 updateinfo) {
        long totalSize = updateinfo.c();
        long downloadingSize = updateinfo.d();
        return totalSize > 0 && downloadingSize < totalSize;
    }
}
