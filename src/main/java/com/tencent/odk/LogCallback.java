package com.tencent.odk;

/**
 * Receives the stats service's log lines (StatConfig.setLogCallback).
 */
public interface LogCallback {
    void onLog(int priority, String message);
}
