/*
 * When run, sends status 5 to the shared YybDownloadNotifier. PackageChangeListener posts this
 * task with a delay after a package install.
 */
package com.tencent.selfupdate;

import com.tencent.selfupdate.notifier.YybDownloadNotifier;

class DelayedCheckTask implements Runnable {

    final PackageChangeListener listener;

    DelayedCheckTask(PackageChangeListener packageChangeListener) {
        this.listener = packageChangeListener;
    }

    @Override
    public void run() {
        YybDownloadNotifier.getInstance().notifyStatus(5);
    }
}
