/*
 * Fans activity resume and pause events out to listeners kept in one static CallbackList, so a
 * registration lasts for the whole process. CommonActivity calls dispatchResumed from its onResume
 * and dispatchPaused from its onPause. Each dispatch wraps the activity in an anonymous Notifier.
 * Its onNotify gets a registered listener as an untyped source and casts it back before calling
 * the matching callback.
 */
package com.tencent.moka.base;

import android.app.Activity;

import com.tencent.qqlive.utils.CallbackList;

public class ActivityLifecycleHub {

    /**
     * Static and shared by every caller, and the class offers no way to remove a listener once
     * added.
     */
    private static CallbackList<ActivityLifecycleListener> sListeners = new CallbackList<>();

    public static void addListener(ActivityLifecycleListener listener) {
        sListeners.add(listener);
    }

    public static void dispatchResumed(final Activity activity) {
        // The activity parameter is final so the anonymous Notifier can capture it and pass it to
        // every listener.
        sListeners.dispatch(new CallbackList.Notifier() {

            @Override
            public void onNotify(Object source) {
                notifyResumed((ActivityLifecycleListener) source);
            }

            public void notifyResumed(ActivityLifecycleListener listener) {
                listener.onActivityResumed(activity);
            }
        });
    }

    public static void dispatchPaused(final Activity activity) {
        sListeners.dispatch(new CallbackList.Notifier() {

            @Override
            public void onNotify(Object source) {
                notifyPaused((ActivityLifecycleListener) source);
            }

            public void notifyPaused(ActivityLifecycleListener listener) {
                listener.onActivityPaused(activity);
            }
        });
    }

    public interface ActivityLifecycleListener {

        void onActivityResumed(Activity activity);

        void onActivityPaused(Activity activity);
    }
}
