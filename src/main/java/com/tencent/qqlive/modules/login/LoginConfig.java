/*
 * Holds process-wide login settings and collaborators in static fields. These include pluggable
 * interfaces for account lookup, key-value storage and result handling, plus the current user id,
 * expiry, extra data and access token, and the QQ and WX scope and domain strings. Values are set
 * and read through static accessors with no synchronization, so the last setter call wins, and
 * getters return null or the initial defaults until something sets them.
 */
package com.tencent.qqlive.modules.login;

import android.os.Bundle;

import com.tencent.qqlive.modules.login.account.QQUserAccount;
import com.tencent.qqlive.modules.login.account.WXUserAccount;
import com.tencent.qqlive.modules.login.service.LoginResultListener;

public class LoginConfig {

    /**
     * Supplies stored QQ and WX accounts, exposed through getAccountProvider.
     */
    public interface AccountProvider {

        QQUserAccount getOldQQUserAccount();

        WXUserAccount getOldWXUserAccount();

    }

    public interface BundleHandler {

        Bundle handleCall(String event, Bundle bundle);

    }

    /**
     * Int and string key-value storage whose put methods report success as a boolean; it is held
     * in the field named accountCallback.
     */
    public interface ConfigStore {

        int getInt(String key, int value);

        String getString(String key, String value);

        boolean putInt(String key, int value);

        boolean putString(String key, String value);

    }

    public interface LoginObserver {
    }

    /**
     * Receives a numeric result code together with a Bundle of data.
     */
    public interface ResultCallback {

        void handleMessage(int retCode, Bundle bundle);

    }

    private static AccountProvider accountProvider;
    private static LoginAction loginAction;
    /**
     * Typed as ConfigStore despite its name; read and written through getAccountCallback and
     * setAccountCallback.
     */
    private static ConfigStore accountCallback;
    private static LoginResultListener qqLoginService;
    private static long expireTime;
    private static String userId;
    /**
     * Starts as an empty string so getExtraData is non-null before any login, though setLoginInfo
     * may still store null.
     */
    private static String extraData = "";
    private static String domain = "v.qq.com";
    private static String qqScope = "get_user_info";
    /**
     * Becomes true only through setLoginInfo; nothing in this class sets it back to false.
     */
    private static boolean loggedIn = false;
    private static String accessToken;
    private static String wxScope = "snsapi_userinfo,snsapi_friend,snsapi_timeline";
    private static ResultCallback defaultCallback = null;
    private static LoginObserver listener = null;
    private static BundleHandler bundleHandler = null;

    public static BundleHandler getBundleHandler() {
        return bundleHandler;
    }

    /**
     * Forwards to LoginLog, where the flag gates debug-level messages only; info and error output
     * is unaffected.
     */
    public static void setDebug(boolean isDebug) {
		LoginLog.setEnabled(isDebug);
    }

    /**
     * Marks the session logged in and stores the numeric id as a decimal string, e.g. 12345
     * becomes "12345"; the access token is stored separately by setAccessToken.
     */
    public static void setLoginInfo(long _userId, long _expireTime, String _extraData) {
        loggedIn = true;
        LoginConfig.userId = String.valueOf(_userId);
        LoginConfig.expireTime = _expireTime;
        extraData = _extraData;
    }

    public static void setAccessToken(String _accessToken) {
        accessToken = _accessToken;
    }

    public static String getDomain() {
        return domain;
    }
    
    public static boolean isLoggedIn() {
        return loggedIn;
    }
    
    public static String getUserId() {
        return userId;
    }

    public static String getExtraData() {
        return extraData;
    }

    public static long getExpireTime() {
        return expireTime;
    }

    public static String getAccessToken() {
        return accessToken;
    }

    public static String getWxScope() {
        return wxScope;
    }

    public static String getQqScope() {
        return qqScope;
    }

    public static LoginAction getLoginAction() {
        return loginAction;
    }

    public static void setLoginAction(LoginAction _loginAction) {
        loginAction = _loginAction;
    }

    public static ConfigStore getAccountCallback() {
        return accountCallback;
    }

    public static void setAccountCallback(ConfigStore _accountCallback) {
        accountCallback = _accountCallback;
    }

    public static AccountProvider getAccountProvider() {
        return accountProvider;
    }

    public static ResultCallback getDefaultCallback() {
        return defaultCallback;
    }

    public static void setListener(LoginObserver listener) {
        LoginConfig.listener = listener;
    }

    public static LoginResultListener getQqLoginService() {
        return qqLoginService;
    }

    public static void setQqLoginService(LoginResultListener _qqLoginService) {
        qqLoginService = _qqLoginService;
    }

}
