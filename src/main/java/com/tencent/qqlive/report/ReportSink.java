package com.tencent.qqlive.report;

/**
 * 数据上报Sink
 */
public interface ReportSink {
    
    /**
     * 通知上报一个事件
     * 
     * @param event 事件名称
     * @param params (可变) 参数
     */
    public void report(String event, String ... params);
}
