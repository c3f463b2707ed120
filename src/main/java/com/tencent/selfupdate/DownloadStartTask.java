/*
 * Starts the download of the manager's downloadUrl as the hard-coded downloader package, using the
 * manager's download client. It records that the download started and what startDownloadTask
 * returned. If the client reports the task already exists and its save path is non-empty, it calls
 * SelfUpdateManager.startInstall with that path and sets fromStartUpdate. Any Throwable is logged
 * and not rethrown.
 */
package com.tencent.selfupdate;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.tmassistantbase.aidl.TMAssistantDownloadTaskInfo;
import com.tencent.tmassistantbase.common.download.TMAssistantDownloadConst;
import com.tencent.tmassistantbase.util.TMLog;
import com.tencent.tmassistantsdk.TMAssistantCallYYBParamStruct;

class DownloadStartTask implements Runnable {

    final SelfUpdateManager manager;
    final TMAssistantCallYYBParamStruct typeParam;

    DownloadStartTask(SelfUpdateManager selfUpdateManager, TMAssistantCallYYBParamStruct tMAssistantCallYYBParamStruct) {
        this.manager = selfUpdateManager;
        this.typeParam = tMAssistantCallYYBParamStruct;
    }

    @Override
    public void run() {
        try {
            // The client is fetched again for each use. A null client means nothing is started and
            // no manager field changes.
            if (this.manager.getDownloadClient(false) != null) {
                Bundle bundle = new Bundle();
                // The bundle carries a fixed app id, the package name, the manager's channelId,
                // the caller's via, and download type 2 stored as a byte.
                bundle.putString(TMAssistantDownloadConst.PARAM_APPID, "50801");
                bundle.putString(TMAssistantDownloadConst.PARAM_TASK_PACKNAME, "com.tencent.android.qqdownloader");
                bundle.putString(TMAssistantDownloadConst.PARAM_CHANNELID, this.manager.channelId);
                bundle.putString(TMAssistantDownloadConst.PARAM_VIA, this.typeParam.via);
                bundle.putByte(TMAssistantDownloadConst.PARAM_DOWNLOADTYPE, (byte) 2);
                int result = this.manager.getDownloadClient(false).startDownloadTask(this.manager.downloadUrl, 2, "application/vnd.android.package-archive", null, null, bundle);
                // The flag is set for every return value, not only success. This lets
                // DownloadClientListener post DownloadFinishTask on a later succeeded state.
                this.manager.yybDownloadStarted = true;
                this.manager.lastDownloadResult = result;
                TMLog.i("TMSelfUpdateManager", "startDownloadTask result :" + result);
                // For an existing task, install runs at once from its saved path. A null task
                // state or an empty path skips the install here.
                if (TMAssistantDownloadConst.START_DOWNLOAD_EXISTS == result) {
                    TMAssistantDownloadTaskInfo downloadTaskState = this.manager.getDownloadClient(false).getDownloadTaskState(this.manager.downloadUrl);
                    if (downloadTaskState != null) {
                        String savePath = downloadTaskState.mSavePath;
                        TMLog.i("TMSelfUpdateManager", "yyb apk has yet exists\uff1aurl:" + this.manager.downloadUrl + ";  yybpath:" + savePath);
                        if (!TextUtils.isEmpty(savePath)) {
                            Log.i("TMSelfUpdateManager", "test0629 startInstall111 yybPath=" + savePath);
                            SelfUpdateManager.startInstall(this.manager, savePath, "com.tencent.android.qqdownloader", this.manager.installTag);
                            this.manager.fromStartUpdate = true;
                            TMLog.i("TMSelfUpdateManager", "isFromStartUpdate;startUpdate():" + this.manager.fromStartUpdate);
                        }
                    }
                }
            }
        } catch (Throwable th) {
            TMLog.e("TMSelfUpdateManager", "exception:", th);
            th.printStackTrace();
        }
    }
}
