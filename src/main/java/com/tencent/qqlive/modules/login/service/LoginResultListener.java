package com.tencent.qqlive.modules.login.service;

/**
 * Results that LoginServiceImpl hands to the app's configured listener (LoginConfig.setQqLoginService).
 */
public abstract class LoginResultListener {
    public void onServiceStart() {
    }

    public abstract void onLoginFinish(boolean isMain, int loginType, int errCode, String errMsg);

    public abstract void onLogoutFinish(boolean isMain, int loginType);

    public abstract void onRefreshFinish(boolean isMain, int loginType, int errCode);

    public abstract void onLoginCancel();
}
