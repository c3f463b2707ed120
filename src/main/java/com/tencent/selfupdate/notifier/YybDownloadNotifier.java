package com.tencent.selfupdate.notifier;

import com.tencent.selfupdate.SelfUpdateManager;

/**
 * Reports the status of the app store's own download and install to the self-update's listeners.
 */
public class YybDownloadNotifier {
    private static final YybDownloadNotifier INSTANCE = new YybDownloadNotifier();

    public static YybDownloadNotifier getInstance() {
        return INSTANCE;
    }

    public void notifyStatus(int status) {
        notifyStatus(status, 0, null);
    }

    public void notifyStatus(int status, int errorCode, String message) {
        SelfUpdateManager.getInstance().notifyState(status, errorCode, message);
    }
}
