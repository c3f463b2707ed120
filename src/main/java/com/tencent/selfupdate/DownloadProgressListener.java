package com.tencent.selfupdate;

/**
 * Listener of the store download client's tasks, by URL.
 */
public interface DownloadProgressListener {
    void onTaskStateChanged(String url, int state, int errorCode, String errorMsg);

    void onTaskProgressChanged(String url, long receiveDataLen, long totalDataLen);
}
