/*
 * Keeps one process-wide ReportSink in a static field; setSink replaces it, and the
 * package-private getSink returns it, which is null until set.
 */
package com.tencent.qqlive.report;

/**
 * Sink持有者
 */
public class ReportSinkHolder {

    private static ReportSink sink;
    
    /**
     * @return 获取当前设置的sink
     */
    static ReportSink getSink() {
        return sink;
    }

    /**
     * 设置数据上报事件的Sink，业务进程只需要进行一次设置，否则上报将无效
     */
    public static void setSink(ReportSink sink) {
        ReportSinkHolder.sink = sink;
    }
    
    
}
