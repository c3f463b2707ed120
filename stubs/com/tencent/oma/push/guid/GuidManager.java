// Stand-in for the OMA GUID SDK. The GUID is made on this device when the app registers: 32 random
// hex digits kept in the preferences "guid_standin"; before that getGuid gives "0". report keeps
// the time and mid of the last report there (nothing is sent).
package com.tencent.oma.push.guid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class GuidManager {
    private static final GuidManager instance = new GuidManager();
    private static String logReportDomain;
    private String appKey;

    public static GuidManager getInstance() {
        return instance;
    }

    public static void ensureInitialized() throws GuidSdkException {
        // The SDK loads its native part here; there is none in this stand-in.
    }

    public static void setLogReportDomain(String domain) {
        logReportDomain = domain;
    }

    public void init(Context context, String appKey) {
        this.appKey = appKey;
    }

    public synchronized void register(Context context, String publicKey, String mid) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getString("guid", null) == null) {
            prefs.edit().putString("guid", UUID.randomUUID().toString().replace("-", "")).commit();
        }
    }

    public String getGuid(Context context) {
        return prefs(context).getString("guid", "0");
    }

    public void getGuid(Context context, GuidListener listener) {
        if (listener != null) {
            listener.onGuid(getGuid(context));
        }
    }

    public void report(Context context, String mid, String extra1, String extra2) {
        prefs(context).edit().putLong("last_report", System.currentTimeMillis()).putString("mid", mid).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("guid_standin", Context.MODE_PRIVATE);
    }
}
