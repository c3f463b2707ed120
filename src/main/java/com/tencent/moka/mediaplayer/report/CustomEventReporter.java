/*
 * Sends one custom statistics event: it copies the shared common report fields, adds the config id
 * and the caller's key-value pairs, and passes them to StatService with the shared report info.
 * The method is synchronized on the class, and any exception from the send is dropped.
 */
package com.tencent.moka.mediaplayer.report;

import com.tencent.moka.mediaplayer.config.TencentVideo;
import com.tencent.moka.mediaplayer.logic.PlayerUtils;
import com.tencent.odk.player.StatService;

public class CustomEventReporter {

    public synchronized static void reportCustomEvent(String eventName, String... values) {
        ReportBuilder commBuilder = CodecSupportChecker.getCommonReportBuilder();
        //自定义字段，通用字段
        ReportBuilder reportBuilder = new ReportBuilder(commBuilder.getProperties());

        reportBuilder.put("config_id", PlayerUtils.getConfigId());

        //自定义字段
        if (null != values && values.length >= 2) {
            // values is read as key, value, key, value; length / 2 * 2 drops an odd last entry, so
            // with 5 values i is only 0 and 2. Pairs with a null key or a null value are skipped.
            for (int i = 0; i < values.length / 2 * 2; i = i + 2) {
                String key = values[i];
                String value = values[i + 1];
                if (key != null && value != null) {
                    reportBuilder.put(key, value);
                }
            }


        }
        //增加上报
        try {
            StatService.trackCustomKVEvent(TencentVideo.getApplicationContext(), eventName, reportBuilder.getProperties(), StatReportConfig.getReportInfo());

        } catch (Exception e) {
        }
    }
}
