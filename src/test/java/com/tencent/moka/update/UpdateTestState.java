package com.tencent.moka.update;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.qqlive.services.download.DownloadManager;
import com.tencent.tmdownloader.TMAssistantDownloadManager;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Robolectric keeps static state between tests while making a new application each time: this
 * puts the update chain's singletons back to a fresh start.
 */
class UpdateTestState {

    static void reset() throws Exception {
        resetUpdateState();
        // the screens of earlier tests stay registered with the process-wide manager: drop them
        set(UpdateManager.getInstance(), "listeners", new com.tencent.qqlive.utils.CallbackList<>());
        set(null, DownloadManager.class, "service", null);
        set(null, DownloadManager.class, "listener", null);
        set(null, DownloadManager.class, "updateResponse", null);
        ((List<?>) get(DownloadManager.class, "pendingTasks")).clear();
        set(null, TMAssistantDownloadManager.class, "instance", null);
        com.tencent.moka.update2.SelfUpdateDownloader.getInstance().release();
        set(com.tencent.moka.update2.UpdateManager.getInstance(), "notificationHelper", null);
        // the store's self-update SDK starts again with this test's application
        set(com.tencent.moka.update2.YybSdkHelper.getInstance(), "sdkManager", null);
        set(null, com.tencent.selfupdate.SelfUpdateManager.class, "instance", null);
    }

    /** Back to "no check running", as after the manager's delayed release. */
    static void resetUpdateState() throws Exception {
        set(UpdateManager.getInstance(), "updateState", 0);
        set(UpdateManager.getInstance(), "downloadState", -1);
    }

    /** The view in the dialog that shows this text. */
    static View viewWithText(Dialog dialog, String text) {
        return find(dialog.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Every text the dialog shows, one per line. */
    static String textOf(Dialog dialog) {
        StringBuilder text = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    private static void set(Object target, String name, Object value) throws Exception {
        set(target, target.getClass(), name, value);
    }

    private static void set(Object target, Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private static Object get(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }
}
