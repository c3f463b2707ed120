/*
 * Holds query-string fragments and name strings. The suffix and prefix are built once from
 * sourceParam at class load, giving "&selflink=1" and "?selflink=1", so later changes to
 * sourceParam don't alter them.
 */
package com.tencent.tmassistantsdk.notification.cache;

public final class PushSourceConstants {
    public static String sourceParam = "selflink";
    public static final String sourceQuerySuffix = "&" + sourceParam + "=1";
    public static final String sourceQueryPrefix = "?" + sourceParam + "=1";
    public static String pushUpdateAppListName = "push_update_app_list";
    public static String mobileAccelName = "mobileaccel";
    public static String spaceCleanName = "spaceclean";
}
