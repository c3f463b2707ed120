/*
 * Implements the login backend on the QQ open SDK. startSsoLogin starts the SDK login with the
 * configured scope, and handleActivityResult passes matching results back into the SDK. The SDK
 * reports to uiListener, which turns the JSON reply into a QQUserAccount or an error for the
 * manager's callback. The SDK client is created lazily from the configured user id and the
 * application context.
 */
package com.tencent.qqlive.modules.login.qqlogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.open.utils.g;

import org.json.JSONObject;

import com.tencent.qqlive.modules.login.LoginConfig;
import com.tencent.qqlive.modules.login.LoginLog;
import com.tencent.qqlive.modules.login.account.QQUserAccount;

final class QQSdkLoginHandle extends LoginHandle {

    private com.tencent.tauth.c tencentApi;

    /**
     * A success needs a non-null, non-empty JSON reply with access_token, expires_in and openid
     * all present and non-empty. Every other reply is reported with code -100.
     */
    private com.tencent.tauth.b uiListener = new com.tencent.tauth.b() {
        @Override
        public void a(Object response) {
            LoginLog.info("OpenLoginHandle", "onComplete response:" + response);
            if (response == null) {
                if (listener != null) {
                    listener.onFail(-100, "数据为null");
                }
            } else {
                JSONObject jsonObject = (JSONObject) response;
                if (jsonObject.length() == 0) {
                    if (listener != null) {
                        listener.onFail(-100, "数据为空");
                    }
                } else {
                    // parseUserAccount returns null when a field is missing or empty, which is
                    // reported as a failure.
                    QQUserAccount account = parseUserAccount(jsonObject);
                    if (listener != null) {
                        if (account == null) {
                            listener.onFail(-100, "数据为空");
                        } else {
                            listener.onSuccess(account);
                        }
                    }
                }
            }
        }

        @Override
        public void a(com.tencent.tauth.d e) {
            LoginLog.info("OpenLoginHandle", "onError uiError:" + e);
            if (listener != null) {
                listener.onFail(e.a, e.b);
            }
        }

        @Override
        public void b() {
            LoginLog.info("OpenLoginHandle", "onCancel");
            if (listener != null) {
                listener.onCancel();
            }
        }
    };
    private Context appContext;

    QQSdkLoginHandle(Context context) {
        // The application context is kept rather than the caller's, so the handle, which the
        // singleton manager holds in a field, does not keep an activity alive.
        this.appContext = context.getApplicationContext();
    }

    private com.tencent.tauth.c getTencent() {
        if (tencentApi == null) {
            tencentApi = com.tencent.tauth.c.a(String.valueOf(LoginConfig.getUserId()), appContext);
        }
        return tencentApi;
    }

    @Override
    boolean startSsoLogin(Activity activity) {
        LoginLog.info("OpenLoginHandle", "doSSOLogin");
        if (getTencent().a()) {
            getTencent().a(activity);
        }
        getTencent().a(activity, LoginConfig.getQqScope(), uiListener);
        return true;
    }

    /**
     * getString throws when a key is missing, and the catch turns that into null. Present but
     * empty values also give null, so null means one of the three fields is unusable.
     */
    private QQUserAccount parseUserAccount(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                QQUserAccount account = new QQUserAccount();
                account.setAccessToken(token);
                account.setOpenId(openId);
                // expires_in is stored as the string it arrived as, with no conversion.
                account.setExpiresIn(expires);
                return account;
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    @Override
    void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // request codes whose results are handed to the QQ SDK
        if (requestCode == 11101
                || requestCode == 10102) {
            com.tencent.tauth.c.a(requestCode, resultCode, data, uiListener);
        }
    }

    @Override
    boolean isConfigured() {
        // Any non-empty user id counts as configured here, whereas WtLoginHandle also needs it to
        // be a non-zero number.
        return !TextUtils.isEmpty(LoginConfig.getUserId());
    }

    @Override
    boolean isInstalled() {
        return g.a(appContext, "com.tencent.mobileqq") != null && g.b(appContext);
    }

    @Override
    void refresh(QQUserAccount account, ResultCallback callback) {
        if (callback != null) {
            callback.onResult(0, null, account);
        }
    }
}
