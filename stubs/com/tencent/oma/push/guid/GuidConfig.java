// Stand-in for the OMA GUID SDK: its settings.
package com.tencent.oma.push.guid;

public class GuidConfig {
    private static boolean debugEnable;
    private static Mode runningMode = Mode.NORMAL;
    private static String guidDomain;

    public static void setDebugEnable(boolean enable) {
        debugEnable = enable;
    }

    public static Mode getRunningMode() {
        return runningMode;
    }

    public static void setRunningMode(Mode mode) {
        runningMode = mode;
    }

    public static void setGuidDomain(String domain) {
        guidDomain = domain;
    }

    public static String getGuidDomain() {
        return guidDomain;
    }
}
