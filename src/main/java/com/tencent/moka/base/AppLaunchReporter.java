/*
 * Reports app lifecycle events, each carrying the last crash time, which is cleared after sending.
 * Action type 3 goes out on entering the foreground, type 5 with live and play times on leaving
 * it, and type 2 on exit. onAppToForeground arms sFirstLaunch and stamps sStartTime.
 * onAppToBackground and reportAppExit both go through reportLaunchTime, which sends the timing
 * report at most once per foreground period. All of this state is static and unsynchronized.
 */
package com.tencent.moka.base;

import com.tencent.moka.report.EventReporter;
import com.tencent.moka.report.PageReporter;
import com.tencent.moka.report.PageTracker;
import com.tencent.moka.utils.MokaLog;

/**
 * 应用启动上报
 */

public class AppLaunchReporter {

    private static boolean sInForeground = false;
    private static boolean sStartupReported = false;
    private static boolean sFirstLaunch = true;
    private static long sBaseTime = 0;
    private static long sUnusedTime = 0;
    private static long sMiniPlayTimeInterval = 0;
    private static long sFeaturePlayTimeInterval = 0;
    /**
     * Set on entering the foreground; app_live_time is measured from here.
     */
    private static long sStartTime = 0;
    private static long sMiniPlayTimeTotal = 0;
    private static long sFeaturePlayTimeTotal = 0;
    /**
     * Time of the last foreground or background switch: updated on going to the background, and on
     * returning only after a gap of more than 30 seconds.
     */
    private static long sLastToggleTime = 0;
    private static String sLastReportTag = "";

    /**
     * app从前台退出时上报
     */
    public static void reportLaunchTime() {
        // sFirstLaunch works as a once-per-foreground flag: onAppToForeground sets it and this
        // clears it, so reportAppExit after onAppToBackground sends no second timing report.
        if (sFirstLaunch) {
            sFirstLaunch = false;
            sLastToggleTime = System.currentTimeMillis();
            long miniPlayTime = sMiniPlayTimeTotal + sMiniPlayTimeInterval;
            long featurePlayTime = sFeaturePlayTimeTotal + sFeaturePlayTimeInterval;

            MokaLog.debug("AppLaunchReporter", "player_mini_play_time = " + miniPlayTime + "player_feature_play_time = " + featurePlayTime
                    + "  intervalMiniPlayTime= " + sMiniPlayTimeInterval);

            String crashTime = MokaCrashListener.getLastCrashTime();
            // app_live_time is converted to seconds: a foreground start at t and a report at t +
            // 12,500 ms gives 12.5. Each play time is its total plus the current interval, and
            // player_play_time is their sum.
            EventReporter.trackEventWithParams("boss_app_action", "action_type", "5", "app_start_time",
                    String.valueOf(PageTracker.getAppStartTime()),
                    "app_live_time", "" + (System.currentTimeMillis() - sStartTime) * 1.0 / 1000, // 单位毫秒到秒
                    "player_play_time", "" + (featurePlayTime + miniPlayTime),
                    "player_feature_play_time", "" + (featurePlayTime),
                    "player_mini_play_time", "" + (miniPlayTime),
                    "crash", crashTime);

            MokaCrashListener.clearCrashTime();

            // Totals restart for the next foreground period; the interval fields are left as they
            // are.
            sFeaturePlayTimeTotal = 0;
            sMiniPlayTimeTotal = 0;
        }

        // Sits outside the if, so the app start time is cleared on every call; onAppToForeground
        // then records a new one because it only fills a value below 1.
        PageTracker.setAppStartTime(0);
    }

    /**
     * app退到后台时上报
     */
    public static void onAppToBackground() {
        sInForeground = false;

        final long timeNow = System.currentTimeMillis();
        MokaLog.debug("AppLaunchReporter", "appToBackgroud:" + timeNow);

        sLastToggleTime = timeNow;
        reportLaunchTime();
    }

    /**
     * app退到前台时上报
     */
    public static void onAppToForeground() {
        sInForeground = true;
        sFirstLaunch = true;

        sStartTime = System.currentTimeMillis();

        // Keeps an existing start time; only a cleared (0) or negative value is replaced.
        if (PageTracker.getAppStartTime() < 1) {
            PageTracker.setAppStartTime(System.currentTimeMillis());
        }

        String crashTime = MokaCrashListener.getLastCrashTime();
        EventReporter.trackEventWithParams("boss_app_action", "action_type", "3", "app_start_time",
                String.valueOf(PageTracker.getAppStartTime()), "crash", crashTime);

        MokaCrashListener.clearCrashTime();

        long timeNow = System.currentTimeMillis();
        MokaLog.logFormat("AppLaunchReporter",
                "reportAppToFront:", timeNow, ", gap:", timeNow - sLastToggleTime);
        // Example: the last switch was 40 s ago, so the gap is 40,000 > 30,000 and sLastToggleTime
        // moves to now; after only 10 s the older value is kept.
        long gapFromLastToggle = timeNow - sLastToggleTime;
        //超过30秒
        if (gapFromLastToggle > 30 * 1000) {
            sLastToggleTime = timeNow;
        }
    }

    public static void reportAppExit() {
        String crashTime = MokaCrashListener.getLastCrashTime();
        EventReporter.trackEventWithParams("boss_app_action", "action_type", "2", "app_start_time",
                String.valueOf(PageTracker.getAppStartTime()), "crash", crashTime);

        // Sends a leave report for the page the tracker last recorded, with no extra parameters.
        PageReporter.reportLeave(PageTracker.getPageId(), null);

        MokaCrashListener.clearCrashTime();

        // Sends the timing report only if nothing has been reported since the last foreground
        // entry.
        reportLaunchTime();
    }
}
