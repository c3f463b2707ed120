/*
 * Receives the result of a configuration request. In ConfigHttpRequest, success is true only for
 * transport error 0 with server ret 0.
 */
package com.tencent.tmassistantsdk.notification.callback;

import com.tencent.tmassistantbase.jce.GetConfigRequest;
import com.tencent.tmassistantbase.jce.GetConfigResponse;

public interface ConfigRequestCallback {
    void onConfigFinish(GetConfigRequest getConfigRequest, GetConfigResponse getConfigResponse, boolean success);
}
