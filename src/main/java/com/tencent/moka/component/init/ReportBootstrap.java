/*
 * Installs a ReportSink that forwards each event name and its string parameters unchanged to
 * EventReporter.trackEventWithParams, so anything reported through ReportSinkHolder reaches the
 * app's event tracking.
 */
package com.tencent.moka.component.init;

import com.tencent.moka.report.EventReporter;
import com.tencent.qqlive.report.ReportSink;
import com.tencent.qqlive.report.ReportSinkHolder;

/**
 * 页面事件上报——框架初始化
 */
public class ReportBootstrap {
    public static void setUp() {
        ReportSinkHolder.setSink(new ReportSink() {
            @Override
            public void report(String s, String... objects) {
                EventReporter.trackEventWithParams(s, objects);
            }
        });
    }
}
