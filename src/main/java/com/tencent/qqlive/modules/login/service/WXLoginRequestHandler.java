/*
 * Mirrors the QQ handler for WXUserAccount, passing account type 1 to every
 * LoginConfig.getLoginAction() call. Login, refresh and logout each track their own latest request
 * id, and a new request of the same kind cancels the previous id before sending. Login and refresh
 * completions are cast to WXUserAccount and forwarded to the WXLoginCallback given to setCallback.
 * Logout completions are only logged.
 */
package com.tencent.qqlive.modules.login.service;

import com.tencent.qqlive.modules.login.LoginAction.LoginCompletionCallback;
import com.tencent.qqlive.modules.login.LoginConfig;
import com.tencent.qqlive.modules.login.LoginLog;
import com.tencent.qqlive.modules.login.account.BaseAccount;
import com.tencent.qqlive.modules.login.account.WXUserAccount;

/**
 * wx 操作请求
 * 要想获得事件，必须要 setCallback
 */
class WXLoginRequestHandler {
    /**
     * Integer.MIN_VALUE marks "never sent". Ids survive completion, so the next request cancels
     * the old id even if that request already finished.
     */
    private int loginRequestId = Integer.MIN_VALUE;
    private int logoutRequestId = Integer.MIN_VALUE;
    private int refreshRequestId = Integer.MIN_VALUE;
    /**
     * Overwritten on every login request, so overlapping logins all report the flag of the last
     * one.
     */
    private boolean loginFlag;
    private WXLoginCallback callback;

    public interface WXLoginCallback {
        void onLoginFinished(int errCode, WXUserAccount wxUserAccount, boolean loginByUserClick);

        void onRefreshFinished(int errCode, WXUserAccount wxUserAccount);
    }

    /**
     * 开始登陆请求
     */
    public int sendLoginRequest(WXUserAccount wxUserAccount, boolean loginByUserClick, int loginScene) {
        // The return value stays Integer.MIN_VALUE when no login action is configured.
        int requestId = Integer.MIN_VALUE;
        LoginLog.info("WXLoginRequestHandler", "sendLoginRequest");
        if (LoginConfig.getLoginAction() != null) {
            if (loginRequestId != Integer.MIN_VALUE) {
                //如果之前有请求过登录，这里暂时的处理方案是取消之前的登录请求
                LoginConfig.getLoginAction().cancelRequest(1, loginRequestId);
            }
            //设置成员 loginFlag
            this.loginFlag = loginByUserClick;
            // Type 1 selects the WX path in the login action. loginListener receives the result.
            loginRequestId = LoginConfig.getLoginAction().requestLoginWithCode(1, wxUserAccount, loginScene, loginListener);
            LoginLog.info("WXLoginRequestHandler", "sendLoginRequest  id :" + loginRequestId);
            requestId = loginRequestId;
        }
        return requestId;
    }

    /**
     * 开始刷新请求
     */
    public int sendRefreshRequest(WXUserAccount wxUserAccount) {
        int requestId = Integer.MIN_VALUE;
        LoginLog.info("WXLoginRequestHandler", "sendRefreshRequest");
        if (LoginConfig.getLoginAction() != null) {
            if (refreshRequestId != Integer.MIN_VALUE) {
                //如果之前有请求过刷新，这里暂时的处理方案是取消之前的刷新请求
                LoginConfig.getLoginAction().cancelRequest(1, refreshRequestId);
            }
            // Refresh reuses the existing account through requestLoginSimple. Only a cancelled
            // previous refresh stops a duplicate.
            refreshRequestId = LoginConfig.getLoginAction().requestLoginSimple(1, wxUserAccount, refreshListener);
            LoginLog.info("WXLoginRequestHandler", "sendRefreshRequest  id :" + refreshRequestId);
            requestId = refreshRequestId;
        }
        return requestId;
    }

    public int sendLogoutRequest(int logoutMode, WXUserAccount wxUserAccount) {
        int requestId = Integer.MIN_VALUE;
        LoginLog.info("WXLoginRequestHandler", "sendLogoutRequest");
        if (LoginConfig.getLoginAction() != null) {
            if (logoutRequestId != Integer.MIN_VALUE) {
                //取消之前的登出请求
                LoginConfig.getLoginAction().cancelRequest(1, logoutRequestId);
            }
            // Only the prior logout request is cancelled. Pending login or refresh requests keep
            // running.
            logoutRequestId = LoginConfig.getLoginAction().requestLogout(logoutMode, 1, wxUserAccount, logoutListener);
            LoginLog.info("WXLoginRequestHandler", "sendLogoutRequest  id :" + logoutRequestId);
            requestId = logoutRequestId;
        }
        return requestId;
    }

    /**
     * Delivery checks for null, so results sent before this is set are lost.
     */
    public void setCallback(WXLoginCallback callback) {
        this.callback = callback;
    }


    private LoginCompletionCallback loginListener = new LoginCompletionCallback() {
        @Override
        public void onComplete(int errCode, BaseAccount baseAccount) {
            LoginLog.info("WXLoginRequestHandler", "login onRequestFinish,onRequestFinish: errCode:" + errCode + "  userAccount:" + (baseAccount != null ? baseAccount.toString() : null));
            WXUserAccount wxInfo = null;
            if (baseAccount != null) {
                // A BaseAccount that is not a WXUserAccount would throw ClassCastException at this
                // cast.
                wxInfo = (WXUserAccount) baseAccount;
            }
            if (callback != null) {
                callback.onLoginFinished(errCode, wxInfo, loginFlag);
            }
        }
    };

    private LoginCompletionCallback refreshListener = new LoginCompletionCallback() {
        @Override
        public void onComplete(int errCode, BaseAccount baseAccount) {
            LoginLog.info("WXLoginRequestHandler", "refresh onRequestFinish,onRequestFinish:" + "errCode:" + errCode + "  userAccount:" + (baseAccount != null ? baseAccount.toString() : null));
            WXUserAccount wxInfo = null;
            if (baseAccount != null) {
                wxInfo = (WXUserAccount) baseAccount;
            }
            if (callback != null) {
                // The error code is forwarded even when the account is null.
                callback.onRefreshFinished(errCode, wxInfo);
            }
        }
    };


    /**
     * Only logs the completion, so callers learn nothing about logout success.
     */
    private LoginCompletionCallback logoutListener = new LoginCompletionCallback() {

        @Override
        public void onComplete(int errCode, BaseAccount baseAccount) {
            LoginLog.info("WXLoginRequestHandler", "logout onRequestFinish,onRequestFinish:" + "errCode:" + errCode + "  userAccount:" + (baseAccount != null ? baseAccount.toString() : null));

        }

    };
}
