/*
 * Drives WeChat login, logout and token refresh over one LoginModel client, in the same shape as
 * the QQ model. Login sends only the WeChat authorization code, while logout and refresh send the
 * stored inner session plus the WeChat access and refresh tokens. On success the listener does not
 * edit the passed account; it builds a new WXUserAccount from the response and hands that to the
 * stored callback. There is one callback field per operation, so a newer call of the same kind
 * replaces the older callback.
 */
package com.tencent.moka.component.login;

import android.text.TextUtils;

import com.tencent.moka.protocol.jce.CurLoginToken;
import com.tencent.moka.protocol.jce.NewLoginResponse;
import com.tencent.moka.protocol.jce.NewRefreshTokenResponse;
import com.tencent.moka.protocol.jce.STInnerToken;
import com.tencent.moka.protocol.jce.WXUserTokenInfo;
import com.tencent.qqlive.modules.login.LoginAction.LoginCompletionCallback;
import com.tencent.qqlive.modules.login.LoginConfig;
import com.tencent.qqlive.modules.login.LoginLog;
import com.tencent.qqlive.modules.login.account.BaseAccount;
import com.tencent.qqlive.modules.login.account.WXUserAccount;
import com.tencent.qqlive.route.ProtocolPackage;

import java.util.ArrayList;

/**
 * @ Description: 微信登录管理
 */
class WxLoginModel {

    private LoginModel client;

    private LoginCompletionCallback loginCallback;
    private LoginCompletionCallback logoutCallback;
    private LoginCompletionCallback refreshCallback;

    WxLoginModel() {
        initClient();
    }

    private void initClient() {
        client = new LoginModel();
        client.setListener(new LoginModel.LoginModelListener() {
            @Override
            public void onLoginFinish(int dwReserver, BaseAccount userAccount, NewLoginResponse rsp) {
                String errMsg = "";
                // A nonzero dwReserver is kept; otherwise rsp.errCode decides, and a missing
                // response becomes -99.
                if (dwReserver == 0) {
                    if (rsp != null) {
                        dwReserver = rsp.errCode;
                        errMsg = rsp.strErrMsg;
                    } else {
                        dwReserver = -99;
                    }
                }
                LoginLog.logFormatted("WXLoginModel", "onLoginFinish(errCode=%d,errMsg=%s)",
                        dwReserver, errMsg);

                WXUserAccount account = (WXUserAccount) userAccount;
                // On success the result is a new account built from the response, so fields of the
                // passed account that buildWxLoginModel does not set are not carried over. If
                // innerToken or wxUserTokenInfo is missing, the callback gets code 0 with a null
                // account.
                if (dwReserver == 0) {
                    // 登录成功，更新本地账户信息
                    account = buildWxLoginModel(rsp.innerToken, rsp.wxUserTokenInfo);
                }

                if (loginCallback != null) {
                    loginCallback.onComplete(dwReserver, account);
                }
            }

            @Override
            public void onLogoutFinish(int dwReserver, BaseAccount userAccount) {
                LoginLog.logFormatted("WXLoginModel", "onLogoutFinish(errCode=%d) userAccount=%s", dwReserver, userAccount);
                if (logoutCallback != null) {
                    logoutCallback.onComplete(dwReserver, userAccount);
                }
            }

            @Override
            public void onRefreshFinish(int dwReserver, BaseAccount userAccount, NewRefreshTokenResponse rsp) {
                String errMsg = "";
                if (dwReserver == 0) {
                    if (rsp != null) {
                        dwReserver = (int) rsp.errCode;
                        errMsg = rsp.strErrMsg;
                    } else {
                        dwReserver = -99;
                    }
                }
                LoginLog.logFormatted("WXLoginModel", "onRefreshFinish(errCode=%d,errMsg=%s)",
                        dwReserver, errMsg);

                WXUserAccount account = (WXUserAccount) userAccount;
                if (dwReserver == 0) {
                    // 刷票成功，更新本地账户信息
                    account = buildWxLoginModel(rsp.innerToken, rsp.wxUserTokenInfo);
                }
                if (refreshCallback != null) {
                    int localErrCode = dwReserver;
                    // Only the code delivered to the callback is mapped; the log above keeps the
                    // raw value, so 1006 is logged as 1006 but delivered as -102.
                    if (dwReserver == -895 || dwReserver == 1006) {
                        // 这两种错误码统一转换为 -102
                        localErrCode = -102;
                    }
                    refreshCallback.onComplete(localErrCode, account);
                }
            }
        });
    }

    int login(WXUserAccount userAccount, int reserve, LoginCompletionCallback callback) {
        loginCallback = callback;
        // Login sends the authorization-code list, not stored tokens; userAccount must be non-null
        // because buildAccessTokenList reads its code without a check.
        ArrayList<CurLoginToken> tokenList = buildAccessTokenList(userAccount);
        return client.login2(tokenList, userAccount, reserve);
    }

    int logout(int reserve, WXUserAccount userAccount, LoginCompletionCallback callback) {
        logoutCallback = callback;
        ArrayList<CurLoginToken> tokenList = buildTokenList(userAccount);
        return client.logout2(reserve, tokenList, userAccount);
    }

    int refresh(WXUserAccount userAccount, LoginCompletionCallback callback) {
        refreshCallback = callback;
        ArrayList<CurLoginToken> tokenList = buildTokenList(userAccount);
        // The answer arrives in onRefreshFinish and goes to refreshCallback.
        return client.refreshToken2(tokenList, userAccount, true);
    }


    void cancelRequest(int requestId) {
        client.cancelRequest(requestId);
    }

    /**
     * With a non-null account both tokens are always added, even when their fields are empty. They
     * are the inner session (TokenUin 0 if the vuid is not a number) and the WeChat token carrying
     * the openId, the access token bytes and the refresh token as a string. A null account yields
     * an empty list.
     */
    private ArrayList<CurLoginToken> buildTokenList(WXUserAccount account) {
        ArrayList<CurLoginToken> tokenList = new ArrayList<>();
        if (account != null) {
            // 内部登录态
            CurLoginToken inner = new CurLoginToken();
            inner.TokenAppID = String.valueOf(LoginConfig.getUserId());
            inner.TokenKeyType = ProtocolPackage.TokenKeyType_Circle;
            inner.TokenUin = LoginUtils.parseLongOrDefault(account.getInnerVuid(), 0);
            inner.TokenValue = account.getInnerVsession().getBytes();
            inner.bMainLogin = false;
            tokenList.add(inner);
            // 微信的accessToken
            CurLoginToken user = new CurLoginToken();
            // TokenAppID here is the value given to LoginConfig.setAccessToken in initLoginModule,
            // not the user id used for the inner token.
            user.TokenAppID = LoginConfig.getAccessToken();
            user.TokenKeyType = ProtocolPackage.TokenKeyType_WX;
            user.TokenID = account.getOpenId();
            user.TokenValue = account.getAccessToken().getBytes();
            user.TokenValueString = account.getRefreshToken();
            user.bMainLogin = false;
            tokenList.add(user);
        }
        return tokenList;
    }

    private WXUserAccount buildWxLoginModel(STInnerToken innerToken, WXUserTokenInfo wxInfo) {
        WXUserAccount account = null;
        if (innerToken != null && wxInfo != null) {
            account = new WXUserAccount();
            account.setCreateTime(System.currentTimeMillis());
            account.setOpenId(wxInfo.wxOpenId);
            account.setAccessToken(wxInfo.accessToken);
            account.setRefreshToken(wxInfo.refreshToken);
            // The creation time is now, and both expiry values are converted from seconds to
            // milliseconds with long arithmetic, so 7200 gives 7200000.
            account.setExpiresIn(wxInfo.accessTokenExpireTime * 1000L);
            account.setHeadImgUrl(wxInfo.wxFaceImageUrl);
            account.setNickNameText(wxInfo.wxNickName);

            account.setInnerVuid(String.valueOf(innerToken.ddwVuser));
            account.setInnerVsession(innerToken.vsessionKey);
            account.setInnerExpire(innerToken.dwExpireTime * 1000L);
        }
        return account;
    }

    /**
     * An empty or missing code yields an empty list, and login still sends it.
     */
    private ArrayList<CurLoginToken> buildAccessTokenList(WXUserAccount userAccount) {
        ArrayList<CurLoginToken> tokenList = new ArrayList<>();
        if (!TextUtils.isEmpty(userAccount.getWxCode())) {
            CurLoginToken token = new CurLoginToken();
            token.TokenAppID = LoginConfig.getAccessToken();
            token.TokenKeyType = ProtocolPackage.TokenKeyType_WX_CODE;
            token.TokenValue = userAccount.getWxCode().getBytes();
            tokenList.add(token);
        }
        return tokenList;
    }
}
