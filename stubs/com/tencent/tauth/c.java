// Stand-in for QQ connect (com.tencent.tauth.Tencent) under the short names the login side uses. Login (a(Activity,
// String, b)) opens the QQ app (QQAppStandInActivity) for result 11101; its answer (openid, access token) comes back
// through the static a(int, int, Intent, b).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.open.QQAppStandInActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class c {
    private static c instance;
    private final String appId;
    private String accessToken;

    private c(String appId) {
        this.appId = appId;
    }

    public static synchronized c a(String appId, Context context) {
        if (instance == null || !instance.appId.equals(appId)) {
            instance = new c(appId);
        }
        return instance;
    }

    /** Whether this app holds a QQ connect session. */
    public boolean a() {
        return accessToken != null;
    }

    /** Drops the session. */
    public void a(Activity activity) {
        accessToken = null;
    }

    /** Asks the QQ app to log in with the given scope. */
    public int a(Activity activity, String scope, b listener) {
        Intent intent = new Intent(activity, QQAppStandInActivity.class);
        intent.setAction(QQAppStandInActivity.ACTION_CONNECT_LOGIN);
        intent.putExtra(QQAppStandInActivity.EXTRA_APP_ID, appId);
        intent.putExtra("scope", scope);
        activity.startActivityForResult(intent, 11101);
        return 0;
    }

    /** Hands the QQ app's login answer to the listener. */
    public static boolean a(int requestCode, int resultCode, Intent data, b listener) {
        if (listener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.b();
        } else if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("openid") == null) {
            listener.a(new d(-1, "QQ answered " + resultCode));
        } else {
            try {
                JSONObject json = new JSONObject();
                json.put("openid", data.getStringExtra("openid"));
                json.put("access_token", data.getStringExtra("access_token"));
                json.put("expires_in", data.getStringExtra("expires_in"));
                if (instance != null) {
                    instance.accessToken = data.getStringExtra("access_token");
                }
                listener.a(json);
            } catch (JSONException e) {
                listener.a(new d(-4, e.toString()));
            }
        }
        return true;
    }
}
