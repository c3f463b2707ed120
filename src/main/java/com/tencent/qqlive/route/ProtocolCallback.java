/*
 * Package-internal completion callback. ProtocolManager implements it and sets itself as each
 * NetworkTask's listener.
 */
package com.tencent.qqlive.route;

import com.qq.taf.jce.JceStruct;
import com.tencent.qqlive.route.jce.ResponseHead;

interface ProtocolCallback {
    //网络请求的回调
    void onRequestComplete(NetworkTask task, int requestId, int errCode,
            Exception ex, JceStruct request, ResponseHead response,
            JceStruct content);
}
