/*
 * Sends a list of stat records in one StatReportRequest and reports the outcome to its callback as
 * an integer result code. sendStatReport wraps the list, encodes it and passes the bytes to the
 * base HTTP class. onFinished, the base class hook, decodes the sent request from its own bytes
 * and passes it on with the parsed response. The result code is 0 only for error code 0 with ret
 * 0; otherwise it is the server's ret or the transport error code.
 */
package com.tencent.tmassistantsdk.notification.engine;

import com.tencent.tmassistantbase.common.ProtocolHelper;
import com.tencent.tmassistantbase.jce.Request;
import com.tencent.tmassistantbase.jce.Response;
import com.tencent.tmassistantbase.jce.StatReportRequest;
import com.tencent.tmassistantbase.jce.StatReportResponse;
import com.tencent.tmassistantbase.network.BaseHttpRequest;
import com.tencent.tmassistantbase.util.LogUtil;
import com.tencent.tmassistantbase.util.TMLog;
import com.tencent.tmassistantsdk.notification.callback.StatReportCallback;

import java.util.ArrayList;

public class StatReportHttpRequest extends BaseHttpRequest {
    protected StatReportCallback callback;

    public StatReportHttpRequest() {
        this.callback = null;
    }

    public void setCallback(StatReportCallback statReportCallback) {
        this.callback = statReportCallback;
    }

    public void sendStatReport(ArrayList arrayList) {
        StatReportRequest statReportRequest = new StatReportRequest();
        // The list is placed in the request as given; an empty list is still sent.
        statReportRequest.data = arrayList;
        byte[] data = ProtocolHelper.encodeRequest(ProtocolHelper.buildRequest(statReportRequest));
        LogUtil.i("GetPushHttpRequest", "jxlhPush sendStatReportRequest");
        super.sendRequest(data);
    }

    @Override
    protected void onFinished(byte[] requestData, byte[] responseData, int errorCode) {
        TMLog.i("GetPushHttpRequest", "errorCode: " + errorCode);
        if (responseData == null) {
            TMLog.i("GetPushHttpRequest", "response is null");
            if (this.callback != null) {
                // With no reply, the request is still decoded from the sent bytes, and the
                // transport error code is passed through.
                this.callback.onStatReportFinish((StatReportRequest) ProtocolHelper.bytesToStruct(((Request) ProtocolHelper.bytesToStruct(requestData, Request.class)).body, StatReportRequest.class), null, errorCode);
            }
        } else {
            com.qq.taf.jce.JceStruct responseStruct;
            Response response = ProtocolHelper.unpackResponse(responseData);
            com.qq.taf.jce.JceStruct requestStruct = ProtocolHelper.bytesToStruct(((Request) ProtocolHelper.bytesToStruct(requestData, Request.class)).body, StatReportRequest.class);
            if (!(response == null || response.body == null)) {
                responseStruct = ProtocolHelper.unpackResponseBody(response.body, StatReportResponse.class);
                if (responseStruct != null) {
                    // A non-zero error code with a parsed response falls to the else branch, which
                    // passes that error code with a null response.
                    if (this.callback != null && errorCode == 0) {
                        // A struct of any other type reports nothing.
                        if (responseStruct instanceof StatReportResponse) {
                            StatReportResponse statReportResponse = (StatReportResponse) responseStruct;
                            if (statReportResponse.ret == 0) {
                                this.callback.onStatReportFinish((StatReportRequest) requestStruct, statReportResponse, 0);
                            } else {
                                // A non-zero ret becomes the result code, so ret 5 gives
                                // resultCode 5 with the response attached.
                                this.callback.onStatReportFinish((StatReportRequest) requestStruct, statReportResponse, statReportResponse.ret);
                            }
                        }
                    } else {
                        this.callback.onStatReportFinish((StatReportRequest) requestStruct, null, errorCode);
                    }
                } else if (this.callback != null) {
                    // A body that fails to parse reports the transport error code with no
                    // response.
                    this.callback.onStatReportFinish((StatReportRequest) requestStruct, null, errorCode);
                }
            } else if (this.callback != null) {
                // The same applies to a reply without a usable envelope or body.
                this.callback.onStatReportFinish((StatReportRequest) requestStruct, null, errorCode);
            }
            TMLog.i("GetPushHttpRequest", "exit");
        }
    }
}
