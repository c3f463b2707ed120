package com.tencent.qqlive.network;

import java.util.HashMap;

/**
 * resultCode is 0 on success, a positive HTTP status, or a negative local error from
 * HttpRequestTask.
 */
public interface ResponseListener {
    /**
     * 请求结果回调
     * 
     * @param requestId 提交请求时返回的id
     * @param resultCode 0 表示成功，其他为http状态码或本地错误码
     * @param headers 服务端返回的http头
     * @param body 服务端返回的http body内容，resultCode 为 0 时不为null
     */
    public void onResult(final int requestId, final int resultCode, HashMap<String, String> headers, final byte[] body);
}
