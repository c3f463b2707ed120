/*
 * Looks up the SDK's layouts, view ids and drawables by name in the host app's own package, giving
 * 0 when the context is unset or no such resource exists, so 0 marks a miss.
 */
package com.tencent.tmassistantsdk.notification.util;

import android.content.Context;

import com.tencent.tmassistantbase.util.ContextHolder;

/**
 * The SDK's resources by name in the host app's package (0 when missing).
 */
public class ResourceUtils {
    public static int getLayoutId(String name) {
        return getId(name, "layout");
    }

    public static int getViewId(String name) {
        return getId(name, "id");
    }

    public static int getDrawableId(String name) {
        return getId(name, "drawable");
    }

    private static int getId(String name, String type) {
        Context context = ContextHolder.getInstance().getContext();
        return context == null ? 0 : context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
