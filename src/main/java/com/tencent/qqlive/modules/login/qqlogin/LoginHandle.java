/*
 * Defines what the login manager needs from a backend: start the login from an activity, take that
 * activity's results, refresh a saved account, and report outcomes through the Callback set with
 * setListener.
 */
package com.tencent.qqlive.modules.login.qqlogin;

import android.app.Activity;
import android.content.Intent;

import com.tencent.qqlive.modules.login.account.QQUserAccount;

abstract class LoginHandle {
    protected Callback listener;

    void setListener(Callback listener) {
        this.listener = listener;
    }

    abstract void handleActivityResult(int requestCode, int resultCode, Intent data);
    abstract void refresh(QQUserAccount account, ResultCallback listener);
    abstract boolean startSsoLogin(Activity activity);
    abstract boolean isConfigured();
    abstract boolean isInstalled();

    interface Callback {
        void onSuccess(QQUserAccount account);

        void onFail(int errCode, String message);

        void onCancel();
    }
}
