/*
 * Callback for UploadNative.onEvent that receives the task id, the EV_ event id, progress and
 * total.
 */
package com.tencent.qqlive.uploadsdk;

/**
 * native层上传事件回调
 */
public interface NativeEventListener {
    void onNativeEvent(int taskid, int event, long progress, long total);
}
