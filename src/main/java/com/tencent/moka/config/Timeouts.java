/*
 * Central duration values, all fixed constants except the publish limit, which is read from the
 * global user profile.
 */
package com.tencent.moka.config;

import com.tencent.moka.model.GlobalUserProfileModel;

/**
 * 时延管理
 */
public class Timeouts {
    /**
     * 剪辑最大时长
     * @return
     */
    public static int getMaxCutDuration() {
        // 3 * 60 * 1000 = 180000, on the same 1000-based scale as the other values here.
        return 3 * 60 * 1000;
    }

    /**
     * 剪辑最小时长
     * @return
     */
    public static int getMinCutDuration() {
        return 1 * 1000;
    }

    /**
     * 缺省长时延
     * @return
     */
    public static int getLongDelay() {
        return 5 * 1000;
    }

    public static int getMinStoryDuration() {
        return 1 * 1000;
    }

    /**
     * 发布时长上限
     * @return
     */
    public static int getPublishLimit() {

        // The profile value is multiplied by 1000 as a long, then narrowed to int; for example 30
        // becomes 30000.
        int time = (int) (GlobalUserProfileModel.getInstance().getPublishLimitTime()* 1000l);

        // A zero or negative result falls back to 15000.
        return time > 0 ? time : 15000;
    }

    /**
     * 获取刷新间隔
     * @return
     */
    public static int getRefreshInterval() {
        return 60 * 1000;
    }

    /**
     * 缓存下载的最大片段时长
     * @return
     */
    public static long getMaxCachedClipDuration() {
        return 20 * 1000;
    }
}
