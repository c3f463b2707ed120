/*
 * Runs a WeChat authorization login. login checks the app id and that WeChat is installed, sends a
 * SendAuth request tagged with a fresh random state, and reports the start. The reply arrives
 * later through handleIntent2, which checks the state and turns the result into success, cancel or
 * failure. Each outcome is posted to the main thread, handed to the single stored
 * LoginResultCallback, and then the callback is cleared, so one login call gets at most one final
 * outcome. The class is a lazily created singleton that also creates and registers one IWXAPI on
 * first use.
 */
package com.tencent.qqlive.modules.login.wxfastlogin;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.qqlive.modules.login.LoginConfig;
import com.tencent.qqlive.modules.login.LoginLog;
import com.tencent.qqlive.modules.login.LoginResultCallback;
import com.tencent.qqlive.modules.login.account.WXUserAccount;

import java.security.SecureRandom;

public class WXFastLoginManager {

    private static final String TAG = "WXFastLoginManager";

    private volatile static WXFastLoginManager instance = null;
    /**
     * Created once under the instance lock and then reused; volatile so the unlocked null check
     * sees a fully built object.
     */
    private volatile IWXAPI wxApi = null;
    /**
     * Each login call sets this and whichever notify runnable runs clears it; a new login replaces
     * a callback that is still pending.
     */
    private LoginResultCallback loginCallback = null;
    /**
     * Random state of the latest request; a matching reply clears it, so the same state cannot be
     * accepted twice.
     */
    private volatile String authState = null;
    private final SecureRandom secureRandom = new SecureRandom();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private WXFastLoginManager() {
    }

    public static WXFastLoginManager getInstance() {
        if (instance == null) {
            synchronized (WXFastLoginManager.class) {
                if (instance == null) {
                    instance = new WXFastLoginManager();
                }
            }
        }
        return instance;
    }

    private IWXAPI getWxApi(Context context) {
        if (wxApi == null) {
            synchronized (this) {
                if (wxApi == null) {
                    // The string from LoginConfig.getAccessToken() is passed as the app id both
                    // when creating the API and when registering it; the application context is
                    // used rather than the given one.
                    wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(),
                            LoginConfig.getAccessToken());
                    wxApi.registerApp(LoginConfig.getAccessToken());
                }
            }
        }
        return wxApi;
    }

    public void login(Context context, LoginResultCallback loginCallback) {
        LoginLog.info(TAG, "doLogin");

        // Stored before the checks so the early failures below also reach this callback.
        this.loginCallback = loginCallback;

        if (TextUtils.isEmpty(LoginConfig.getAccessToken())) {
            notifyLoginFailure(-1, "app id is null");
            return;
        }

        if (!getWxApi(context).isWXAppInstalled()) {
            notifyLoginFailure(-2, "weixin app not install");
            return;
        }

        SendAuth.Req req = new SendAuth.Req();
        req.scope = LoginConfig.getWxScope();
        authState = createAuthState();
        req.state = authState;
        req.openId = LoginConfig.getAccessToken();

        // A false return means the request could not be handed to WeChat; true only means it was
        // sent, and the real result arrives later through handleIntent2.
        boolean retReq = getWxApi(context).sendReq(req);
        LoginLog.info(TAG, "sendReq ret:" + retReq);
        if (retReq) {
            if (null != loginCallback) {
                // Called directly on the calling thread, unlike the outcome callbacks, which are
                // posted.
                loginCallback.onLoginStart();
            }
        } else {
            notifyLoginFailure(-4, "weixin launch failed");
        }
    }

    public void handleIntent2(Context context, Intent intent, final IWXAPIEventHandler handler) {
        LoginLog.info(TAG, "handleIntent intent:" + intent);
        getWxApi(context).handleIntent(intent, new IWXAPIEventHandler() {
            @Override
            public void onReq(final BaseReq baseReq) {
                LoginLog.info(TAG, "handleIntent onReq:" + baseReq);
                if (handler != null) {
                    handler.onReq(baseReq);
                }
            }

            @Override
            public void onResp(final BaseResp baseResp) {
                LoginLog.info(TAG, "handleIntent onResp:" + baseResp);

                // 1: SendAuth 授权响应
                if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                    SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
                    String code = authResp.code;
                    if (!TextUtils.isEmpty(code)) {
                        String expectedState = authState;
                        // Only a reply whose state equals the one stored by login counts; a
                        // mismatch, or a reply with no pending state, is only logged and leaves
                        // the callback waiting.
                        if (expectedState != null && expectedState.equals(authResp.state)) {
                            authState = null;
                            notifyLoginSuccess(code);
                        } else {
                            LoginLog.info(TAG, "handleIntent onResp state mismatch");
                        }
                    } else {
                        int errCode = baseResp.errCode;
                        String errMsg = baseResp.errStr;
                        // Cancel and denial count as cancellation, and communication and
                        // unsupported errors as failure; any other code without an auth code
                        // notifies nothing.
                        if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL || errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
                            notifyLoginCancel();
                        } else if (errCode == BaseResp.ErrCode.ERR_COMM || errCode == BaseResp.ErrCode.ERR_UNSUPPORT) {
                            notifyLoginFailure(errCode, errMsg);
                        }
                    }
                }

                // The caller's handler receives every response, after the login outcome has been
                // scheduled.
                if (handler != null) {
                    handler.onResp(baseResp);
                }
            }
        });
    }

    private String createAuthState() {
        // The 16 random bytes become 32 lowercase hex digits, high nibble first, so the byte 0xA3
        // gives 'a' then '3'. The & 0xF masks off the sign bits that >> 4 copies in for negative
        // bytes.
        byte[] bytes = new byte[16];
        secureRandom.nextBytes(bytes);
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16));
            sb.append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    private void notifyLoginSuccess(final String code) {
        LoginLog.info(TAG, "onLoginSuc");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (loginCallback != null) {
                    WXUserAccount wxUserAccount = new WXUserAccount();
                    wxUserAccount.setWxCode(code);
                    loginCallback.onLoginSuccess(1, wxUserAccount);
                }
                // Cleared after delivery so a later duplicate reply or notify finds no callback.
                loginCallback = null;
            }
        });
    }

    private void notifyLoginFailure(final int errCode, final String errMsg) {
        LoginLog.info(TAG, "onLoginFail,errCode:" + errCode + " errMsg:" + errMsg);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (loginCallback != null) {
                    loginCallback.onLoginFailure(errCode, errMsg);
                }
                loginCallback = null;
            }
        });
    }

    private void notifyLoginCancel() {
        LoginLog.info(TAG, "onLoginCancel");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (loginCallback != null) {
                    loginCallback.onLoginCancel();
                }
                loginCallback = null;
            }
        });
    }
}
