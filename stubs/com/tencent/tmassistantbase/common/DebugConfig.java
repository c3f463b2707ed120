// Stand-in for the app-store SDK's base library (com.tencent.tmassistantbase), which can't be had:
// whether its debug and info logs are on, as logcat's level for the tag "TMAssistantSDK" says.
package com.tencent.tmassistantbase.common;

import android.util.Log;

public class DebugConfig {
    public static boolean isDebugEnabled() {
        return Log.isLoggable("TMAssistantSDK", Log.DEBUG);
    }

    public static boolean isLogEnabled() {
        return Log.isLoggable("TMAssistantSDK", Log.INFO);
    }
}
