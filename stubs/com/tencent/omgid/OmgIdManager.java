// Stand-in for the OMG device-id SDK. The id is made on this device: a random 32-hex-digit id
// created once and kept in the app's preferences ("omgid_standin"), plus a new session id per
// process. fetchOmgId answers on a background thread, as the SDK's network fetch does; a missing
// or non-numeric app id goes to the error listener and the callback gets code 1.
package com.tencent.omgid;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.omgid.exception.IllegalParamException;
import com.tencent.omgid.exception.OmgIdErrorListener;

import java.util.UUID;

public class OmgIdManager {
    private static OmgIdManager instance;
    private static OmgIdErrorListener errorListener;
    private static final String sessionId = UUID.randomUUID().toString().replace("-", "");

    private final Context context;
    private final String appId;

    private OmgIdManager(Context context, String appId) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appId = appId;
    }

    /** mid, guid, qq and wxOpenId are the account hints the SDK sends along; the local id needs none. */
    public static synchronized OmgIdManager getInstance(Context context, String appId, String mid, String guid,
                                                        String qq, String wxOpenId) {
        if (instance == null || !equal(instance.appId, appId)) {
            instance = new OmgIdManager(context, appId);
        }
        return instance;
    }

    public static void setErrorListener(OmgIdErrorListener listener) {
        errorListener = listener;
    }

    public void fetchOmgId(final OmgIdCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (appId == null || !appId.matches("\\d+")) {
                    OmgIdErrorListener listener = errorListener;
                    if (listener != null) {
                        listener.onError(new IllegalParamException(1, "illegal appId: " + appId));
                    }
                    if (callback != null) {
                        callback.onResult(1, null, null);
                    }
                    return;
                }
                String omgId = loadOrCreateId();
                if (callback != null) {
                    callback.onResult(0, omgId, sessionId);
                }
            }
        }, "omgid-fetch").start();
    }

    private synchronized String loadOrCreateId() {
        SharedPreferences prefs = context.getSharedPreferences("omgid_standin", Context.MODE_PRIVATE);
        String id = prefs.getString("omgid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("omgid", id).commit();
        }
        return id;
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
