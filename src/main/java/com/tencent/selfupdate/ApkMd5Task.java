/*
 * Computes the cut-EOCD MD5 of the installed APK for the manager's package and stores it in the
 * manager's cutEocdMd5 field.
 */
package com.tencent.selfupdate;

import com.tencent.tmassistantbase.util.ContextHolder;
import com.tencent.tmassistantbase.util.TMLog;
import com.tencent.yybsdk.apkpatch.util.ApkMd5Util;

class ApkMd5Task implements Runnable {

    final SelfUpdateManager manager;

    ApkMd5Task(SelfUpdateManager selfUpdateManager) {
        this.manager = selfUpdateManager;
    }

    @Override
    public void run() {
        try {
            // The APK path comes from the package manager. If the package is not installed,
            // getPackageInfo throws and the catch leaves cutEocdMd5 as it was.
            String sourceDir = ContextHolder.getInstance().getContext().getPackageManager().getPackageInfo(this.manager.packageName, 0).applicationInfo.sourceDir;
            this.manager.cutEocdMd5 = ApkMd5Util.getCutEocdMd5(sourceDir);
            TMLog.i("TMSelfUpdateManager", "mCutEocdMd5: " + this.manager.cutEocdMd5);
        } catch (Exception e) {
        }
    }
}
