/*
 * Keeps the report strategy as a volatile static that starts as INSTANT, so it lasts only for the
 * process and is not saved.
 */
package com.tencent.odk.client.repository;

import android.content.Context;

import com.tencent.odk.client.repository.vo.ReportStrategy;

/**
 * The report strategy in force for this process.
 */
public class ReportStrategyRepository {
    private static volatile ReportStrategy strategy = ReportStrategy.INSTANT;

    public static ReportStrategy getReportStrategy(Context context) {
        return strategy;
    }

    public static void setReportStrategy(Context context, ReportStrategy reportStrategy) {
        strategy = reportStrategy;
    }
}
