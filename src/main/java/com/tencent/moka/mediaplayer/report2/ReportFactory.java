/*
 * Creates the report sinks the player uses, a new instance on every call. newPrivateDataReportMgr
 * returns a sink only when the private data report config flag is on and null otherwise, so its
 * callers must handle null.
 */
package com.tencent.moka.mediaplayer.report2;

import android.content.Context;

import com.tencent.moka.mediaplayer.config.MediaPlayerConfig;
import com.tencent.moka.mediaplayer.qualityreport.DownloadQualityReporter;
import com.tencent.moka.mediaplayer.qualityreport.ExportReportMgr;
import com.tencent.moka.mediaplayer.qualityreport.PlayerParamReporter;
import com.tencent.moka.mediaplayer.qualityreport.ReportMgr;

public class ReportFactory {

    public static ReportSink newReportMgr(Context context) {
        return new ReportMgr(context);
    }

    public static ReportSink newPrivateDataReportMgr(Context context) {
        // The config flag is read on every call, so a change to it affects later calls.
        if (MediaPlayerConfig.PlayerConfig.is_private_data_report) {
            return new PlayerParamReporter(context);
        }

        return null;
    }

    public static ReportSink newExportReportMgr(Context context) {
        return new ExportReportMgr(context);
    }

    public static ReportSink newDefaultReportMgr(Context context) {
        return new DownloadQualityReporter(context);
    }
}
