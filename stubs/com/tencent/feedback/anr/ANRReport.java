// Stand-in for the crash-report SDK's ANR monitor. This host runs no ANR monitor; the flag only
// records that the app turned it off.
package com.tencent.feedback.anr;

public class ANRReport {
    private static volatile boolean monitoring = true;

    public static void stopANRMonitor() {
        monitoring = false;
    }
}
