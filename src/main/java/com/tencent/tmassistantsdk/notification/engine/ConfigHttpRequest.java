/*
 * Sends one configuration request for types 1 and 2 and turns the raw reply into a callback to its
 * owner. sendConfigRequest builds and encodes the request and hands the bytes to the base HTTP
 * class. onFinished, the base class hook, receives the sent bytes, the reply bytes and an error
 * code. It decodes the sent request back from its own bytes so the callback gets it alongside the
 * parsed response.
 */
package com.tencent.tmassistantsdk.notification.engine;

import com.tencent.tmassistantbase.common.ProtocolHelper;
import com.tencent.tmassistantbase.jce.GetConfigRequest;
import com.tencent.tmassistantbase.jce.GetConfigResponse;
import com.tencent.tmassistantbase.jce.Request;
import com.tencent.tmassistantbase.jce.Response;
import com.tencent.tmassistantbase.network.BaseHttpRequest;
import com.tencent.tmassistantbase.util.LogUtil;
import com.tencent.tmassistantbase.util.TMLog;
import com.tencent.tmassistantsdk.notification.callback.ConfigRequestCallback;

import java.util.ArrayList;

public class ConfigHttpRequest extends BaseHttpRequest {
    protected ConfigRequestCallback callback;

    public ConfigHttpRequest() {
        this.callback = null;
    }

    public void setCallback(ConfigRequestCallback configRequestCallback) {
        this.callback = configRequestCallback;
    }

    public void sendConfigRequest() {
        GetConfigRequest getConfigRequest = new GetConfigRequest();
        getConfigRequest.typeList = new ArrayList();
        // Types 1 and 2 match the push-config and caller-config cases handled in
        // SettingEngine.onConfigFinish.
        getConfigRequest.typeList.add(Integer.valueOf(1));
        getConfigRequest.typeList.add(Integer.valueOf(2));
        byte[] data = ProtocolHelper.encodeRequest(ProtocolHelper.buildRequest(getConfigRequest));
        LogUtil.i("GetPushHttpRequest", "jxlhPush sendPushConfigRequest begin...");
        super.sendRequest(data);
    }

    @Override
    protected void onFinished(byte[] requestData, byte[] responseData, int errorCode) {
        LogUtil.i("GetPushHttpRequest", "jxlhPush GetConfigResponse onFinish errorCode: " + errorCode);
        // A missing reply reports failure with both structures null. The callback is called here
        // without a null check, so it must be set before sending.
        if (responseData == null) {
            LogUtil.i("GetPushHttpRequest", "jxlhPush GetConfigResponse is null!");
            this.callback.onConfigFinish(null, null, false);
        } else {
            com.qq.taf.jce.JceStruct responseStruct;
            Response response = ProtocolHelper.unpackResponse(responseData);
            // Recovers the GetConfigRequest from the body of the outer Request envelope in the
            // sent bytes, so every callback branch can return it.
            com.qq.taf.jce.JceStruct requestStruct = ProtocolHelper.bytesToStruct(((Request) ProtocolHelper.bytesToStruct(requestData, Request.class)).body, GetConfigRequest.class);
            if (!(response == null || response.body == null)) {
                responseStruct = ProtocolHelper.unpackResponseBody(response.body, GetConfigResponse.class);
                if (responseStruct != null) {
                    // The callback is reached here only with a non-null callback, error code 0 and
                    // a GetConfigResponse; otherwise this branch reports nothing.
                    if (!(this.callback == null || errorCode != 0 || !(responseStruct instanceof GetConfigResponse))) {
                        GetConfigResponse getConfigResponse = (GetConfigResponse) responseStruct;
                        // ret 0 marks success; any other ret still passes the response, with
                        // success false.
                        if (getConfigResponse.ret == 0) {
                            this.callback.onConfigFinish((GetConfigRequest) requestStruct, getConfigResponse, true);
                        } else {
                            this.callback.onConfigFinish((GetConfigRequest) requestStruct, getConfigResponse, false);
                        }
                    }
                } else {
                    LogUtil.i("GetPushHttpRequest", "jxlhPush GetConfigResponse is null");
                    this.callback.onConfigFinish((GetConfigRequest) requestStruct, null, false);
                }
            } else {
                this.callback.onConfigFinish((GetConfigRequest) requestStruct, null, false);
            }
            TMLog.i("GetPushHttpRequest", "exit");
        }
    }
}
