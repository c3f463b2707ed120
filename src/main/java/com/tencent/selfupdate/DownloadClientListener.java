/*
 * Relays download-client events for the self-update download. Each state or progress change goes
 * to every live DownloadProgressListener in the manager's weakly held list. A succeeded download
 * is handed to DownloadFinishTask on the manager's handler, but only once yybDownloadStarted is
 * set. A failed download reports status 6 with code 401 and the downloader package name through
 * YybDownloadNotifier.
 */
package com.tencent.selfupdate;

import android.util.Log;

import com.tencent.selfupdate.notifier.YybDownloadNotifier;
import com.tencent.tmassistantbase.common.download.ITMAssistantDownloadClientListener;
import com.tencent.tmassistantbase.common.download.TMAssistantDownloadClient;
import com.tencent.tmassistantbase.common.download.TMAssistantDownloadConst;
import com.tencent.tmassistantbase.util.TMLog;

import java.lang.ref.WeakReference;
import java.util.Iterator;

class DownloadClientListener implements ITMAssistantDownloadClientListener {

    final SelfUpdateManager manager;

    DownloadClientListener(SelfUpdateManager selfUpdateManager) {
        this.manager = selfUpdateManager;
    }

    @Override
    public void OnDwonloadSDKServiceInvalid(TMAssistantDownloadClient client) {
        TMLog.i("TMSelfUpdateManager", "enter && exit");
    }

    @Override
    public void OnDownloadSDKTaskStateChanged(TMAssistantDownloadClient client, String url, int state, int errorCode, String errorMsg) {
        TMLog.i("TMSelfUpdateManager", "enter");
        TMLog.i("TMSelfUpdateManager", "clientKey:" + client + ",state:" + state + ",url:" + url);
        // Dead weak references are logged and left in place, and listeners of other types in the
        // same list are ignored.
        Iterator it = this.manager.listeners.iterator();
        while (it.hasNext()) {
            Object listener = ((WeakReference) it.next()).get();
            if (listener == null) {
                TMLog.i("TMSelfUpdateManager", "listener = null");
            } else if (listener instanceof DownloadProgressListener) {
                ((DownloadProgressListener) listener).onTaskStateChanged(url, state, errorCode, errorMsg);
            }
        }
        // Posting to the manager's handler runs finish handling on the handler's thread rather
        // than on the client's callback thread. Success events that arrive while
        // yybDownloadStarted is false are not acted on.
        if (TMAssistantDownloadConst.DOWNLOAD_STATE_SUCCEED == state && this.manager.yybDownloadStarted) {
            this.manager.handler.post(new DownloadFinishTask(this, url, state));
        }
        // Unlike success, failure is reported whether or not yybDownloadStarted is set.
        if (TMAssistantDownloadConst.DOWNLOAD_STATE_FAILED == state) {
            Log.i("TMSelfUpdateManager", "test0629 yybDownload failed arg2=" + state);
            YybDownloadNotifier.getInstance().notifyStatus(6, 401, "com.tencent.android.qqdownloader");
        }
        TMLog.i("TMSelfUpdateManager", "exit");
    }

    @Override
    public void OnDownloadSDKTaskProgressChanged(TMAssistantDownloadClient client, String url, long receiveDataLen, long totalDataLen) {
        TMLog.i("TMSelfUpdateManager", "enter");
        TMLog.i("TMSelfUpdateManager", "client: " + client + "; url: " + url + "; receiveDataLen: " + receiveDataLen + "; totalDataLen: " + totalDataLen);
        // This is the same weak-reference walk as for state changes, and progress values are
        // passed through unchanged.
        Iterator it = this.manager.listeners.iterator();
        while (it.hasNext()) {
            Object listener = ((WeakReference) it.next()).get();
            if (listener == null) {
                TMLog.i("TMSelfUpdateManager", "listener = null");
            } else if (listener instanceof DownloadProgressListener) {
                ((DownloadProgressListener) listener).onTaskProgressChanged(url, receiveDataLen, totalDataLen);
            }
        }
        TMLog.i("TMSelfUpdateManager", "exit");
    }
}
