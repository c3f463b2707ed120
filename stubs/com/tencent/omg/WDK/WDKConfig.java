// Stand-in for the WDK statistics SDK: its settings. init must come before events are kept.
package com.tencent.omg.WDK;

import android.content.Context;

public class WDKConfig {
    static volatile boolean initialized;
    static boolean debugEnable;
    static boolean concurrentProcess;
    static boolean autoExceptionCaught = true;
    static String customUserId = "";
    static String installChannel = "";
    static int maxStoreEventCount = 1024;
    static int maxSendRetryCount = 3;
    static int statSendStrategy;

    public static void setEnableConcurrentProcess(boolean enable) {
        concurrentProcess = enable;
    }

    public static void setCustomUserId(Context context, String userId) {
        customUserId = userId;
    }

    public static void setMaxStoreEventCount(int count) {
        maxStoreEventCount = count;
    }

    public static void setMaxSendRetryCount(int count) {
        maxSendRetryCount = count;
    }

    public static void setDebugEnable(boolean enable) {
        debugEnable = enable;
    }

    public static void setAutoExceptionCaught(boolean caught) {
        autoExceptionCaught = caught;
    }

    public static void setInstallChannel(String channel) {
        installChannel = channel;
    }

    public static void setStatSendStrategy(int strategy) {
        statSendStrategy = strategy;
    }

    /**
     * Ignores the context and only sets the flag without which WDKService.trackCustomEvent drops
     * every event.
     */
    public static void init(Context context) {
        initialized = true;
    }
}
