/*
 * Holds the app identity values as process-wide statics. The key, the channel and the custom user
 * id live only in memory until they are set again. The first request for the mid reads it from the
 * "odk_app_info" preferences, or creates and stores it, and then caches it.
 */
package com.tencent.odk.client.repository;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The app's identity in the reports: app key, install channel, custom user id, and the machine id
 * (mid), made once and kept in the app's preferences.
 */
public class AppInfoRepository {
    private static volatile String appKey;
    private static volatile String installChannel;
    private static volatile String customUserId;
    /**
     * Not volatile: it is only read and written inside the synchronized getMid.
     */
    private static String mid;

    public static String getAppKey(Context context) {
        return appKey;
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static String getInstallChannel(Context context) {
        return installChannel;
    }

    public static void setInstallChannel(String channel) {
        installChannel = channel;
    }

    public static String getCustomUserId(Context context) {
        return customUserId;
    }

    public static void setCustomUserId(String uid) {
        customUserId = uid;
    }

    public static synchronized String getMid(Context context) {
        // Because the method is synchronized, two first callers cannot each create a different id.
        if (mid == null) {
            SharedPreferences prefs = context.getSharedPreferences("odk_app_info", Context.MODE_PRIVATE);
            mid = prefs.getString("mid", null);
            if (mid == null) {
                // A random UUID with its dashes removed gives 32 hex characters; apply writes the
                // value in the background.
                mid = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("mid", mid).apply();
            }
        }
        return mid;
    }
}
