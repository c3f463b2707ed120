package com.tencent.tmassistantsdk;

/**
 * Listener of a task handed to the app store app: its state, its progress, and the store going
 * away or becoming free.
 */
public interface ITMAssistantCallBackListener {
    void OnDownloadTaskStateChanged(TMAssistantCallYYBParamStruct param, int state, int errorCode, String errorMsg);

    void OnDownloadTaskProgressChanged(TMAssistantCallYYBParamStruct param, long receiveDataLen, long totalDataLen);

    void OnQQDownloaderInvalid();

    void OnServiceFree();
}
