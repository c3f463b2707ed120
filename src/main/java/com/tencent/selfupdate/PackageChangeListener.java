/*
 * Watches package events. Outside the download service process, it reacts to an install of the
 * downloader package by posting DelayedCheckTask to run 3000 ms later.
 */
package com.tencent.selfupdate;

import android.os.Handler;

import com.tencent.tmassistantbase.common.PackageActionListener;
import com.tencent.tmassistantbase.util.TMLog;

class PackageChangeListener implements PackageActionListener {

    final SelfUpdateManager manager;

    PackageChangeListener(SelfUpdateManager selfUpdateManager) {
        this.manager = selfUpdateManager;
    }

    @Override
    public void onPackageChanged(String packageName, int packageAction) {
        TMLog.i("TMSelfUpdateManager", "enter");
        String processName = this.manager.getProcessName();
        TMLog.i("TMSelfUpdateManager", " installTest processName=" + processName);
        // Package events are not handled inside the download service process
        if (processName == null || !processName.contains("TMAssistantDownloadSDKService")) {
            if (packageAction == PackageActionListener.PACKAGE_ADDED) {
                TMLog.i("TMSelfUpdateManager", "packageAction == PackageInstallReceiver.PACKAGE_ADDED");
                if (packageName.equals("com.tencent.android.qqdownloader")) {
                    // new Handler() binds to the calling thread's Looper, so this callback must
                    // arrive on a thread that has one or the constructor throws.
                    new Handler().postDelayed(new DelayedCheckTask(this), 3000L);
                }
            }
            TMLog.i("TMSelfUpdateManager", "exit");
        }
    }
}
