/*
 * Once the store's APK has downloaded, this looks up the task's saved file by URL and starts
 * installing the store package with the manager's current install tag.
 */
package com.tencent.selfupdate;

import android.text.TextUtils;

import com.tencent.tmassistantbase.aidl.TMAssistantDownloadTaskInfo;

/**
 * The store's APK finished downloading: install it.
 */
class DownloadFinishTask implements Runnable {

    final DownloadClientListener listener;
    final String url;
    final int state;

    DownloadFinishTask(DownloadClientListener listener, String url, int state) {
        this.listener = listener;
        this.url = url;
        this.state = state;
    }

    @Override
    public void run() {
        SelfUpdateManager manager = listener.manager;
        // This reuses the existing client. No task info or an empty save path means no install.
        TMAssistantDownloadTaskInfo info = manager.getDownloadClient(false).getDownloadTaskState(url);
        if (info != null && !TextUtils.isEmpty(info.mSavePath)) {
            SelfUpdateManager.startInstall(manager, info.mSavePath, "com.tencent.android.qqdownloader", manager.installTag);
        }
    }
}
