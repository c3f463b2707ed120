/*
 * Implements the login backend on the wtlogin SDK. startSsoLogin starts a quick login, and
 * handleActivityResult feeds the returned data to the helper. Outcomes arrive on loginListener,
 * which builds a QQUserAccount from the signature tickets. refresh asks for new tickets without a
 * password and groups callers by uin in pendingCallbacks, so concurrent refreshes of one uin share
 * one request and all get its result.
 */
package com.tencent.qqlive.modules.login.qqlogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

import oicq.wlogin_sdk.request.Ticket;
import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.request.WtloginHelper;
import oicq.wlogin_sdk.request.WtloginListener;
import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;
import oicq.wlogin_sdk.tools.ErrMsg;

import com.tencent.qqlive.modules.login.LoginConfig;
import com.tencent.qqlive.modules.login.LoginLog;
import com.tencent.qqlive.modules.login.account.QQUserAccount;

final class WtLoginHandle extends LoginHandle {

    private Context appContext;

    private WtloginHelper helper;

    /**
     * Login outcomes go to the manager's callback. Refresh outcomes are matched by uin to
     * pendingCallbacks under this object's lock, the same lock refresh takes when it registers.
     */
    private WtloginListener loginListener = new WtloginListener() {
        @Override
        public void OnException(ErrMsg errMsg, int ret, WUserSigInfo userSigInfo) {
            // An exception fails the login in progress with -101 and also fails every uin still
            // waiting for a refresh.
            String message = errMsg != null ? errMsg.getMessage() : "";
            LoginLog.info("WTLoginHandle", "OnException errMsg:" + errMsg);
            if (listener != null) {
                listener.onFail(-101, message);
            }
            synchronized (WtLoginHandle.this) {
                if (pendingCallbacks != null) {
                    for (String uin : pendingCallbacks.keySet()) {
                        dispatchResult(uin, -101, message, null);
                    }
                }
            }
        }


        @Override
        public void onQuickLogin(String identity, WtloginHelper.QuickLoginParam param, int ret,
                                 ErrMsg errMsg) {
            String message = errMsg != null ? errMsg.getMessage() : "null ";
            LoginLog.info("WTLoginHandle", "onQuickLogin ret：" + ret + " message:" + message);
            // A ret of 0 builds the account. A ret of 1 or 15 first clears the stored login data
            // for this identity. Every non-zero ret reaches the callback as a failure with ret as
            // the code.
            if (ret == 0) {
                QQUserAccount account = buildUserAccount(identity, param.userSigInfo);
                if (listener != null) {
                    listener.onSuccess(account);
                }
            } else {
                if (ret == 1 || ret == 15) {
                    // Long.parseLong needs a numeric user id, which isConfigured requires before a
                    // login starts.
                    getHelper().ClearUserLoginData(identity, Long.parseLong(LoginConfig.getUserId()));
                }
                if (listener != null) {
                    listener.onFail(ret, message);
                }
            }
        }

        @Override
        public void OnGetStWithoutPasswd(String identity,
                                         long appid,
                                         long dwSrcAppid,
                                         int ret,
                                         long dwMainSigMap,
                                         WUserSigInfo userSigInfo,
                                         int errType,
                                         ErrMsg errMs) {
            String errMsg = (errMs != null) ? errMs.getMessage() : "";
            LoginLog.logFormatted("WTLoginHandle", "OnGetStWithoutPasswd(ret=%d, message=%s)",
                    errType, errMsg);
            QQUserAccount userAccount = null;
            // Maps the result for pending refresh callbacks: 0 passes on with a built account, and
            // 1 or 15 become -102 after clearing the stored login data. Any other value passes on
            // unchanged with a null account.
            if (errType == 0) {
                errType = 0;
                userAccount = buildUserAccount(identity, userSigInfo);
            } else if (errType == 1 || errType == 15) {
                errType = -102;
                getHelper().ClearUserLoginData(identity, Long.parseLong(LoginConfig.getUserId()));
            }

            // Sharing refresh's lock stops a caller from seeing the uin as pending and skipping
            // the request, then registering after its set was removed and never getting a reply.
            synchronized (WtLoginHandle.this) {
                dispatchResult(identity, errType, errMsg, userAccount);
            }
        }
    };

    WtLoginHandle(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Built once and bound to loginListener, so every helper result reaches the same listener.
     */
    private WtloginHelper getHelper() {
        if (helper == null) {
            helper = new WtloginHelper(appContext);
            helper.SetImgType(4);
            helper.SetListener(loginListener);
        }
        return helper;
    }

    @Override
    boolean startSsoLogin(Activity activity) {
        LoginLog.info("WTLoginHandle", "doSSOLogin");
        boolean isWork = true;
        try {
            // Any Throwable here, including one from a non-numeric user id, is logged and turned
            // into false.
            getHelper().quickLogin(activity, Long.parseLong(LoginConfig.getUserId()), LoginConfig.getExpireTime(), LoginConfig.getExtraData(), null);
        } catch (Throwable e) {
            LoginLog.logException("WTLoginHandle", e);
            isWork = false;
        }
        return isWork;

    }

    /**
     * Rebuilds the parameters passed back with the activity result from the configured user id,
     * expire time and domain, using the same sig map as refresh.
     */
    private WtloginHelper.QuickLoginParam buildQuickLoginParam() {
        WtloginHelper.QuickLoginParam quickLoginParam = new WtloginHelper.QuickLoginParam();
        quickLoginParam.appid = Long.parseLong(LoginConfig.getUserId());
        quickLoginParam.subAppid = LoginConfig.getExpireTime();
        quickLoginParam.sigMap = 0x1412C0;
        quickLoginParam.userSigInfo._domains.add(LoginConfig.getDomain());
        return quickLoginParam;
    }

    /**
     * Each ticket is looked up by type. When present, its raw bytes are decoded with the platform
     * default charset into the matching field; a missing ticket leaves that field unset.
     */
    private QQUserAccount buildUserAccount(String uin, WUserSigInfo userSigInfo) {
        QQUserAccount account = new QQUserAccount();
        Ticket lsKeyTicket = WtloginHelper.GetUserSigInfoTicket(userSigInfo, 0x200);
        if (lsKeyTicket != null) {
            account.setLsKey(new String(lsKeyTicket._sig));
        }
        Ticket sKeyTicket = WtloginHelper.GetUserSigInfoTicket(userSigInfo, 0x1000);
        if (sKeyTicket != null) {
            account.setSKey(new String(sKeyTicket._sig));
        }
        Ticket accessTokenTicket = WtloginHelper.GetUserSigInfoTicket(userSigInfo, 0x100000);
        if (accessTokenTicket != null) {
            account.setAccessKey(new String(accessTokenTicket._sig));
        }
        Ticket nickNameTicket = WtloginHelper.GetUserSigInfoTicket(userSigInfo, 0x80);
        if (nickNameTicket != null) {
            account.setNickName(new String(nickNameTicket._sig));
        }
        WloginSimpleInfo info = new WloginSimpleInfo();
        // loginListener is only bound inside getHelper, so on its callbacks the helper exists and
        // fills in the basic info for the uin.
        if (helper != null) {
            helper.GetBasicUserInfo(uin, info);
        }
        account.setNickNameText(new String(info._nick));
        account.setHeadImgUrl(new String(info._img_url));
        // The stored uin comes from the basic info, not from the identity string passed in.
        account.setUin(String.valueOf(info._uin));
        // Records, in epoch milliseconds, when the tickets were read.
        account.setSKeyTime(System.currentTimeMillis());
        return account;
    }

    @Override
    void handleActivityResult(int requestCode, int resultCode, Intent data) {
        LoginLog.info("WTLoginHandle", "handleActivityResult requestCode:" + requestCode
                + " resultCode:" + resultCode);
        // Only request code 1201 or 1202 with RESULT_OK reaches the helper; any other result is
        // reported as a cancel. A helper return of -1001 reports nothing from here, and any other
        // return fails with that code and an empty message.
        boolean isHandled = false;
        if (!((requestCode == 1201 || requestCode == 1202)
                && resultCode == Activity.RESULT_OK)) {
        } else {
            isHandled = true;
            int ret = getHelper()
                    .onQuickLoginActivityResultData(buildQuickLoginParam(), data);
            if (-1001 != ret && listener != null) {
                listener.onFail(ret, "");
            }
        }
        if (!isHandled && listener != null) {
            listener.onCancel();
        }
    }

    @Override
    boolean isConfigured() {
        // An empty or non-numeric user id counts as not configured.
        try {
            return Long.parseLong(LoginConfig.getUserId()) != 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    boolean isInstalled() {
        // Always true: unlike the SDK backend, this one does not check for the QQ app.
        return true;
    }

    @Override
    void refresh(QQUserAccount account, ResultCallback listener) {
        // A null account or empty uin is answered at once with -1, and no request is sent.
        if (account == null || TextUtils.isEmpty(account.getUin())) {
            if (listener != null) {
                listener.onResult(-1, "uin is null", account);
            }
            return;
        }

        LoginLog.info("WTLoginHandle", "doRefresh() uin: " + account.getUin());
        boolean needReq;
        // The check and the registration happen under one lock. Of several concurrent refreshes
        // for a uin, only the first sends a request, and the rest wait for its result.
        synchronized (this) {
            needReq = !hasPendingCallback(account.getUin());
            addPendingCallback(account.getUin(), listener);
        }
        if (needReq) {
            WUserSigInfo userSigInfo = new WUserSigInfo();
            userSigInfo._reserveData = new byte[1];
            userSigInfo._reserveData[0] = 1;
            // The configured user id serves as both app ids.
            getHelper().GetStWithoutPasswd(account.getUin(), Long.parseLong(LoginConfig.getUserId()),
                    Long.parseLong(LoginConfig.getUserId()), LoginConfig.getExpireTime(), 0x1412C0, userSigInfo);
        }
    }

    /**
     * Refresh task UIN->Callback
     * <p>
     * when request all completed ,iterator and notify listener contains same uin
     */
    private ConcurrentHashMap<String, HashSet<ResultCallback>> pendingCallbacks;

    /**
     * 待刷新登录态的uin中是否含有重复的,ConcurrentHashMap仅保证多线程高效读写,但读和写操作并不会严格同一顺序
     */
    private boolean hasPendingCallback(String uin) {
        // Under the caller's lock, the uin key being present means a request for it is still
        // outstanding.
        return pendingCallbacks != null && pendingCallbacks.containsKey(uin);
    }

    /**
     * 多线程中,有可能读请求和写请求同一时刻到来,ConcurrentHashMap仅保证高效同时读写
     */
    private void addPendingCallback(String uin, ResultCallback callback) {
        // The map and each uin's set are created on demand. Because the set is a HashSet, one
        // callback registered twice for a uin is called once; a null callback is stored but
        // skipped at dispatch.
        if (pendingCallbacks == null) {
            pendingCallbacks = new ConcurrentHashMap<>();
        }
        HashSet<ResultCallback> callbacks = pendingCallbacks.get(uin);
        if (callbacks == null) {
            callbacks = new HashSet<>();
            pendingCallbacks.put(uin, callbacks);
        }
        callbacks.add(callback);
    }

    /**
     * The uin's set is removed before any callback runs, so a refresh made from inside a callback
     * starts a new request instead of joining the finished one. A uin with nothing pending is
     * ignored.
     */
    private void dispatchResult(String uin, int errCode, String message, QQUserAccount account) {
        if (pendingCallbacks != null) {
            HashSet<ResultCallback> callbacks = pendingCallbacks.remove(uin);
            if (callbacks != null) {
                for (ResultCallback c : callbacks) {
                    if (c != null) {
                        c.onResult(errCode, message, account);
                    }
                }
                callbacks.clear();
            }
        }
    }

}
