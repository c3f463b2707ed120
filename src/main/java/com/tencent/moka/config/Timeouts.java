package com.tencent.moka.config;

import com.tencent.moka.model.GlobalUserProfileModel;

/**
 * 时延管理
 */
public class Timeouts {
    /**
     * 会话保持时长
     * @return
     */
    public static int getSessionTimeout() {
        // 3 minutes, which is 180000 ms. All values here are in milliseconds.
        return 3 * 60 * 1000;
    }

    /**
     * 缺省短时延
     * @return
     */
    public static int getShortDelay() {
        return 1 * 1000;
    }

    /**
     * 缺省长时延
     * @return
     */
    public static int getLongDelay() {
        return 5 * 1000;
    }

    public static int getRetryDelay() {
        return 1 * 1000;
    }

    /**
     * 获取网络时延
     * @return
     */
    public static int getRemoteTimeout() {

        // The publish limit is multiplied by 1000 as a long, then cast to int. Example: 30 gives
        // 30000. Zero or a negative result falls back to 15000 ms.
        int time = (int) (GlobalUserProfileModel.getInstance().getPublishLimitTime()* 1000l);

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
     * 心跳间隔
     * @return
     */
    public static long getHeartbeatInterval() {
        return 20 * 1000;
    }
}
