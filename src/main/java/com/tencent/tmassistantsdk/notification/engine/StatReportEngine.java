/*
 * Sends stat report lists one at a time and forwards each outcome to an outer callback.
 * sendStatReport starts a StatReportHttpRequest only when none is pending. onStatReportFinish
 * clears that pending request, logs the result and passes the request, response and result code on
 * unchanged.
 */
package com.tencent.tmassistantsdk.notification.engine;

import com.tencent.tmassistantbase.jce.StatReportRequest;
import com.tencent.tmassistantbase.jce.StatReportResponse;
import com.tencent.tmassistantbase.util.LogUtil;
import com.tencent.tmassistantbase.util.TMLog;
import com.tencent.tmassistantsdk.notification.callback.StatReportCallback;

import java.util.ArrayList;

public class StatReportEngine implements StatReportCallback {
    protected static StatReportEngine instance;
    protected StatReportCallback callback;
    protected StatReportHttpRequest statRequest;

    protected StatReportEngine() {
        this.statRequest = null;
        this.callback = null;
    }

    public static synchronized StatReportEngine getInstance() {
        StatReportEngine statReportEngine;
        synchronized (StatReportEngine.class) {
            if (instance == null) {
                instance = new StatReportEngine();
            }
            statReportEngine = instance;
        }
        return statReportEngine;
    }

    public void setCallback(StatReportCallback statReportCallback) {
        this.callback = statReportCallback;
    }

    public void sendStatReport(ArrayList arrayList) {
        // A call made while a report is pending is dropped, not queued, so its data is never sent.
        if (this.statRequest == null) {
            this.statRequest = new StatReportHttpRequest();
            this.statRequest.setCallback(this);
            this.statRequest.sendStatReport(arrayList);
        }
    }

    @Override
    public void onStatReportFinish(StatReportRequest statReportRequest, StatReportResponse statReportResponse, int resultCode) {
        this.statRequest = null;
        LogUtil.i("GetSettingEngine", "jxlhPush onStatReportFinish  httpRequest = null");
        // 0 is success; any other value is the server's ret or the transport error code.
        if (resultCode == 0) {
            TMLog.i("GetSettingEngine", "statRort is success");
        } else {
            TMLog.i("GetSettingEngine", "statRort is error");
        }
        // The outer callback is called without a null check, so setCallback must be called before
        // the first report finishes.
        this.callback.onStatReportFinish(statReportRequest, statReportResponse, resultCode);
    }
}
