/*
 * Shared static state the player reads when it builds requests and reports. The application
 * context, set once at init, feeds getPackageName and getStaGuid. getStaGuid makes a random id on
 * its first call and stores it in private preferences, so it survives restarts. The login id
 * setters turn null into an empty string. The public fields and the report map are plain static
 * slots that other code writes directly.
 */
package com.tencent.moka.mediaplayer.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.moka.mediaplayer.api.TVK_UserInfo;

import java.util.Map;
import java.util.UUID;

/**
 * The app-wide facts the player sends with its requests and reports: the application context
 * given to MediaPlayerApi2.init, the stats guid, the current user's ids and the carrier free-flow
 * flag (upc).
 */
public class TencentVideo {

    private static Context applicationContext;
    private static String staGuid;
    private static String qq = "";
    private static String wxOpenId = "";
    private static String vuserId = "";
    private static String kpOpenId = "";
    private static String kpAccessToken = "";
    private static int mainLoginType = 0;
    private static Map<String, String> reportInfoMap;
    private static String extraInfo = "";
    private static int confid = 0;

    public static String upc = "";
    public static Map<String, String> upcInfo;
    public static String urlConfig = "";
    public static String cKey = "";
    public static TVK_UserInfo tvkUserInfo;
    public static Map<String, String> freeFlowParams;
    public static String extraRequestKey = "";
    public static Map<String, String> extraRequestInfo;

    public static void setApplicationContext(Context context) {
        // Keeps the application context rather than the caller's, so a passed Activity isn't held
        // for the life of the process; null clears it.
        applicationContext = context == null ? null : context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * Returns an empty string until a context is set.
     */
    public static String getPackageName() {
        return applicationContext == null ? "" : applicationContext.getPackageName();
    }

    /** A random id made once per install and kept in the app's preferences. */
    public static synchronized String getStaGuid() {
        // Lazy and synchronized, so concurrent first calls produce a single id.
        if (staGuid == null) {
            if (applicationContext != null) {
                SharedPreferences sp = applicationContext.getSharedPreferences("mediaplayer", Context.MODE_PRIVATE);
                // Reads an id saved by an earlier run first.
                staGuid = sp.getString("sta_guid", null);
                if (staGuid == null) {
                    // A UUID without its dashes: 32 hex characters.
                    staGuid = UUID.randomUUID().toString().replace("-", "");
                    // apply writes to disk in the background, while the in-memory value is used
                    // right away.
                    sp.edit().putString("sta_guid", staGuid).apply();
                }
            } else {
                // Without a context the id isn't saved. Because it is cached, it stays the id for
                // the rest of the process, even if a context is set later.
                staGuid = UUID.randomUUID().toString().replace("-", "");
            }
        }
        return staGuid;
    }

    public static String getQQ() {
        return qq;
    }

    public static void setQQ(String value) {
        // Null becomes empty, so getQQ never returns null.
        qq = value == null ? "" : value;
    }

    public static void setWxOpenID(String value) {
        wxOpenId = value == null ? "" : value;
    }

    public static void setVuserId(String value) {
        vuserId = value == null ? "" : value;
    }

    public static void setKpOpenID(String value) {
        kpOpenId = value == null ? "" : value;
    }

    public static void setKpAccessToken(String value) {
        kpAccessToken = value == null ? "" : value;
    }

    public static void setMainLoginType(int type) {
        mainLoginType = type;
    }

    public static Map<String, String> getReportInfoMap() {
        return reportInfoMap;
    }

    public static void setReportInfoMap(Map<String, String> map) {
        // Stores the caller's map, not a copy.
        reportInfoMap = map;
    }

    public static String getExtraInfo() {
        return extraInfo;
    }

    public static int getConfid() {
        return confid;
    }
}
