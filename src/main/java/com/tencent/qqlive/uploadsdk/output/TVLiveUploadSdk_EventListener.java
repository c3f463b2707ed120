/*
 * Callbacks that UploadTaskManager calls for every upload task it hears of.
 */
package com.tencent.qqlive.uploadsdk.output;

/**
 * 上传任务的事件监听，收到所有任务的事件，由监听方按任务键区分
 */
public interface TVLiveUploadSdk_EventListener {

    /**
     * Follows onUploadEvent for the same progress-change event and receives the same wrapper.
     */
    void onUploadProgressChanged(UploadTaskWrapper task);

    /**
     * 任务结束：状态 5 为成功，否则 errMsg 为错误码的说明
     */
    void onUploadFinished(UploadTaskWrapper task, String errMsg);

    /**
     * 上传过程中的每个事件（见 UploadNative.EV_UPLOAD_*）
     */
    void onUploadEvent(UploadTaskWrapper task, int eventId, long param1, long param2, int cmdId);
}
