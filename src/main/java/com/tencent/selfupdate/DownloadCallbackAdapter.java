/*
 * Adapts the assistant SDK callback interface onto SelfUpdateManager. State changes are forwarded
 * to the manager's notifyState. Progress updates are fanned out to the manager's weakly held
 * listeners. The remaining two callbacks only log. It writes the manager's fromStartUpdate flag
 * and reads its listeners list.
 */
package com.tencent.selfupdate;

import android.util.Log;

import com.tencent.tmassistantbase.util.TMLog;
import com.tencent.tmassistantsdk.ITMAssistantCallBackListener;
import com.tencent.tmassistantsdk.TMAssistantCallYYBParamStruct;

import java.lang.ref.WeakReference;
import java.util.Iterator;

class DownloadCallbackAdapter implements ITMAssistantCallBackListener {

    final SelfUpdateManager manager;

    DownloadCallbackAdapter(SelfUpdateManager selfUpdateManager) {
        this.manager = selfUpdateManager;
    }

    @Override
    public void OnDownloadTaskStateChanged(TMAssistantCallYYBParamStruct param, int state, int errorCode, String errorMsg) {
        Log.i("TMSelfUpdateManager", "test0629 enter");
        Log.i("TMSelfUpdateManager", "test0629 state: " + state + "; errorCode: " + errorCode + "; errorMsg: " + errorMsg);
        Log.i("TMSelfUpdateManager", "test0629 param=" + param);
        // A null param leaves the flag untouched and nothing is forwarded. Otherwise
        // fromStartUpdate is cleared before notifyState runs. DownloadStartTask sets that flag to
        // true when it installs an existing download directly.
        if (param != null) {
            this.manager.fromStartUpdate = false;
            TMLog.i("TMSelfUpdateManager", "mOpenSDKYYBStateListener;isFromStartUpdate:" + this.manager.fromStartUpdate);
            this.manager.notifyState(state, errorCode, errorMsg);
        }
        TMLog.i("TMSelfUpdateManager", "exit");
    }

    @Override
    public void OnDownloadTaskProgressChanged(TMAssistantCallYYBParamStruct param, long receiveDataLen, long totalDataLen) {
        TMLog.i("TMSelfUpdateManager", "enter");
        TMLog.i("TMSelfUpdateManager", "receiveDataLen: " + receiveDataLen + "; totalDataLen: " + totalDataLen);
        // Each entry is a WeakReference. A collected one is only logged and stays in the list, and
        // live entries that are not TaskProgressListener are skipped. This lets one list hold
        // several listener types.
        Iterator it = this.manager.listeners.iterator();
        while (it.hasNext()) {
            Object obj = ((WeakReference) it.next()).get();
            if (obj == null) {
                TMLog.i("TMSelfUpdateManager", "listener = null");
            } else if (obj instanceof TaskProgressListener) {
                ((TaskProgressListener) obj).onProgress(receiveDataLen, totalDataLen);
            }
        }
        TMLog.i("TMSelfUpdateManager", "exit");
    }

    @Override
    public void OnQQDownloaderInvalid() {
        TMLog.i("TMSelfUpdateManager", "enter && exit");
    }

    @Override
    public void OnServiceFree() {
        TMLog.i("TMSelfUpdateManager", "enter && exit");
    }
}
