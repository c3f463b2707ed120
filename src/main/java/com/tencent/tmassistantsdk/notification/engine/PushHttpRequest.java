/*
 * Builds and sends a push request from the cached push config and reports the parsed reply to one
 * callback. sendPushRequest marks every switch in the config's switch list as a requested type.
 * When type 3 is requested, it also attaches the ids of already shown pushes, read from a
 * push_config.txt map file. Without a cached config, or with an empty switch list, it sends
 * nothing and reports failure at once. onFinished decodes the sent request from its own bytes and
 * reports success only for error code 0 with ret 0.
 */
package com.tencent.tmassistantsdk.notification.engine;

import android.content.Context;

import com.tencent.tmassistantbase.common.ProtocolHelper;
import com.tencent.tmassistantbase.jce.Request;
import com.tencent.tmassistantbase.jce.Response;
import com.tencent.tmassistantbase.network.BaseHttpRequest;
import com.tencent.tmassistantbase.util.ContextHolder;
import com.tencent.tmassistantbase.util.LogUtil;
import com.tencent.tmassistantsdk.notification.cache.PushConfigCache;
import com.tencent.tmassistantsdk.notification.callback.PushRequestCallback;
import com.tencent.tmassistantsdk.notification.protocol.jce.GetPushRequest;
import com.tencent.tmassistantsdk.notification.protocol.jce.GetPushResponse;
import com.tencent.tmassistantsdk.notification.protocol.jce.PushConfig;
import com.tencent.tmassistantsdk.notification.util.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class PushHttpRequest extends BaseHttpRequest {
    protected PushRequestCallback callback;

    public PushHttpRequest() {
        this.callback = null;
    }

    public void setCallback(PushRequestCallback pushRequestCallback) {
        this.callback = pushRequestCallback;
    }

    public void sendPushRequest() {
        GetPushRequest getPushRequest = new GetPushRequest();
        Context context = ContextHolder.getInstance().getContext();
        PushConfig pushConfig = PushConfigCache.getInstance().getPushConfig();
        // A cached config must carry a non-null switch list, since its size is read here; an empty
        // list skips sending.
        if (pushConfig != null && pushConfig.switchList.size() > 0) {
            new ArrayList();
            HashMap hashMap = new HashMap();
            ArrayList arrayList = pushConfig.switchList;
            if (arrayList != null && arrayList.size() > 0) {
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    // Every switch value becomes a key with value 1, and duplicates collapse, so
                    // [1, 3, 3] gives {1=1, 3=1}.
                    hashMap.put(Integer.valueOf(((Integer) it.next()).intValue()), Integer.valueOf(1));
                }
                getPushRequest.typeMap = hashMap;
            }
            LogUtil.i("GetPushHttpRequest", "jxlhPush request.typeMap = " + getPushRequest.typeMap);
            ArrayList arrayList2 = new ArrayList();
            // The shown-push file sits in the FileUtils root directory and is read back as a
            // string map.
            String str = FileUtils.getRootDir() + "/push_config.txt";
            new HashMap();
            HashMap hashMap2 = (HashMap) FileUtils.readMap(str);
            // Ids are attached only when the file map is non-empty and type 3 is among the
            // requested types.
            if (!(hashMap2 == null || hashMap2.size() <= 0 || getPushRequest.typeMap == null || !getPushRequest.typeMap.containsKey(Integer.valueOf(3)))) {
                // Ids of pushes already shown, separated by ':'
                String pushIdList = (String) hashMap2.get("push_idlist");
                if (pushIdList != null) {
                    // With a separator, each part is parsed as a long, so "12:34" gives [12, 34].
                    // split drops a trailing empty part, so "12:" gives [12]. Any other part that
                    // is not a number throws NumberFormatException out of this method.
                    if (pushIdList.contains(":")) {
                        String[] split = pushIdList.split(":");
                        if (split.length > 0) {
                            for (String idText : split) {
                                long pushId = Long.parseLong(idText);
                                arrayList2.add(Long.valueOf(pushId));
                                LogUtil.i("GetPushHttpRequest", "jxlhPush add showedPushId = " + pushId);
                            }
                            getPushRequest.idList = arrayList2;
                        }
                    } else {
                        // Without a separator, the whole string is one id, so "56" gives [56].
                        arrayList2.add(Long.valueOf(Long.parseLong(pushIdList)));
                        getPushRequest.idList = arrayList2;
                    }
                }
            }
            byte[] data = ProtocolHelper.encodeRequest(ProtocolHelper.buildRequest(getPushRequest));
            LogUtil.i("GetPushHttpRequest", "jxlhPush sendPushRequest");
            super.sendRequest(data);
            return;
        }
        LogUtil.i("GetPushHttpRequest", "jxlhPush pushConfig error and not sendPushRequest  pushConfig=" + pushConfig + ",context=" + context);
        // Failure is reported synchronously, so the callback runs before sendPushRequest returns
        // and must already be set. Under PushEngine, this clears its pending request while
        // requestPush is still running.
        this.callback.onPushFinish(null, null, false);
    }

    @Override
    protected void onFinished(byte[] requestData, byte[] responseData, int errorCode) {
        LogUtil.i("GetPushHttpRequest", "enter");
        LogUtil.i("GetPushHttpRequest", "errorCode: " + errorCode);
        if (responseData == null) {
            LogUtil.i("GetPushHttpRequest", "jxlhPush response is null!");
            LogUtil.i("GetPushHttpRequest", "exit");
            // An absent reply is reported as failure with no request or response.
            this.callback.onPushFinish(null, null, false);
            return;
        }
        com.qq.taf.jce.JceStruct responseStruct;
        Response response = ProtocolHelper.unpackResponse(responseData);
        // Recovers the GetPushRequest from the outer envelope of the sent bytes, so the callback
        // receives what was asked for.
        com.qq.taf.jce.JceStruct requestStruct = ProtocolHelper.bytesToStruct(((Request) ProtocolHelper.bytesToStruct(requestData, Request.class)).body, GetPushRequest.class);
        LogUtil.i("GetPushHttpRequest", "jxlhPush jceResp = " + response);
        if (response == null || response.body == null) {
            LogUtil.i("GetPushHttpRequest", "jxlhPush jceResp is null");
            this.callback.onPushFinish(null, null, false);
        } else {
            responseStruct = ProtocolHelper.unpackResponseBody(response.body, GetPushResponse.class);
            LogUtil.i("GetPushHttpRequest", "jxlhPush after unpageageJceResponse jceResponse = " + responseStruct);
            if (responseStruct != null) {
                // A non-zero error code, a missing callback or an unexpected struct type reaches
                // no callback at all.
                if (this.callback != null && errorCode == 0 && (responseStruct instanceof GetPushResponse)) {
                    GetPushResponse getPushResponse = (GetPushResponse) responseStruct;
                    // ret 0 is the only success; other values pass the response with success
                    // false.
                    if (getPushResponse.ret == 0) {
                        LogUtil.i("GetPushHttpRequest", "jxlhPush onPushRequestFinish GetPushResponse = " + responseStruct);
                        this.callback.onPushFinish((GetPushRequest) requestStruct, getPushResponse, true);
                    } else {
                        this.callback.onPushFinish((GetPushRequest) requestStruct, getPushResponse, false);
                    }
                }
            } else {
                LogUtil.i("GetPushHttpRequest", "jxlhPush jceResponse is null");
                this.callback.onPushFinish(null, null, false);
            }
        }
        LogUtil.i("GetPushHttpRequest", "exit");
    }
}
