// Stand-in for the app-store download SDK (com.tencent.tmassistantbase), which can't be had: the
// listener a TMAssistantDownloadClient calls back on its download thread.
package com.tencent.tmassistantbase.common.download;

public interface ITMAssistantDownloadClientListener {
    void OnDwonloadSDKServiceInvalid(TMAssistantDownloadClient client);

    void OnDownloadSDKTaskStateChanged(TMAssistantDownloadClient client, String url, int state, int errorCode, String errorMsg);

    void OnDownloadSDKTaskProgressChanged(TMAssistantDownloadClient client, String url, long receiveDataLen, long totalDataLen);
}
