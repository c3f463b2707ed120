// Stand-in for the WDK statistics SDK: keeps the app's custom events in a bounded local queue
// (the oldest are dropped past WDKConfig's max store count) and logs them; nothing is sent.
package com.tencent.omg.WDK;

import android.content.Context;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.Properties;

public class WDKService {
    private static final ArrayDeque<String> events = new ArrayDeque<String>();
    private static int sessionId;
    private static long resumedAt;
    private static long foregroundMillis;

    public static synchronized void startNewSession(Context context) {
        sessionId++;
    }

    public static synchronized void trackCustomEvent(Context context, String eventName, Properties properties) {
        if (!WDKConfig.initialized || eventName == null) {
            return;
        }
        String event = "session=" + sessionId + " user=" + WDKConfig.customUserId + " channel="
                + WDKConfig.installChannel + " " + eventName + " " + (properties != null ? properties : "{}");
        while (events.size() >= Math.max(1, WDKConfig.maxStoreEventCount)) {
            events.pollFirst();
        }
        events.addLast(event);
        if (WDKConfig.debugEnable) {
            Log.d("WDK", event);
        }
    }

    public static synchronized void onResume(Context context) {
        resumedAt = System.currentTimeMillis();
    }

    public static synchronized void onPause(Context context) {
        if (resumedAt > 0) {
            foregroundMillis += System.currentTimeMillis() - resumedAt;
            resumedAt = 0;
        }
    }
}
