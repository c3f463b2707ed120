package com.tencent.qqlive.uploadsdk.output;

/**
 * 上传 SDK 的全局设置
 */
public class TVLiveUploadSdk_Manager {

    /**
     * SDK 内部日志只在调试版输出，应用所用的是发布版
     */
    public static boolean isDebug() {
        return false;
    }
}
