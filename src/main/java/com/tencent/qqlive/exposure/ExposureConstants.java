package com.tencent.qqlive.exposure;

/**
 * describe: 曝光常量
 **/
public class ExposureConstants {
    /**
     * 海报曝光上报的默认事件名
     */
    public static String posterExposureEvent = "video_jce_poster_exposure";
}
