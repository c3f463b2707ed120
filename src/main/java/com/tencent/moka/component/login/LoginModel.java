/*
 * Sends login, logout and token-refresh protocol requests and routes each response back to a
 * single listener on the main thread. Each request kind keeps one outstanding request id: a new
 * request of that kind cancels the previous one, and onResult matches the returned id against the
 * three stored ids. The BaseAccount passed with a request is stored and handed back with its
 * result. The describe helpers format requests and responses for logs with secret values masked.
 */
package com.tencent.moka.component.login;

import android.os.Handler;
import android.os.Looper;

import com.qq.taf.jce.JceStruct;
import com.tencent.moka.config2.FeatureFlags;
import com.tencent.moka.protocol.jce.CurLoginToken;
import com.tencent.moka.protocol.jce.NewLoginRequest;
import com.tencent.moka.protocol.jce.NewLoginResponse;
import com.tencent.moka.protocol.jce.NewLogoutRequest;
import com.tencent.moka.protocol.jce.NewRefreshTokenRequest;
import com.tencent.moka.protocol.jce.NewRefreshTokenResponse;
import com.tencent.moka.protocol.jce.QQUserTokenInfo;
import com.tencent.moka.protocol.jce.STDevInfo;
import com.tencent.moka.protocol.jce.STInnerToken;
import com.tencent.moka.protocol.jce.WXUserTokenInfo;
import com.tencent.qqlive.modules.login.LoginLog;
import com.tencent.qqlive.modules.login.account.BaseAccount;
import com.tencent.qqlive.route.ProtocolListener;
import com.tencent.qqlive.route.ProtocolManager;

import java.util.ArrayList;

/**
 * LoginModel主要负责封装请求相关的内容：
 * 登录，刷新登录信息，退出登录。
 */
public final class LoginModel implements ProtocolListener {

    private static final String TAG = "LoginModel";

    /**
     * 登录/退出/刷新监听器。
     */
    public interface LoginModelListener {
        void onLogoutFinish(int errCode, BaseAccount callback);

        /**
         * For login and refresh, errCode is the transport error. On transport success it is
         * replaced by the response's own errCode, or by -99 when the response is missing.
         */
        void onLoginFinish(int errCode, BaseAccount callback, NewLoginResponse response);

        void onRefreshFinish(int errCode, BaseAccount callback, NewRefreshTokenResponse response);
    }

    /**
     * Account from the latest login2 call, returned with its result. Each call overwrites it, so
     * only the newest request's account is kept.
     */
    private BaseAccount qqLoginCallback;
    private BaseAccount logoutCallback;
    private BaseAccount refreshCallback;
    /**
     * -1 means no request of that kind is outstanding; reads and writes of these ids happen under
     * this object's lock.
     */
    private int loginRequestId = -1;
    private int logoutRequestId = -1;
    private int refreshRequestId = -1;
    /**
     * Null until setListener is called. Login and refresh results arriving without a listener are
     * dropped, while logout checks for one when its posted task runs.
     */
    private LoginModelListener listener = null;

    private Handler handler = new Handler(Looper.getMainLooper());

    void cancelRequest(int requestId) {
        ProtocolManager.getInstance().cancelRequest(requestId);
    }

    /**
     * 登录请求
     */
    int login2(ArrayList<CurLoginToken> tokenList, BaseAccount qqLoginCallback, int from) {
        LoginLog.logFormatted(TAG, "login(tokenList=%s) mLoginRequestId=%d", tokenList, loginRequestId);
        int requestId;
        // Taking and storing the id under the lock keeps it consistent with onResult, which
        // dispatches under the same lock. Cancelling the previous id leaves at most one login
        // outstanding.
        synchronized (this) {
            if (loginRequestId != -1) {
                ProtocolManager.getInstance().cancelRequest(loginRequestId);
            }
            requestId = loginRequestId = ProtocolManager.nextRequestId();
        }

        this.qqLoginCallback = qqLoginCallback;
        NewLoginRequest request = new NewLoginRequest();
        // A null token list leaves the request's default list in place.
        if (null != tokenList) {
            request.curLoginTokenList = tokenList;
        }
        request.stDevInfo = LoginUtils.buildDevInfo();
        request.from = from;

        ProtocolManager.getInstance().sendRequest(requestId, request, this);
        // The response returns through onResult on this object. The returned id lets callers
        // cancel the request with cancelRequest.
        return requestId;
    }

    /**
     * 退出请求。
     */
    int logout2(int majorLoginType, ArrayList<CurLoginToken> vecLoginToken, BaseAccount logoutCallback) {
        LoginLog.logFormatted(TAG, "logout(majorLoginType=%d, tokenList=%s) mLogoutRequestId=%d", majorLoginType, vecLoginToken, logoutRequestId);

        int requestId;
        // Same one-outstanding rule as login2; unlike login and refresh, vecLoginToken is assigned
        // here even when null.
        synchronized (this) {
            if (logoutRequestId != -1) {
                ProtocolManager.getInstance().cancelRequest(logoutRequestId);
            }
            requestId = logoutRequestId = ProtocolManager.nextRequestId();
        }

        this.logoutCallback = logoutCallback;
        NewLogoutRequest request = new NewLogoutRequest();
        request.majorLoginType = majorLoginType;
        request.stDevInfo = LoginUtils.buildDevInfo();
        request.vecLoginToken = vecLoginToken;

        ProtocolManager.getInstance().sendRequest(requestId, request, this);
        return requestId;
    }

    /**
     * 刷新请求。
     *
     * @param wx 是否只刷新微信
     */
    int refreshToken2(ArrayList<CurLoginToken> vecLoginToken, BaseAccount refreshCallback, boolean wx) {
        LoginLog.logFormatted(TAG, "refreshToken(CurLoginToken=%s, wx=%b) mRefreshTokenRequestId=%d",
                vecLoginToken, wx, refreshRequestId);
        int requestId;
        synchronized (this) {
            if (refreshRequestId != -1) {
                ProtocolManager.getInstance().cancelRequest(refreshRequestId);
            }
            requestId = refreshRequestId = ProtocolManager.nextRequestId();
        }

        this.refreshCallback = refreshCallback;
        NewRefreshTokenRequest request = new NewRefreshTokenRequest();
        request.stDevInfo = LoginUtils.buildDevInfo();
        if (null != vecLoginToken) {
            request.vecLoginToken = vecLoginToken;
        }
        // wx true sets refreshTypeMask to 1; otherwise the request's default mask is left
        // unchanged.
        if (wx) {
            request.refreshTypeMask = 1;
        }
        ProtocolManager.getInstance().sendRequest(requestId, request, this);
        return requestId;
    }

    private void onLoginResponse(int errCode, JceStruct request, JceStruct response) {
        synchronized (this) {
            // Clearing the id first keeps the next login2 from cancelling a request that has
            // already finished.
            loginRequestId = -1;
        }

        final NewLoginResponse loginResponse = (NewLoginResponse) response;
        LoginLog.logFormatted(TAG, "onLoginFinish(errCode=%d, resp=%s)", errCode, describeLoginResponse(loginResponse));

        // A transport success takes the response's own code, or -99 when the response is null,
        // while a transport failure keeps its own code. For example, transport 0 with a response
        // errCode of 1003 reports 1003.
        if (errCode == 0) {
            if (response != null) {
                errCode = loginResponse.errCode;
            } else {
                errCode = -99;
            }
        }

        if (this.listener != null) {
            final int result = errCode;
            // Copied before posting, since a later login2 may overwrite qqLoginCallback before the
            // task runs.
            final BaseAccount account = qqLoginCallback;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLoginFinish(result, account, loginResponse);
                }
            });
        }
    }

    // 日志中隐藏敏感值
    private static String mask(String secret) {
        // Returns null for null and *** for any other value, so logs show whether a secret was
        // present but not its content.
        return secret == null ? null : "***";
    }

    private String describeQQToken(QQUserTokenInfo qqToken) {
        return qqToken == null ? null : String.format("qqUin=%s qqNickName=%s qqFaceImageUrl=%s",
                qqToken.qqUin, qqToken.qqNickName, qqToken.qqFaceImageUrl);
    }

    private String describeWXToken(WXUserTokenInfo wxToken) {
        return wxToken == null ? null : String.format("wxOpenId=%s wxNickName=%s wxFaceImageUrl=%s wxAccessToken=%s wxRefreshToken=%s",
                wxToken.wxOpenId, wxToken.wxNickName, wxToken.wxFaceImageUrl, mask(wxToken.accessToken), mask(wxToken.refreshToken));
    }

    private String describeInnerToken(STInnerToken token) {
        return token == null ? null : String.format("ddwVuser=%d vsessionKey=%s dwExpireTime=%d",
                token.ddwVuser, mask(token.vsessionKey), token.dwExpireTime);
    }

    private String describeRefreshRequest(NewRefreshTokenRequest request) {
        if (request == null) {
            return null;
        }
        // Outside debug builds, the whole request, including device info and tokens, is logged
        // only as RELEASE.
        if (!FeatureFlags.isDebug()) {
            return "RELEASE";
        }
        return String.format("NewRefreshTokenRequest [devInfo=[%s] vecTokens=[%s] mask=%d]",
                describeDevInfo(request.stDevInfo), describeTokenList(request.vecLoginToken),
                request.refreshTypeMask);
    }

    private CharSequence describeTokenList(ArrayList<CurLoginToken> vecLoginToken) {
        if (vecLoginToken == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(96);
        int n = vecLoginToken.size();
        // Each entry is written as index=description followed by ', '; two tokens give 0=[...],
        // 1=[...], with a trailing separator.
        for (int i = 0; i < n; i++) {
            CurLoginToken token = vecLoginToken.get(i);
            sb.append(i).append('=');
            sb.append(describeToken(token));
            sb.append(", ");
        }
        return sb;
    }

    private String describeToken(CurLoginToken token) {
        if (token == null) {
            return null;
        }
        return String.format("[appID=%s keyType=%d value=%s uin=%d id=%s mainLogin=%b valueString=%s]",
                token.TokenAppID, token.TokenKeyType,
                mask(token.TokenValue == null ? null : new String(token.TokenValue)),
                token.TokenUin, token.TokenID, token.bMainLogin, mask(token.TokenValueString));
    }

    private String describeDevInfo(STDevInfo devInfo) {
        return devInfo == null ? null : String.format("wPlat=%d pushToken=%s guid=%s devid=%s strFrom=%s",
                devInfo.wDevPlatType, devInfo.pushToken, devInfo.guid, devInfo.devid, devInfo.strFromInfo);
    }

    private String describeRefreshResponse(NewRefreshTokenResponse response) {
        if (response == null) {
            return null;
        }

        return String.format("NewRefreshTokenResponse [errCode=%d errMsg=%s innerToken=[%s] wxToken=[%s] qqToken=[%s]]",
                response.errCode, response.strErrMsg, describeInnerToken(response.innerToken),
                describeWXToken(response.wxUserTokenInfo), describeQQToken(response.qqUserTokenInfo));
    }

    private String describeLoginResponse(NewLoginResponse response) {
        if (response == null) {
            return null;
        }

        return String.format("NewLoginResponse [errCode=%d errMsg=%s innerToken=[%s] wxToken=[%s] qqToken=[%s]]",
                response.errCode, response.strErrMsg, describeInnerToken(response.innerToken),
                describeWXToken(response.wxUserTokenInfo), describeQQToken(response.qqUserTokenInfo));
    }

    private void onLogoutResponse(int errCode, JceStruct request, JceStruct response) {
        // Passes the transport error code through without reading the response body.
        LoginLog.logFormatted(TAG, "onLogoutFinish(errCode=%d)", errCode);
        synchronized (this) {
            logoutRequestId = -1;
        }

        final int result = errCode;
        final BaseAccount account = logoutCallback;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLogoutFinish(result, account);
                }
            }
        });
    }

    private void onRefreshResponse(int errCode, JceStruct request, JceStruct response) {

        synchronized (this) {
            refreshRequestId = -1;
        }

        final NewRefreshTokenResponse refreshResponse = (NewRefreshTokenResponse) response;
        LoginLog.logFormatted(TAG, "onRefreshTokenRequestFinish(errCode=%d, req=%s, resp=%s)",
                errCode, describeRefreshRequest((NewRefreshTokenRequest) request), describeRefreshResponse(refreshResponse));
        if (errCode == 0) {
            if (refreshResponse != null) {
                // The response's errCode is cast to int before being passed on.
                errCode = (int) refreshResponse.errCode;
                LoginLog.logFormatted(TAG, "onRefreshTokenRequestFinish(refreshResponse errCode=%d)", errCode);
            } else {
                errCode = -99;
            }
        }
        if (this.listener != null) {
            final int result = errCode;
            final BaseAccount account = refreshCallback;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onRefreshFinish(result, account, refreshResponse);
                }
            });
        }
    }

    @Override
    public void onResult(int requestId, int errCode, JceStruct request, JceStruct response) {
        // Matching happens under the lock, so a concurrent request cannot change the ids
        // mid-check; the handlers take the same lock again, which Java's reentrant monitors allow.
        // An id matching none of the three, such as a cancelled or superseded request, is ignored
        // after logging.
        LoginLog.logFormatted(TAG, "onProtocolRequestFinish(reqId=%d, errCode=%d, reqClass=%s)", requestId, errCode, request.getClass());

        synchronized (this) {

            if (requestId == loginRequestId) {
                onLoginResponse(errCode, request, response);

            } else if (requestId == logoutRequestId) {
                onLogoutResponse(errCode, request, response);

            } else if (requestId == refreshRequestId) {
                onRefreshResponse(errCode, request, response);

            }
        }
    }

    /**
     * 设置监听。
     *
     * @param listener 监听。
     */
    public void setListener(LoginModelListener listener) {
        // A single listener is kept, and a new call replaces the previous one.
        this.listener = listener;
    }
}
