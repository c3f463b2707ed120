/*
 * Drives QQ login, logout and token refresh over one LoginModel client. Each call stores its
 * callback in a field, turns the QQUserAccount into a list of CurLoginToken entries and sends it.
 * The client's listener later reduces the request and server results to one error code and, on
 * success, copies a new inner session and profile onto the account before reporting to the stored
 * callback. With one callback field per operation, a second call of the same kind before the first
 * finishes replaces the earlier callback.
 */
package com.tencent.moka.component.login;

import android.text.TextUtils;

import com.tencent.moka.protocol.jce.CurLoginToken;
import com.tencent.moka.protocol.jce.NewLoginResponse;
import com.tencent.moka.protocol.jce.NewRefreshTokenResponse;
import com.tencent.qqlive.modules.login.LoginAction.LoginCompletionCallback;
import com.tencent.qqlive.modules.login.LoginConfig;
import com.tencent.qqlive.modules.login.LoginLog;
import com.tencent.qqlive.modules.login.account.BaseAccount;
import com.tencent.qqlive.modules.login.account.QQUserAccount;
import com.tencent.qqlive.route.ProtocolPackage;

import java.util.ArrayList;

/**
 * @ Description: QQ登录管理
 */
class QqLoginModel {

    /**
     * Created once in the constructor; every request and cancel goes through it, and its results
     * come back through the listener set in initClient.
     */
    private LoginModel client;

    private LoginCompletionCallback loginCallback;
    private LoginCompletionCallback logoutCallback;
    private LoginCompletionCallback refreshCallback;

    QqLoginModel() {
        initClient();
    }

    private void initClient() {
        client = new LoginModel();
        client.setListener(new LoginModel.LoginModelListener() {
            @Override
            public void onLoginFinish(int dwReserver, BaseAccount userAccount, NewLoginResponse rsp) {
                LoginLog.logFormatted("QQLoginModel", "onLoginFinish(errCode=%d)" + loginCallback, dwReserver);
                // A nonzero dwReserver is kept as the error; only when it is 0 does rsp.errCode
                // decide, and a missing response becomes -861. After this step 0 alone means
                // success.
                if (dwReserver == 0) {
                    if (rsp != null) {
                        dwReserver = rsp.errCode;
                        LoginLog.logFormatted("QQLoginModel", "onLoginFinish(response errCode=%d)", dwReserver);
                    } else {
                        dwReserver = -861;
                    }
                }
                QQUserAccount account = (QQUserAccount) userAccount;
                // On success the passed account is updated in place, not replaced; a null account
                // turns success into -801, so the callback never receives 0 together with a null
                // account.
                if (dwReserver == 0) {
                    if (account != null) {
                        // 登录成功，更新本地账户信息
                        account.setInnerVuid(String.valueOf(rsp.innerToken.ddwVuser));
                        account.setInnerVsession(rsp.innerToken.vsessionKey);
                        // The expiry is converted from seconds to milliseconds with long
                        // arithmetic, so 7200 becomes 7200000 without int overflow.
                        account.setInnerExpire(rsp.innerToken.dwExpireTime * 1000L);
                        account.setInnerCreateTime(System.currentTimeMillis());
                        account.setNeedUpgrade(false);
                        if (rsp.qqUserTokenInfo != null) {
                            // Profile fields are overwritten only when the response carries
                            // non-empty values, so an empty nickname leaves the stored one in
                            // place.
                            if (!TextUtils.isEmpty(rsp.qqUserTokenInfo.qqFaceImageUrl)) {
                                account.setHeadImgUrl(rsp.qqUserTokenInfo.qqFaceImageUrl);
                            }
                            if (!TextUtils.isEmpty(rsp.qqUserTokenInfo.qqNickName)) {
                                account.setNickName(rsp.qqUserTokenInfo.qqNickName);
                            }
                        }
                    } else {
                        dwReserver = -801;
                    }
                }
                if (loginCallback != null) {
                    loginCallback.onComplete(dwReserver, account);
                }
            }

            @Override
            public void onLogoutFinish(int dwReserver, BaseAccount userAccount) {
                LoginLog.logFormatted("QQLoginModel", "onLogoutFinish(errCode=%d) userAccount=%s", dwReserver, userAccount);
                if (logoutCallback != null) {
                    logoutCallback.onComplete(dwReserver, userAccount);
                }
            }

            @Override
            public void onRefreshFinish(int dwReserver, BaseAccount userAccount, NewRefreshTokenResponse rsp) {
                String errMsg = "";
                // Same reduction as login, but rsp.errCode is narrowed to int and a missing
                // response becomes -99; errMsg stays empty unless the server sent one.
                if (dwReserver == 0) {
                    if (rsp != null) {
                        dwReserver = (int) rsp.errCode;
                        errMsg = rsp.strErrMsg;
                    } else {
                        dwReserver = -99;
                    }
                }
                LoginLog.logFormatted("QQLoginModel", "onRefreshFinish(errCode=%d,errMsg=%s)", dwReserver, errMsg);

                QQUserAccount account = (QQUserAccount) userAccount;
                // Same in-place update as login, applied to the account that was passed with the
                // refresh.
                if (dwReserver == 0) {
                    // 刷票成功，更新本地账户信息
                    account.setInnerVuid(String.valueOf(rsp.innerToken.ddwVuser));
                    account.setInnerVsession(rsp.innerToken.vsessionKey);
                    account.setInnerExpire(rsp.innerToken.dwExpireTime * 1000L);
                    account.setInnerCreateTime(System.currentTimeMillis());
                    account.setNeedUpgrade(false);
                    if (rsp.qqUserTokenInfo != null) {
                        if (!TextUtils.isEmpty(rsp.qqUserTokenInfo.qqFaceImageUrl)) {
                            account.setHeadImgUrl(rsp.qqUserTokenInfo.qqFaceImageUrl);
                        }
                        if (!TextUtils.isEmpty(rsp.qqUserTokenInfo.qqNickName)) {
                            account.setNickName(rsp.qqUserTokenInfo.qqNickName);
                        }
                    }
                }
                if (refreshCallback != null) {
                    int localErrCode = dwReserver;
                    // Only the code given to the callback is mapped; the log above already
                    // recorded the raw value, so 1112 is logged as 1112 but delivered as -102.
                    if (dwReserver == -895 || dwReserver == 1112) {
                        // 这两种错误码统一转换为 -102
                        localErrCode = -102;
                    }
                    refreshCallback.onComplete(localErrCode, account);
                }
            }
        });
    }

    int login(QQUserAccount userAccount, int reserve, LoginCompletionCallback callback) {
        loginCallback = callback;
        // Login sends no inner session token (useInner false); logout and refresh pass true so an
        // existing inner session is included.
        ArrayList<CurLoginToken> tokenList = buildTokenList(userAccount, false);
        return client.login2(tokenList, userAccount, reserve);
    }

    int logout(int reserve, QQUserAccount userAccount, LoginCompletionCallback callback) {
        logoutCallback = callback;
        ArrayList<CurLoginToken> tokenList = buildTokenList(userAccount, true);
        // reserve goes to the client unchanged, and onLogoutFinish passes the client's code on
        // without any mapping.
        return client.logout2(reserve, tokenList, userAccount);
    }

    int refresh(QQUserAccount userAccount, LoginCompletionCallback callback) {
        refreshCallback = callback;
        ArrayList<CurLoginToken> tokenList = buildTokenList(userAccount, true);
        // The answer arrives in onRefreshFinish and goes to refreshCallback.
        return client.refreshToken2(tokenList, userAccount, false);
    }

    void cancelRequest(int requestId) {
        client.cancelRequest(requestId);
    }

    /**
     * Tokens are added in a fixed order (inner session, SKEY, LSKEY, then the QQ openId token),
     * each only when its inputs are present, and a null account gives an empty list. Example: uin
     * "12345" with a non-empty skey, no lskey, no openId and useInner false yields one SKEY token
     * with TokenUin 12345.
     */
    private static ArrayList<CurLoginToken> buildTokenList(QQUserAccount account, boolean useInner) {
        ArrayList<CurLoginToken> tokenList = new ArrayList<>();
        // QQ登录Token信息
        if (account != null) {
            // 内部登录态
            if (useInner && !TextUtils.isEmpty(account.getInnerVuid())) {
                CurLoginToken inner = new CurLoginToken();
                inner.TokenAppID = String.valueOf(LoginConfig.getUserId());
                inner.TokenKeyType = ProtocolPackage.TokenKeyType_Circle;
                inner.TokenUin = LoginUtils.parseLongOrDefault(account.getInnerVuid(), 0);
                // getBytes() encodes with the platform default charset.
                inner.TokenValue = account.getInnerVsession().getBytes();
                tokenList.add(inner);
            }
            // 登录态：Skey
            long uin = LoginUtils.parseLongOrDefault(account.getUin(), 0);
            if (uin != 0) {
                String skey = account.getSKey();
                if (!TextUtils.isEmpty(skey)) {
                    CurLoginToken key = new CurLoginToken();
                    key.TokenAppID = String.valueOf(LoginConfig.getUserId());
                    key.TokenKeyType = ProtocolPackage.TokenKeyType_SKEY;
                    key.TokenUin = uin;
                    key.TokenValue = skey.getBytes();
                    tokenList.add(key);
                }
            }
            // 登录态：LsKey
            if (uin != 0) {
                String lsKey = account.getLsKey();
                if (!TextUtils.isEmpty(lsKey)) {
                    CurLoginToken key = new CurLoginToken();
                    key.TokenAppID = String.valueOf(LoginConfig.getUserId());
                    key.TokenKeyType = ProtocolPackage.TokenKeyType_LSKEY;
                    key.TokenUin = uin;
                    key.TokenValue = lsKey.getBytes();
                    tokenList.add(key);
                }
            }
            // QQ的accessToken
            if (!TextUtils.isEmpty(account.getOpenId())) {
                CurLoginToken user = new CurLoginToken();
                user.TokenAppID = LoginConfig.getUserId();
                user.TokenKeyType = ProtocolPackage.TokenKeyType_QQ;
                user.TokenID = account.getOpenId();
                user.TokenValue = account.getAccessToken().getBytes();
                user.bMainLogin = false;
                tokenList.add(user);
            }
        }
        return tokenList;
    }
}
