// Stand-in for the crash-report SDK: how crash records are kept.
package com.tencent.feedback.eup;

public class CrashStrategyBean {
    private boolean merged;
    private int maxLogRow = 100;

    public void setMerged(boolean merged) {
        this.merged = merged;
    }

    public boolean isMerged() {
        return merged;
    }

    public void setMaxLogRow(int maxLogRow) {
        this.maxLogRow = maxLogRow;
    }

    public int getMaxLogRow() {
        return maxLogRow;
    }
}
