package com.tencent.qqlive.modules.login.service;

/**
 * What LoginServiceClient reports to its in-process listener. Event ids x0 (login, success 0
 * included), x1 (logout), x2 (refresh) and x3 (the notice sent when a login is cancelled).
 */
public interface ClientLoginCallback {
    void onLoginError(boolean isMain, int loginType, int errCode, String errMsg);

    void onLogoutError(boolean isMain, int loginType, int errCode, String errMsg);

    void onRefreshError(boolean isMain, int loginType, int errCode, String errMsg);

    void onLoginSuccess(boolean isMain, int loginType);

    void onHandleMessage(int what, int result, String msg);
}
