/*
 * Measures time in seconds on tracked pages from a start time plus an accumulated total, pausing
 * while the app is in the background. ActionManager restarts it when the material screen opens,
 * and getDurationSeconds reads the total.
 */
package com.tencent.moka.action;

import com.tencent.moka.base.ActivityStack;
import com.tencent.moka.base.AppForegroundMonitor;
import com.tencent.moka.base.BaseActivity;
import com.tencent.moka.utils.AppUtils;

public class PlayDurationTracker implements AppForegroundMonitor.ForegroundListener {
    private long accumulatedMillis = 0;
    /**
     * Set at construction, so before any setStartTime the running interval is measured from when
     * the instance was created.
     */
    private long startTime = System.currentTimeMillis();
    private boolean paused = false;

    private PlayDurationTracker() {
        AppForegroundMonitor.addListener(this);
    }

    public static PlayDurationTracker getInstance() {
        return PlayDurationTracker.InstanceHolder.INSTANCE;
    }

    @Override
    public void onForeground() {
        if (paused) {
            paused = false;
            setStartTime(System.currentTimeMillis());
        }
    }

    @Override
    public void onBackground() {
        // Only when a tracked page is on top is the running interval banked and the clock paused.
        // Otherwise nothing is banked, and background time keeps counting in the running interval.
        if (isOnTrackedPage()) {
            accumulatedMillis += System.currentTimeMillis() - startTime;
            paused = true;
        }
    }

    public String getDurationSeconds() {
        // For example, 3000 ms banked plus 1500 ms running gives "4.5"; while paused, only the
        // banked total counts.
        long lastMillis = paused ? 0 : System.currentTimeMillis() - startTime;
        return String.valueOf(1.0f * (lastMillis + accumulatedMillis) / 1000);
    }

    void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Leaves paused and startTime alone; ActionManager pairs it with setStartTime.
     */
    void resetAccumulated() {
        this.accumulatedMillis = 0;
    }

    private static final String[] PAGE_IDS = {"MaterialActivity", "StorySelectActivity", "EditorActivity",
            "EditorPostActivity", "TagActivity", "EditorPostSelectCoverActivity"};

    /**
     * Matches the top activity's page id against PAGE_IDS, giving false when no activity is on
     * top.
     */
    private boolean isOnTrackedPage() {
        BaseActivity activity = ActivityStack.getTopActivity();
        if (activity != null) {
            for (String pageId : PAGE_IDS) {
                if (AppUtils.isEqual(activity.getPageId(), pageId)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static final class InstanceHolder {
        private static PlayDurationTracker INSTANCE = new PlayDurationTracker();
    }
}
