package com.tencent.qqlive.route;

import com.qq.taf.jce.JceStruct;

/**
 * Called at most once per request, and not after cancelRequest removed it.
 */
public interface ProtocolListener {
    /**
     * jce网络请求的回调
     * 
     * @param requestId 请求ID nextRequestId得到
     * @param errCode 错误码
     * @param jceRequest 请求jce数据
     * @param jceResponse 返回jce数据
     */
    void onResult(int requestId, int errCode, JceStruct jceRequest,
            JceStruct jceResponse);
}
