/*
 * Carries a refresh outcome; on failure the account may be null.
 */
package com.tencent.qqlive.modules.login.qqlogin;

import com.tencent.qqlive.modules.login.account.QQUserAccount;

public interface ResultCallback {
    void onResult(int errCode, String message, QQUserAccount account);
}
