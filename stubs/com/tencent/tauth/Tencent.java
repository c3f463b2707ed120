// Stand-in for QQ connect (com.tencent.tauth.Tencent), which is not to be had here: sharing to QQ (a) and Qzone (b)
// opens the QQ app (QQAppStandInActivity) for a result; the answer comes back through onActivityResultData.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.open.QQAppStandInActivity;

import org.json.JSONObject;

public class Tencent {
    private static Tencent instance;
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        if (TextUtils.isEmpty(appId)) {
            return null;
        }
        if (instance == null || !instance.appId.equals(appId)) {
            instance = new Tencent(appId);
        }
        return instance;
    }

    /** Share to a QQ chat. */
    public void a(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, 10103);
    }

    /** Share to Qzone. */
    public void b(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, 10104);
    }

    private void share(final Activity activity, Bundle params, IUiListener listener, final int requestCode) {
        if (params == null || TextUtils.isEmpty(params.getString("targetUrl"))) {
            if (listener != null) {
                listener.onError(new UiError(-6, "targetUrl is empty"));
            }
            return;
        }
        com.tencent.connect.common.b.a().a(requestCode, listener);
        final Intent intent = new Intent(activity, QQAppStandInActivity.class);
        intent.setAction(QQAppStandInActivity.ACTION_SHARE);
        intent.putExtra(QQAppStandInActivity.EXTRA_APP_ID, appId);
        intent.putExtras(params);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.startActivityForResult(intent, requestCode);
            }
        });
    }

    /** Hands the QQ app's answer to the given listener, or to the one kept for the request code. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        IUiListener target = listener != null ? listener : com.tencent.connect.common.b.a().b(requestCode);
        com.tencent.connect.common.b.a().a(requestCode, null);
        if (target == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            target.onCancel();
        } else if (resultCode == Activity.RESULT_OK && data != null && data.getIntExtra("ret", -1) == 0) {
            target.onComplete(new JSONObject());
        } else {
            target.onError(new UiError(-1, "QQ answered " + resultCode));
        }
        return true;
    }
}
