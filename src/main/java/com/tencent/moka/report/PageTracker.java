/*
 * Holds page navigation state in static fields: the current and previous page ids, a step counter,
 * call type, source, app start time and per-page enter times. setPageId moves the current page
 * into the previous slot and counts the step. recordPageEnter and getPageResidenceTime work as a
 * pair to measure how long a page stayed open. EventReporter reads these values when it builds
 * page and common properties.
 */
package com.tencent.moka.report;

import android.text.TextUtils;

import com.tencent.moka.utils.MokaLog;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 记录页面跳转统计信息
 */
public class PageTracker{

    private static String pageId = "";
    private static String refPageId = "";
    private static int pageStep = 0;
    private static String callType = "self";
    private static String from = "";
    private static long appStartTime = 0;

    private static ConcurrentHashMap<String, Long> pageEnterTimes = new ConcurrentHashMap<String, Long>();

    /**
     * Restores call type and source to their defaults and clears the step count; page ids and
     * enter times are kept.
     */
    public static void reset() {
        setCallType("self");
        setFrom("");
        resetPageStep();
    }

    public static String getPageId() {
        return pageId == null ? "" : pageId;
    }

    public static String getRefPageId() {
        return refPageId == null ? "" : refPageId;
    }

    public static int getPageStep() {
        return pageStep;
    }

    public static String getCallType() {
        return callType;
    }

    public static String getFrom() {
        if (TextUtils.isEmpty(from)) {
            return "";
        }
        return from;
    }

    /**
     * 记录页面跳转流程
     */
    public static void setPageId(String pid) {
        MokaLog.logFormat("CriticalPathLog", "setPageId=", pid);
        // A null or empty id is only logged. Example: starting from a reset, setPageId("A") then
        // setPageId("B") leaves pageId B, refPageId A and pageStep 2.
        if (!TextUtils.isEmpty(pid)) {
            refPageId = pageId;
            pageId = pid;
            pageStep++;
        }
    }

    public static void resetPageStep() {
        pageStep = 0;
    }

    public static void setCallType(String type) {
        callType = type;
    }

    public static void setFrom(String f) {
        from = f;
    }

    public static long getAppStartTime() {
        // A value below 1 counts as unset, so the first read fixes the time to now.
        if(appStartTime < 1){
            appStartTime = System.currentTimeMillis();
        }
        return appStartTime;
    }

    public static void setAppStartTime(long time) {
        // Only the first time is kept; once a time is stored, by this method or by
        // getAppStartTime, later calls are ignored.
        if(appStartTime < 1){
            appStartTime = time;
        }
    }

    /**
     * The enter time is removed as it is read, so each recorded enter yields one value. Example:
     * entered at 1000 ms and read at 3500 ms gives "2.5"; a page with no recorded enter gives "".
     */
    static String getPageResidenceTime(String pageId) {
        String pageResidencetime = "";
        if (pageEnterTimes.containsKey(pageId)) {
            long startTime = pageEnterTimes.get(pageId);
            pageEnterTimes.remove(pageId);
            pageResidencetime = String.valueOf((System.currentTimeMillis() - startTime) * 1.0f / 1000.0f);
        }
        return pageResidencetime;
    }

    static void recordPageEnter(String pageId, long enterTime) {
        pageEnterTimes.put(pageId, enterTime);
    }
}
