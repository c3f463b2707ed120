/*
 * Sends a notification-state-changed accessibility event filled in by the view itself, and returns
 * false without building anything when accessibility is off.
 */
package com.tencent.moka.utils.ui;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

public class AccessibilityHelper {
    /**
     * 辅助阅读访问
     */
    public static boolean sendAccessibilityEvent(View v) {
        AccessibilityManager am = (AccessibilityManager) v.getContext().getSystemService(
                Context.ACCESSIBILITY_SERVICE);
        if (!am.isEnabled()) {
            return false;
        }

        AccessibilityEvent event = AccessibilityEvent
                .obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        event.setClassName(v.getClass().getName());
        event.setPackageName(v.getContext().getPackageName());
        // The view adds its own text and description to the event before it is sent.
        v.dispatchPopulateAccessibilityEvent(event);
        am.sendAccessibilityEvent(event);

        return true;
    }
}
