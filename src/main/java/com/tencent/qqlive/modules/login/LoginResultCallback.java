/*
 * Receives the stages of one login attempt: start, success with type and account, failure, or
 * cancellation.
 */
package com.tencent.qqlive.modules.login;

import com.tencent.qqlive.modules.login.account.BaseAccount;

public interface LoginResultCallback {

    public void onLoginStart();

    public void onLoginSuccess(int type, BaseAccount sso);

    public void onLoginFailure(int errCode, String errMsg);

    public void onLoginCancel();

}
