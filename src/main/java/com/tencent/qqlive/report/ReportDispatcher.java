package com.tencent.qqlive.report;

/**
 * 数据上报：数据上报分发
 */
public class ReportDispatcher {

    /**
     * AKV事件上报
     * 
     * @param table 事件表名
     * @param akvs 待上报的akv参数对
     */
    public static void report(String table, String... akvs) {
        final ReportSink sink = ReportSinkHolder.getSink();
        // With no sink set, the event is discarded rather than queued for later.
        if (sink != null) {
            sink.report(table, akvs);
        }
    }
}
