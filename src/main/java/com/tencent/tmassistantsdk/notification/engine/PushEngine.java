/*
 * Coordinates fetching a push from the server and falling back to a locally scheduled one.
 * requestPush starts a PushHttpRequest only when none is pending and registers this engine as its
 * callback. onPushFinish clears the pending request and hands the first returned push item to the
 * dispatcher for display. When the request fails or yields no item, handleManagerPush reads the
 * cached push config and asks the push timer job for a manager push if switch 4 is enabled.
 */
package com.tencent.tmassistantsdk.notification.engine;

import com.tencent.tmassistantbase.util.LogUtil;
import com.tencent.tmassistantbase.util.TMLog;
import com.tencent.tmassistantsdk.notification.PushDispatcher;
import com.tencent.tmassistantsdk.notification.PushTimerJob;
import com.tencent.tmassistantsdk.notification.cache.PushConfigCache;
import com.tencent.tmassistantsdk.notification.callback.PushRequestCallback;
import com.tencent.tmassistantsdk.notification.protocol.jce.GetPushRequest;
import com.tencent.tmassistantsdk.notification.protocol.jce.GetPushResponse;
import com.tencent.tmassistantsdk.notification.protocol.jce.PushConfig;
import com.tencent.tmassistantsdk.notification.protocol.jce.PushItem;

import java.util.ArrayList;
import java.util.Iterator;

public class PushEngine implements PushRequestCallback {
    protected static PushEngine instance;
    /**
     * Non-null while a push request is outstanding; it also serves as the guard against sending a
     * second request.
     */
    protected PushHttpRequest pushRequest;

    protected PushEngine() {
        this.pushRequest = null;
    }

    public static synchronized PushEngine getInstance() {
        PushEngine pushEngine;
        synchronized (PushEngine.class) {
            if (instance == null) {
                instance = new PushEngine();
            }
            pushEngine = instance;
        }
        return pushEngine;
    }

    public void requestPush() {
        if (this.pushRequest != null) {
            LogUtil.i("GetPushEngine", "jxlhPush httpRequest is not null");
            return;
        }
        this.pushRequest = new PushHttpRequest();
        this.pushRequest.setCallback(this);
        LogUtil.i("GetPushEngine", "jxlhPush GetPushEngine sendPushRequest");
        this.pushRequest.sendPushRequest();
    }

    @Override
    public void onPushFinish(GetPushRequest getPushRequest, GetPushResponse getPushResponse, boolean success) {
        // Cleared first, so a new requestPush is allowed again whatever the outcome.
        this.pushRequest = null;
        if (success) {
            ArrayList arrayList = getPushResponse.pushItemList;
            // A missing or empty item list is treated like a failed request and goes to the
            // fallback.
            if (arrayList == null || arrayList.size() <= 0) {
                TMLog.i("GetPushEngine", "jxlhPush pushRequest failed and response.pushItemList size = " + (arrayList == null ? 0 : arrayList.size()));
                handleManagerPush();
                return;
            }
            // Only the first item is shown; any further items in the list are ignored.
            PushItem pushItem = getPushResponse.pushItemList.get(0);
            if (pushItem != null) {
                LogUtil.i("GetPushEngine", "jxlhPush sendNotification ");
                PushDispatcher.getInstance().sendMessage(PushDispatcher.MSG_SHOW_PUSH, pushItem);
                return;
            } else {
                LogUtil.i("GetPushEngine", "jxlhPush onPushRequestFinish pushItem is null");
                // A null first item falls back to handleManagerPush, which applies the switch 4
                // check.
                handleManagerPush();
                return;
            }
        }
        LogUtil.i("GetPushEngine", "jxlhPush onPushRequestFinish isSucc =" + success);
        handleManagerPush();
    }

    public void handleManagerPush() {
        PushConfig pushConfig = PushConfigCache.getInstance().getPushConfig();
        // Without a cached config there is no fallback push at all.
        if (pushConfig == null) {
            LogUtil.i("GetPushEngine", "jxlhPush getManagerPush pushConfig is null");
            return;
        }
        ArrayList arrayList = pushConfig.switchList;
        if (arrayList != null && arrayList.size() > 0) {
            LogUtil.i("GetPushEngine", "jxlhPush getManagerPush switchList = " + arrayList);
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                // Each entry equal to 4 triggers a request, so a list such as [1, 4, 4] calls
                // requestManagerPush twice.
                if (((Integer) it.next()).intValue() == 4) {
                    PushTimerJob.getInstance().requestManagerPush();
                }
            }
        }
    }
}
