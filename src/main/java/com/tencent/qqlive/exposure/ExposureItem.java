package com.tencent.qqlive.exposure;

import com.tencent.qqlive.report.AKeyValue;

import java.util.ArrayList;

/**
 * describe: 曝光上报Item
 **/
public interface ExposureItem {
    /**
     * 唯一的reportId，为0时不上报
     *
     * @return reportId
     */
    int getReportId();

    /**
     * 可能是一组数据
     *
     * @return data
     */
    ArrayList<AKeyValue> getExposureReportData();

    /**
     * 曝光事件时，进行额外的处理
     */
    void onExposed();

    /**
     * 曝光检查后，处理的曝光
     */
    void onAfterExpose();

    /**
     * 是否继续检测children
     *
     * @return 是否遍历子节点
     */
    boolean shouldTraverseChildren();
}
