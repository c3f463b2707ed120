package com.tencent.selfupdate;

/**
 * Listener of the self-update task as a whole: its state (with error) and its progress.
 */
public interface TaskProgressListener {
    void onStateChanged(int state, int errorCode, String errorMsg);

    void onProgress(long receiveDataLen, long totalDataLen);
}
