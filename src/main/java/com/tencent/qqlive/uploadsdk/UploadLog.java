/*
 * Wraps android.util.Log so that messages are written only when TVLiveUploadSdk_Manager.isDebug()
 * is true; every wrapper returns 0 whether or not anything was logged.
 */
package com.tencent.qqlive.uploadsdk;

import android.util.Log;

import com.tencent.qqlive.uploadsdk.output.TVLiveUploadSdk_Manager;

/**
 * 上传sdk的log接口
 */
public class UploadLog {
    public static int debug(String tag, String msg) {
        if (TVLiveUploadSdk_Manager.isDebug()) {
            Log.d(tag, msg);
        }
        return 0;
    }

    public static int info(String tag, String msg) {
        if (TVLiveUploadSdk_Manager.isDebug()) {
            Log.i(tag, msg);
        }
        return 0;
    }

    public static int warn(String tag, String msg) {
        if (TVLiveUploadSdk_Manager.isDebug()) {
            Log.w(tag, msg);
        }
        return 0;
    }

    public static int error(String tag, String msg) {
        if (TVLiveUploadSdk_Manager.isDebug()) {
            Log.e(tag, msg);
        }
        return 0;
    }

}
