package com.tencent.moka.view.timeline;

/**
 * 视频时间轴范围监听器
 */
interface TimelineRangeListener {

    /**
     * 当time range发生变化时触发
     * @param startPercent 左边百分比
     * @param endPercent 右边百分比
     */
    void onRangeChanged(float startPercent, float endPercent);

}
