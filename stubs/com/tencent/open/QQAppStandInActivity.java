// Stand-in for the QQ app's own screens, which the QQ sign-in SDKs (wtlogin, QQ connect) open for a result. It asks the
// user to confirm with one button; back cancels. The QQ user is this device's QQ account: a uin made once and kept.
// It hands out QQ's own credentials (uin and fresh session keys, or an openid and access token): no account of the app.
package com.tencent.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.security.SecureRandom;

public class QQAppStandInActivity extends Activity {
    public static final String ACTION_QUICK_LOGIN = "com.tencent.open.standin.QUICK_LOGIN";
    public static final String ACTION_CONNECT_LOGIN = "com.tencent.open.standin.CONNECT_LOGIN";
    public static final String ACTION_SHARE = "com.tencent.open.standin.SHARE";
    public static final String EXTRA_APP_ID = "app_id";

    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button confirm = new Button(this);
        confirm.setText(ACTION_SHARE.equals(getIntent().getAction()) ? "Send" : "Log in");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, buildAnswer(getIntent()));
                finish();
            }
        });
        setContentView(confirm);
        setResult(RESULT_CANCELED);
    }

    private Intent buildAnswer(Intent request) {
        SharedPreferences prefs = getSharedPreferences("standin_qq_app", Context.MODE_PRIVATE);
        String uin = prefs.getString("uin", null);
        if (uin == null) {
            uin = String.valueOf(100000000L + (RANDOM.nextLong() & Long.MAX_VALUE) % 900000000L);
            prefs.edit().putString("uin", uin).apply();
        }
        Intent answer = new Intent();
        String action = request.getAction();
        if (ACTION_QUICK_LOGIN.equals(action)) {
            answer.putExtra("uin", uin);
            answer.putExtra("nick", "QQ " + uin);
            answer.putExtra("skey", newKey(10));
            answer.putExtra("lskey", newKey(16));
            answer.putExtra("access_key", newKey(16));
        } else if (ACTION_CONNECT_LOGIN.equals(action)) {
            String appId = request.getStringExtra(EXTRA_APP_ID);
            String openIdKey = "openid_" + appId;
            String openId = prefs.getString(openIdKey, null);
            if (openId == null) {
                openId = newKey(16).toUpperCase();
                prefs.edit().putString(openIdKey, openId).apply();
            }
            answer.putExtra("openid", openId);
            answer.putExtra("access_token", newKey(16));
            answer.putExtra("expires_in", "7776000");
        } else {
            answer.putExtra("ret", 0);
        }
        return answer;
    }

    static String newKey(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
