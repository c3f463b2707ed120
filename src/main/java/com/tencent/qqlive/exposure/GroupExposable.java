package com.tencent.qqlive.exposure;

import com.tencent.qqlive.report.AKeyValue;

import java.util.ArrayList;

/**
 * describe: 组曝光实现。
 * 组曝光的item，可以没有reportId。只有GroupReportId
 **/
public interface GroupExposable {
    /**
     * 唯一的组reportId，为0时不上报
     *
     * @return groupReportId
     */
    int getGroupReportId();

    /**
     * 可能是一组数据
     *
     * @return data
     */
    ArrayList<AKeyValue> getGroupExposureData();
}
