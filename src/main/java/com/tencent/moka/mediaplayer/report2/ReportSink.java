package com.tencent.moka.mediaplayer.report2;

// Common type of the report managers created by ReportFactory.
public interface ReportSink {
}
