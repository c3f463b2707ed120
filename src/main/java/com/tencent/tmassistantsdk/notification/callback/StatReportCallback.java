/*
 * Receives the outcome of a stat report as a result code: 0 on success, otherwise the server's ret
 * or the transport error code.
 */
package com.tencent.tmassistantsdk.notification.callback;

import com.tencent.tmassistantbase.jce.StatReportRequest;
import com.tencent.tmassistantbase.jce.StatReportResponse;

public interface StatReportCallback {
    void onStatReportFinish(StatReportRequest statReportRequest, StatReportResponse statReportResponse, int resultCode);
}
