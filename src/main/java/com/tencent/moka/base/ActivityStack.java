/*
 * Keeps a registry of live BaseActivity instances, keyed by ids handed out in creation order, so
 * the highest id is the most recently created screen. BaseActivity.onCreate takes an id and pushes
 * itself, and both finish and onDestroy remove it. The top id is recomputed whenever the top entry
 * leaves. Lookups by class name, the top activity, the current foreground screen and duplicate
 * trimming all read the same static SparseArray, which has no synchronization of its own.
 */
package com.tencent.moka.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Activity栈管理
 */

public class ActivityStack {

    /**
     * Id of the newest registered activity, or 0 when the stack is empty; ids start at 1, so 0
     * never names a real entry.
     */
    private static int sTopActivityId;
    private static final SparseArray<BaseActivity> sActivities = new SparseArray<>();
    /**
     * Starts at 1 and only grows, giving each activity a unique, increasing id for the life of the
     * process.
     */
    private static final AtomicInteger sIdGenerator = new AtomicInteger(1);

    public static int nextActivityId() {
        return sIdGenerator.getAndIncrement();
    }

    public static void pushActivity(BaseActivity activity) {
        int id = activity.getActivityId();
        // Only ids above the current top are stored; since ids increase, this rejects a second
        // push of the same or an older activity and keeps sTopActivityId equal to the largest key.
        if (id > sTopActivityId) {
            sTopActivityId = id;
            sActivities.put(id, activity);
        }
    }

    public static void removeActivity(BaseActivity activity) {
        int id = activity.getActivityId();
        sActivities.remove(id);
        // Removing a lower entry leaves the top unchanged; only losing the top entry forces a
        // rescan.
        if (id == sTopActivityId) {
            updateTopActivityId();
        }
    }

    private static void updateTopActivityId() {
        int count = sActivities.size();
        // SparseArray keeps keys sorted ascending, so the last index holds the largest id, the
        // newest activity. Example: keys {3, 7, 9}; after 9 is removed, index 1 is last and the
        // top becomes 7.
        int index = count - 1;
        if (index >= 0) {
            BaseActivity topActivity = sActivities.valueAt(index);
            if (topActivity instanceof BaseActivity) {
                sTopActivityId = topActivity.getActivityId();
                return;
            }
        }
        // An empty stack resets the top to 0, which getTopActivity treats as no activity.
        sTopActivityId = 0;
    }

    public static void finishAll() {
        int count = sActivities.size();
        // forceFinish is used rather than finish because finish also calls removeActivity and
        // would shrink the array while this loop walks it by index; the array is cleared in one
        // step afterwards.
        for (int i = 0; i < count; i++) {
            BaseActivity activity = sActivities.valueAt(i);
            activity.forceFinish();
        }
        sActivities.clear();
        updateTopActivityId();
    }

    public static Activity getCurrentActivity() {
        ActivityManager am = (ActivityManager) MokaApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);

        BaseActivity activity = null;
        // Asks the system for the top running task and maps its top activity's class name back to
        // a registered instance.
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
        if (taskList != null && taskList.size() > 0 && taskList.get(0).topActivity != null) {
            String topActivity = taskList.get(0).topActivity.getClassName();
            if (!TextUtils.isEmpty(topActivity)) {
                activity = ActivityStack.findActivityByClassName(topActivity);
            }
        }

        // If the system lookup finds nothing, or finds a finishing screen, this falls back to the
        // newest registered activity; a result that is still finishing is reported as null.
        if (activity == null || activity.isFinishing()) {
            activity = ActivityStack.getTopActivity();
        }

        if (activity != null && activity.isFinishing()) {
            return null;
        }
        return activity;
    }

    public static BaseActivity findActivityByClassName(String className) {
        if (!TextUtils.isEmpty(className)) {
            // Scans from the highest id down, so the newest instance wins when several of one
            // class are open.
            for (int i = sActivities.size() - 1; i >= 0; i--) {
                BaseActivity activity = sActivities.valueAt(i);
                if (className.equals(activity.getClass().getName())) {
                    return activity;
                }
            }
        }
        return null;
    }

    public static BaseActivity getTopActivity() {
        // Ids start at 1, so a positive top id means the stack is not empty.
        if (sTopActivityId > 0) {
            return sActivities.get(sTopActivityId);
        }
        return null;
    }

    public static String dumpStack() {
        StringBuilder builder = new StringBuilder();
        builder.append("BaseActivity Stack (size=");
        // Any exception while walking the array is appended as a stack trace, so the dump still
        // returns text; entries are listed newest first and numbered from 0.
        try {
            int count = sActivities.size();
            builder.append(count);
            builder.append("):\n");
            int num = 0;
            for (int i = count - 1; i >= 0; i--) {
                BaseActivity activity = sActivities.valueAt(i);
                builder.append(num);
                builder.append(" ");
                if (activity != null) {
                    builder.append(activity.getClass().getName());
                    builder.append(" commonActivityId=").append(activity.getActivityId());
                    builder.append(" isFinishing=").append(activity.isFinishing());
                } else {
                    builder.append("null");
                }
                builder.append("\n");
                num++;
            }
        } catch (Throwable throwable) {
            builder.append("\n");
            builder.append(Log.getStackTraceString(throwable));
        }
        return builder.toString();
    }

    /**
     * 把相同类型的Activity大于count的都关闭掉
     *
     * @param clazz 需要close的类型Name
     * @param count 类型的个数，比如只要1个，填写1
     */
    public static void finishDuplicates(Class clazz, int count) {
        if (clazz == null || sActivities.size() <= 0) {
            return;
        }

        // Walking newest to oldest and counting instances of clazz, beginIndex takes the id of the
        // count-th newest instance and index the id of the (count+1)-th. Example: count 1 and
        // instances with ids 9 and 4 give beginIndex 9 and index 4.
        int current = 0;
        int index = -1;
        int beginIndex = -1;

        for (int i = sActivities.size() - 1; i >= 0; i--) {
            BaseActivity activity = sActivities.valueAt(i);

            if (activity.getClass().getName().equals(clazz.getName())) {
                current++;

                if (current == count) {
                    beginIndex = activity.getActivityId();
                } else if (current == count + 1) {
                    index = activity.getActivityId();
                }
            }
        }

        // An id still at -1 means there are no more than count instances, so nothing is closed; an
        // id of 1 also returns here.
        if (index <= 1 || beginIndex <= 1) {
            return;
        }

        BaseActivity targetActivity;
        // Every registered activity with an id from index up to, but not including, beginIndex is
        // finished, whatever its class; in the example, ids 4 to 8 are finished and 9 stays.
        for (int i = index; i < beginIndex; i++) {
            targetActivity = sActivities.get(i);
            if (targetActivity != null && !targetActivity.isFinishing()) {
                targetActivity.finish();
            }
        }
    }
}
