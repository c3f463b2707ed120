// Stand-in for the app-store download SDK (com.tencent.tmassistantbase), which can't be had: the
// state of one download task as TMAssistantDownloadClient.getDownloadTaskState reports it.
package com.tencent.tmassistantbase.aidl;

public class TMAssistantDownloadTaskInfo {
    public final String mUrl;
    /** One of TMAssistantDownloadConst's DOWNLOAD_STATE_* values. */
    public final int mState;
    public final long mReceiveDataLen;
    public final long mTotalDataLen;
    public final String mSavePath;

    public TMAssistantDownloadTaskInfo(String url, String savePath, int state, long receiveDataLen, long totalDataLen) {
        mUrl = url;
        mSavePath = savePath;
        mState = state;
        mReceiveDataLen = receiveDataLen;
        mTotalDataLen = totalDataLen;
    }
}
