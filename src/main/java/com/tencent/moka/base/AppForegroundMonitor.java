/*
 * Tracks whether the app is in the background and tells registered listeners when that changes.
 * CommonActivity calls notifyForeground from onResume when no screen was resumed, and
 * notifyBackground from onStop once it decides the app has left the foreground. isAppOnTop is the
 * system check used for that decision. Going to the background also resets the page tracker's call
 * type and source.
 */
package com.tencent.moka.base;

import android.app.ActivityManager;
import android.content.Context;

import com.tencent.moka.report.PageTracker;
import com.tencent.qqlive.utils.CallbackList;

import java.util.List;

/**
 * App前后台监听器
 */

public class AppForegroundMonitor {

    /**
     * Public and mutable; the two notify methods set it before dispatching, so a listener that
     * reads it sees the new state.
     */
    public static boolean sInBackground = false;
    private static CallbackList<ForegroundListener> sListeners = new CallbackList<ForegroundListener>();

    /**
     * app进入前台的监听器
     */
    public interface ForegroundListener {
        /**
         * when app become foreground
         */
        void onForeground();

        /**
         * when app become background
         */
        void onBackground();
    }

    public static void addListener(ForegroundListener listener) {
        sListeners.add(listener);
    }


    public static void notifyForeground() {
        sInBackground = false;
        sListeners.dispatch(new CallbackList.Notifier() {
            @Override
            public void onNotify(Object source) {
                notifyForegroundListener((ForegroundListener) source);
            }

            public void notifyForegroundListener(ForegroundListener listener) {
                listener.onForeground();
            }
        });
    }

    public static void notifyBackground() {
        sInBackground = true;
        sListeners.dispatch(new CallbackList.Notifier() {
            @Override
            public void onNotify(Object source) {
                notifyBackgroundListener((ForegroundListener) source);
            }

            public void notifyBackgroundListener(ForegroundListener listener) {
                listener.onBackground();
            }
        });

        // Runs after the listeners, so they still see the tracker's previous call type and source.
        resetPlaybackSource();
    }

    private static void resetPlaybackSource() {
        PageTracker.setCallType("self");
        PageTracker.setFrom("");
    }

    public static boolean isAppOnTop(Context context) {
        if (context != null) {
            try {
                ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                if (mActivityManager != null) {
                    String myPackageName = context.getPackageName();   //获取当前app的包名
                    // Only the first entry is read even though ten are requested, because the
                    // first task is the one on top.
                    List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(10);  //获取前10个栈的信息
                    if (rti != null && rti.size() > 0) {
                        // A prefix match, so a package whose name begins with this app's package
                        // name also counts as on top.
                        return rti.get(0).topActivity.getPackageName().startsWith(myPackageName);
                    }
                }
            } catch (Exception e) {
                // Any failure, including a NullPointerException from a task without a topActivity,
                // is printed and the method returns false.
                e.printStackTrace();
            }
        }
        return false;
    }
}
