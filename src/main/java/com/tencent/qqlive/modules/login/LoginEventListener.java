package com.tencent.qqlive.modules.login;

/**
 * Login events of the module's LoginManager, delivered on the main thread.
 */
public interface LoginEventListener {
    void onLoginFinish(boolean isMain, int loginType, int errCode, String message);

    void onLogoutFinish(boolean isMain, int loginType);

    void onLoginCancel(boolean isMain, int loginType);

    void onAccountOverdue(boolean isMain, int loginType);

    void onRefreshFinish(boolean isMain, int loginType, int errCode);
}
