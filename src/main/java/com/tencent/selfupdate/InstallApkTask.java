/*
 * Opens the system installer for a downloaded APK, but only if the archive's package name equals
 * the expected one. On a mismatch it reports state 104 with code -21 through notifyState and does
 * not install.
 */
package com.tencent.selfupdate;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.tmassistantbase.util.TMLog;

import java.io.File;

class InstallApkTask implements Runnable {

    final String apkPath;
    final String packageName;
    final SelfUpdateManager manager;

    InstallApkTask(SelfUpdateManager selfUpdateManager, String apkPath, String packageName) {
        this.manager = selfUpdateManager;
        this.apkPath = apkPath;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        // getPackageArchiveInfo returns null for an archive it cannot parse. In that case nothing
        // is installed and no state is reported.
        PackageInfo packageArchiveInfo = this.manager.context.getPackageManager().getPackageArchiveInfo(this.apkPath, PackageManager.GET_ACTIVITIES);
        if (packageArchiveInfo != null) {
            // Only install when the archive's package name matches the expected one
            if (TextUtils.isEmpty(this.packageName) || !this.packageName.equals(packageArchiveInfo.packageName)) {
                // An empty or null expected package name also counts as a mismatch.
                TMLog.i("TMSelfUpdateManager", "startInstall \u5305\u540d\u6821\u9a8c\u5931\u8d25");
                this.manager.notifyState(104, -21, "install failed, apk was replaced!");
                return;
            }
            TMLog.i("TMSelfUpdateManager", "startInstall \u5305\u540d\u6821\u9a8c\u6210\u529f");
            Uri fromFile = Uri.fromFile(new File(this.apkPath));
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setDataAndType(fromFile, "application/vnd.android.package-archive");
            // The manager's context need not be an Activity. Starting an activity from a
            // non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.manager.context.startActivity(intent);
        }
    }
}
