/*
 * Drives QQ login, refresh and logout through LoginConfig.getLoginAction(), always passing account
 * type 2. Each operation kind remembers the id of its latest request, and sending a new request of
 * that kind first cancels the remembered one. Completion comes back through the three listener
 * fields. Login and refresh results are forwarded to the QQLoginCallback registered with
 * setCallback, and logout results are only logged.
 */
package com.tencent.qqlive.modules.login.service;

import com.tencent.qqlive.modules.login.LoginAction.LoginCompletionCallback;
import com.tencent.qqlive.modules.login.LoginConfig;
import com.tencent.qqlive.modules.login.LoginLog;
import com.tencent.qqlive.modules.login.account.BaseAccount;
import com.tencent.qqlive.modules.login.account.QQUserAccount;

/**
 * qq 操作请求
 * 要想获得事件，必须要 setCallback
 */
class QQLoginRequestHandler {
    /**
     * Holds the user-click flag of the most recent sendLoginRequest. That flag is reported with
     * whichever login completion arrives next.
     */
    private boolean loginFlag;
    /**
     * Integer.MIN_VALUE means no request of this kind has been sent. Ids are never reset on
     * completion, so each new request also cancels a finished one.
     */
    private int loginRequestId = Integer.MIN_VALUE;
    private int logoutRequestId = Integer.MIN_VALUE;
    private int refreshRequestId = Integer.MIN_VALUE;
    private QQLoginCallback callback;

    public interface QQLoginCallback {
        void onRefreshFinished(int errCode, QQUserAccount qqUserAccount);
        /**
         * 用户请求登录完成的回调
         *
         * @param errCode          错误信息
         * @param qqUserAccount    返回的 QQUserAccount
         * @param loginByUserClick 是否是用户操作导致的
         */
        void onLoginFinished(int errCode, QQUserAccount qqUserAccount, boolean loginByUserClick);
    }

    /**
     * 开始登陆请求
     */
    int sendLoginRequest(QQUserAccount qqUserAccount, boolean loginByUserClick, int loginScene) {
        // Stays Integer.MIN_VALUE when no login action is configured. Callers can test for that
        // value to see that nothing was sent.
        int requestId = Integer.MIN_VALUE;
        LoginLog.info("QQLoginRequestHandler", "sendLoginRequest");
        if (LoginConfig.getLoginAction() != null) {
            if (loginRequestId != Integer.MIN_VALUE) {
                //如果之前有请求过登录，这里暂时的处理方案是取消之前的登录请求
                LoginConfig.getLoginAction().cancelRequest(2, loginRequestId);
            }
            //设置成员 loginFlag
            this.loginFlag = loginByUserClick;
            // The login-with-code request carries the scene. Its completion arrives at
            // loginListener.
            loginRequestId = LoginConfig.getLoginAction().requestLoginWithCode(2, qqUserAccount,  loginScene,loginListener);
            LoginLog.info("QQLoginRequestHandler", "sendLoginRequest  id :" + loginRequestId);
            requestId = loginRequestId;
        }
        return requestId;
    }

    /**
     * 开始刷新请求
     */
    int sendRefreshRequest(QQUserAccount qqUserAccount) {
        int requestId = Integer.MIN_VALUE;
        LoginLog.info("QQLoginRequestHandler", "sendRefreshRequest");
        if (LoginConfig.getLoginAction() != null) {
            if (refreshRequestId != Integer.MIN_VALUE) {
                //如果之前有请求过刷新，这里暂时的处理方案是取消之前的刷新请求
                LoginConfig.getLoginAction().cancelRequest(2, refreshRequestId);
            }
            // Refresh uses requestLoginSimple with the existing account and reports to
            // refreshListener.
            refreshRequestId = LoginConfig.getLoginAction().requestLoginSimple(2, qqUserAccount, refreshListener);
            LoginLog.info("QQLoginRequestHandler", "sendRefreshRequest  id :" + refreshRequestId);
            requestId = refreshRequestId;
        }
        return requestId;
    }

    /**
     * 开始登出请求
     */
    public int sendLogoutRequest(int logoutMode, QQUserAccount qqUserAccount) {
        int requestId = Integer.MIN_VALUE;
        LoginLog.info("QQLoginRequestHandler", "sendLogoutRequest");
        if (LoginConfig.getLoginAction() != null) {
            if (logoutRequestId != Integer.MIN_VALUE) {
                //取消之前的登出请求
                LoginConfig.getLoginAction().cancelRequest(2, logoutRequestId);
            }
            // logoutMode is passed through unchanged. The result reaches only logoutListener,
            // which does not notify the callback.
            logoutRequestId = LoginConfig.getLoginAction().requestLogout(logoutMode, 2, qqUserAccount, logoutListener);
            LoginLog.info("QQLoginRequestHandler", "sendLogoutRequest  id :" + logoutRequestId);
            requestId = logoutRequestId;
        }
        return requestId;
    }

    /**
     * Without a callback, completions are logged and then dropped.
     */
    void setCallback(QQLoginCallback callback) {
        this.callback = callback;
    }

    private LoginCompletionCallback loginListener = new LoginCompletionCallback() {
        @Override
        public void onComplete(int errCode, BaseAccount baseAccount) {
            LoginLog.info("QQLoginRequestHandler", "login onRequestFinish,onRequestFinish: errCode:" + errCode + "  userAccount:" + (baseAccount != null ? baseAccount.toString() : null));
            QQUserAccount qqInfo = null;
            if (baseAccount != null) {
                // The login action is expected to return a QQUserAccount for type 2. Any other
                // BaseAccount subtype would throw ClassCastException here.
                qqInfo = (QQUserAccount) baseAccount;
            }
            if (callback != null) {
                callback.onLoginFinished(errCode, qqInfo, loginFlag);
            }
        }
    };

    private LoginCompletionCallback refreshListener = new LoginCompletionCallback() {
        @Override
        public void onComplete(int errCode, BaseAccount baseAccount) {
            LoginLog.info("QQLoginRequestHandler", "refresh onRequestFinish,onRequestFinish: errCode:" + errCode + "  userAccount:" + (baseAccount != null ? baseAccount.toString() : null));
            QQUserAccount qqInfo = null;
            if (baseAccount != null) {
                // A null account is passed through as null alongside the error code.
                qqInfo = (QQUserAccount) baseAccount;
            }
            if (callback != null) {
                callback.onRefreshFinished(errCode, qqInfo);
            }
        }
    };


    /**
     * Logout completion is logged only, so a logout failure never reaches the callback.
     */
    private LoginCompletionCallback logoutListener = new LoginCompletionCallback() {
        @Override
        public void onComplete(int errCode, BaseAccount baseAccount) {
            LoginLog.info("QQLoginRequestHandler", "logout onRequestFinish,onRequestFinish: errCode:" + errCode + "  userAccount:" + (baseAccount != null ? baseAccount.toString() : null));

        }
    };
}
