/*
 * Starts statistics setup. StatReportConfig initialization is queued on the shared thread pool
 * with the application context and debug flag, a failure to queue is ignored, and
 * PlayerQualityReport.init() then runs on the calling thread without waiting.
 */
package com.tencent.moka.mediaplayer.report;

import android.content.Context;

import com.tencent.moka.mediaplayer.logic.PlayerQualityReport;
import com.tencent.moka.mediaplayer.util.ExecutorHolder;
import com.tencent.moka.mediaplayer.wrapper.AuthChecker;

public class QualityReportInitializer {

    public static void initQualityReport(final Context context) {
        try{
            ExecutorHolder.threadPool.execute(new Runnable() {
                public void run() {
                    StatReportConfig.initStatConfig(context.getApplicationContext(), AuthChecker.debugEnabled);
                }
            });
        }catch(Throwable Th){}
        PlayerQualityReport.init();
    }
}
