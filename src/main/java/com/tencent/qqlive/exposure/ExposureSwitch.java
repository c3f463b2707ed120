/*
 * Global static switch for exposure checks and page-property logging, plus a setter that changes
 * the default exposure event name for all reporters.
 */
package com.tencent.qqlive.exposure;

/**
 * describe: 曝光开关
 **/
public class ExposureSwitch {
    /**
     * 开启曝光检查
     *
     * @param enabled 是否使能
     */
    public static void setEnabled(boolean enabled) {
        ExposureSwitch.enabled = enabled;
    }

    public static void setPosterEventName(String posterEventName) {
        com.tencent.qqlive.exposure.ExposureConstants.posterExposureEvent = posterEventName;
    }

    /**
     * 检查是否开启曝光检查
     *
     * @return 是否开启曝光检查
     */
    static boolean isEnabled() {
        return enabled;
    }

    private static boolean enabled = false;

}
