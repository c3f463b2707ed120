/*
 * Wraps a shared login service in a lazily created singleton that starts QQ or WeChat login,
 * logout and token refresh, and exposes account IDs, session keys and cookie strings read from the
 * service's current accounts. The constructor registers one event listener with the service and
 * one foreground listener with the app monitor. Service events update the stored platform IDs and
 * start a user-profile fetch after a successful main login. Each event is then posted to the main
 * thread and fanned out to registered LoginStateListener objects. Overdue-account dialogs only
 * appear after checkOfflineTokenOverdue2 has switched checking on, and each return to the
 * foreground asks the service to retry a failed refresh.
 */
package com.tencent.moka.component.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.taf.jce.JceStruct;
import com.tencent.moka.R;
import com.tencent.moka.base.ActivityStack;
import com.tencent.moka.base.AppForegroundMonitor;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.base.MokaUncaughtHandler;
import com.tencent.moka.component.login.model.LoginCredential;
import com.tencent.moka.component.login.model.LoginInfo;
import com.tencent.moka.component.login.model.LoginUser;
import com.tencent.moka.component.login.ui.LoginDialogs;
import com.tencent.moka.dialog.DialogHelper;
import com.tencent.moka.protocol.jce.GetUserProfileRequest;
import com.tencent.moka.protocol.jce.GetUserProfileResponse;
import com.tencent.moka.protocol.jce.LHUserProfile;
import com.tencent.moka.utils.MokaLog;
import com.tencent.moka.utils.toast.ToastUtils;
import com.tencent.qqlive.modules.login.LoginResultCallback;
import com.tencent.qqlive.modules.login.account.BaseAccount;
import com.tencent.qqlive.modules.login.account.InnerUserAccount;
import com.tencent.qqlive.modules.login.account.QQUserAccount;
import com.tencent.qqlive.modules.login.account.WXUserAccount;
import com.tencent.qqlive.route.ProtocolListener;
import com.tencent.qqlive.route.ProtocolManager;
import com.tencent.qqlive.utils.CallbackList;

/**
 * 登录基础类，用来封装底层登录实现（登录、刷新）。
 */
public final class LoginManager {

    private static final String TAG = "LoginManager";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private volatile static LoginManager instance;

    /**
     * 在innerToken准备好的时刻（主账号登录或刷新成功）设置
     * 其值由System.currentTimeMillis() 得来
     */
    private static volatile long innerTokenReadyTime = 0;

    /**
     * Every notify method posts through this handler, so listeners run on the main thread whatever
     * thread the service event arrived on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());


    /**
     * Overwritten with the caller's source by each loginByQQ or loginByWX call.
     */
    private LoginSource loginSource = LoginSource.UN_KNOW;

    // 登录服务
    private com.tencent.qqlive.modules.login.LoginManager loginService;

    // 前后台切换监听
    private AppForegroundMonitor.ForegroundListener switchFrontListener = new AppForegroundMonitor.ForegroundListener() {
        @Override
        public void onForeground() {
            MokaLog.debug(TAG, "onSwitchFront");
            // Runs on every return to the foreground, so a refresh that failed in the background
            // is retried without the user doing anything.
            refreshLoginIfFailed2();
        }

        @Override
        public void onBackground() {

        }
    };

    // 登录事件监听
    private com.tencent.qqlive.modules.login.LoginEventListener loginListener = new com.tencent.qqlive.modules.login.LoginEventListener() {

        // Listeners are notified first, asynchronously on the main thread. Then the stored QQ uin
        // or WeChat openid is updated for loginType 2 or 1. Only a successful main-account login
        // marks the inner token ready and starts a profile fetch.
        @Override
        public void onLoginFinish(boolean isMain, int loginType, int errCode, String message) {
            MokaLog.logFormat(TAG, "onLoginFinish(isMain=%b, loginType=%d, err=%d, msg=%s)",
                    isMain, loginType, errCode, message);

            notifyLoginFinish(isMain, loginType, errCode, message);

            // 更新各个平台的账号ID
            if (loginType == 2) { // QQ
                LoginUser qqLoginInfo = getQQLoginInfo();
                if (qqLoginInfo != null) {
                    LoginUtils.setQqId(qqLoginInfo.getUin());
                }
            } else if (loginType == 1) { // WX
                LoginCredential wxLoginInfo = getWXLoginInfo();
                if (wxLoginInfo != null) {
                    LoginUtils.setWxId(wxLoginInfo.getOpenId());
                }
            }

            if (errCode == 0 && isMain) {
                // 拉取账号信息
                markInnerTokenReady();
                // The id is stored so the callback can drop an outdated response and a later main
                // logout can cancel this request. A newer main login overwrites it, so a response
                // to an earlier request fails the id check.
                profileRequestId = ProtocolManager.nextRequestId();
                GetUserProfileRequest request = new GetUserProfileRequest();
                ProtocolManager.getInstance().sendRequest(profileRequestId, request, new ProtocolListener() {
                    @Override
                    public void onResult(int requestId, int errCode, JceStruct request, JceStruct response) {
                        if (requestId == profileRequestId) {
                            // 请求已完成，清0
                            profileRequestId = 0;

                            // 获取用户账号信息
                            if (errCode == 0 && response != null) {
                                // The profile is only replaced on success; on failure the previous
                                // value stays, which is null after a main logout.
                                userProfile = ((GetUserProfileResponse) response).userProfile;
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onLogoutFinish(boolean isMain, int loginType) {
            MokaLog.logFormat(TAG, "onLogoutFinish(isMain=%b, loginType=%d)", isMain, loginType);

            // For the main account, the pending profile request is cancelled, its id reset to 0
            // and the cached profile cleared before listeners are told. A late profile response
            // then fails the id check in the callback and cannot bring the profile back.
            if (isMain) {
                ProtocolManager.getInstance().cancelRequest(profileRequestId);
                profileRequestId = 0;
                userProfile = null;
            }

            notifyLogoutFinish(isMain, loginType);

            // Clears the stored ID of the platform that logged out, using the same codes as
            // elsewhere in this class: 2 is QQ and 1 is WeChat.
            if (loginType == 2) { // QQ
                LoginUtils.setQqId(null);
            } else if (loginType == 1) { // WX
                LoginUtils.setWxId(null);
            }
        }

        /**
         * 用户主动取消登录.
         * 回调 onLoginCancel(isMain, loginType)
         */
        @Override
        public void onLoginCancel(boolean isMain, int loginType) {
            MokaLog.logFormat(TAG, "onLoginCancel(isMain=%b, loginType=%d)", isMain, loginType);
            notifyLoginCancel(isMain, loginType);
        }

        @Override
        public void onAccountOverdue(boolean isMain, int loginType) {
            // Acts only in the main process and only after checkOfflineTokenOverdue2 has set
            // checkAccountOverdue. The matching platform must still be logged in. The local logout
            // happens only if the dialog helper returns a non-null dialog. For example, loginType
            // 2 with QQ logged in shows the QQ overdue dialog and then calls logoutQQ.
            final boolean mainProcess = MokaUncaughtHandler.getInstance().isMainProcess();
            final boolean qqLogined = isQQLogined();
            final boolean wxLogined = isWXLogined();
            MokaLog.logFormat(TAG, "onAccountOverdue(isMain=%b, loginType=%d) mainProcess=%b, showOverdue=%b, qqLogin=%b, wxLogin=%b",
                    isMain, loginType, mainProcess, checkAccountOverdue, qqLogined, wxLogined);
            if (mainProcess) {
                if (checkAccountOverdue) {
                    if (loginType == 2 && qqLogined) {
                        if (LoginDialogs.showQqOverdueDialog(ActivityStack.getTopActivity()) != null) {
                            // 关闭qq登录
                            logoutQQ();
                        }
                    } else if (loginType == 1 && wxLogined) {
                        if (LoginDialogs.showWxOverdueDialog(ActivityStack.getTopActivity()) != null) {
                            logoutWX();
                        }
                    }
                }
            }
        }

        @Override
        public void onRefreshFinish(boolean isMain, int loginType, int errCode) {
            MokaLog.logFormat(TAG, "onRefreshFinish(isMain=%b, loginType=%d, err=%d)",
                    isMain, loginType, errCode);
            // A successful main-account refresh marks the token ready in the same way a login
            // does.
            if (errCode == 0 && isMain) {
                markInnerTokenReady();
            }
            // A refresh error of -102 is handed to listeners as -895; every other code, including
            // 0, passes through unchanged.
            if (errCode == -102) {
                errCode = -895;
            }
            notifyRefreshFinish(isMain, loginType, errCode);
        }
    };

    // state listeners
    private CallbackList<LoginStateListener> listeners = new CallbackList<LoginStateListener>();

    /**
     * Off until the first checkOfflineTokenOverdue2 call and never reset in this class, so overdue
     * dialogs are suppressed until that call.
     */
    private volatile boolean checkAccountOverdue = false;

    /**
     * Id of the pending profile request, or 0 when none is pending or it has finished. It is
     * written from service and protocol callbacks on different threads, hence volatile.
     */
    private volatile int profileRequestId;
    /**
     * Profile fetched after the last successful main login; null until then and after a main
     * logout.
     */
    private volatile LHUserProfile userProfile;

    /**
     * Records the time only once per process. Later successful logins or refreshes keep the first
     * timestamp, since nothing here sets the value back to 0.
     */
    static void markInnerTokenReady() {

        if (innerTokenReadyTime == 0) {
            innerTokenReadyTime = System.currentTimeMillis();
            MokaLog.logFormat(TAG, "setInnerTokenReadyForCheck() = %d", innerTokenReadyTime);
        }
    }

    /**
     * Double-checked locking: the unsynchronized check avoids taking the class lock once the
     * instance exists, and the second check inside the lock stops two racing threads from both
     * constructing one.
     */
    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * Private so getInstance is the only entry point. Registering here means events are handled
     * from the first getInstance call on, and neither listener is removed anywhere in this class.
     */
    private LoginManager() {
        loginService = com.tencent.qqlive.modules.login.LoginManager.getInstance(MokaApplication.getInstance());
        loginService.addListener(loginListener);
        AppForegroundMonitor.addListener(switchFrontListener);
    }

    /**
     * 退出登录（支持多平台）。
     */
    public void logout() {
        MokaLog.debug(TAG, "doLogout()");
        loginService.logoutAll();
    }

    /**
     * 启动QQ登入.
     *
     * @param asMain 是否作为主账号
     * @param source 登录来源场景
     * @param activity 发起登录的页面
     */
    public void loginByQQ(final Activity activity, LoginSource source, boolean asMain) {
        // If no main account is logged in, the QQ account becomes the main one even when the
        // caller passed false. Otherwise the caller's flag is used.
        MokaLog.logFormat(TAG, "doQQLogin(activity=%s, source=%s, asMain=%b) isLogined=%b",
                activity, source, asMain, isLogined());

        // 1. 触发登录：没有主账号时，默认设置为主账号
        asMain = asMain || !isLogined();
        this.loginSource = source;
        // The progress dialog shown on start is dismissed in each of the other three callbacks,
        // followed by a toast for success, failure or cancel.
        loginService.loginWithQQ(activity, asMain, source.getCode(), new LoginResultCallback() {
            @Override
            public void onLoginStart() {
                DialogHelper.showProgressDialog(activity, true);
            }

            @Override
            public void onLoginSuccess(int type, BaseAccount account) {
                DialogHelper.dismissProgressDialog();
                ToastUtils.showToast(R.string.qq_login_success);
            }

            @Override
            public void onLoginFailure(int errCode, String errMsg) {
                DialogHelper.dismissProgressDialog();
                ToastUtils.showToast(R.string.qq_login_failed);
            }

            @Override
            public void onLoginCancel() {
                DialogHelper.dismissProgressDialog();
                ToastUtils.showToast(R.string.qq_login_cancel);
            }
        });

    }

    /**
     * 退出QQ登录
     */
    public void logoutQQ() {
        MokaLog.debug(TAG, "doQQLogout");
        loginService.logoutQQ();
    }


    /**
     * 微信登录.
     */
    public void loginByWX(final Activity activity, final LoginSource source, boolean asMain) {
        // Same main-account rule as loginByQQ: without a logged-in main account, this WeChat login
        // becomes the main one.
        MokaLog.logFormat(TAG, "doWXLogin(activity=%s, source=%s, asMain=%b) isLogined=%b",
                activity, source, asMain, isLogined());

        // 1. 触发登录：没有主账号时，默认设置为主账号
        asMain = asMain || !isLogined();
        this.loginSource = source;
        loginService.loginWithWX(activity, asMain, source.getCode(), new LoginResultCallback() {
            @Override
            public void onLoginStart() {
                DialogHelper.showProgressDialog(activity, true);
            }

            @Override
            public void onLoginSuccess(int type, BaseAccount account) {
                DialogHelper.dismissProgressDialog();
                ToastUtils.showToast(R.string.wx_login_success);
            }

            @Override
            public void onLoginFailure(int errCode, String errMsg) {
                // Error -2 shows the WeChat install dialog and returns early, before the progress
                // dialog is dismissed or the failure toast is shown.
                if (errCode == -2) {
                    LoginDialogs.showWxInstallDialog(activity);
                    return;
                }

                DialogHelper.dismissProgressDialog();
                ToastUtils.showToast(R.string.wx_login_failed);

            }

            @Override
            public void onLoginCancel() {
                DialogHelper.dismissProgressDialog();
                ToastUtils.showToast(R.string.wx_login_cancel);
            }
        });
    }

    /**
     * 退出微信登录
     */
    public void logoutWX() {
        MokaLog.debug(TAG, "doWXLogout");
        loginService.logoutWX();
    }

    /**
     * 获取当前登录账户信息。
     */
    public LoginInfo getAccount() {
        // Wraps the service's inner account in a new LoginInfo on each call, or returns null when
        // there is none. The getters below treat null as not logged in and return an empty string.
        InnerUserAccount innerUserAccount = loginService.getAccountInfo();
        return innerUserAccount != null ? new LoginInfo(innerUserAccount) : null;
    }

    /**
     * 是否已经登录
     */
    public boolean isLogined() {
        return loginService.isLoggedIn();
    }

    /**
     * qq是否登录
     */
    public boolean isQQLogined() {
        return loginService.isQqLoggedIn();
    }

    /**
     * wx是否登录
     */
    public boolean isWXLogined() {
        return loginService.isWxLoggedIn();
    }

    /**
     * 获取主登录类型。
     */
    public int getMajorLoginType() {
        return loginService.getLoginType();
    }

    /**
     * 获取用户ID。
     */
    public String getVuserId() {
        LoginInfo account = getAccount();
        return account != null ? account.getId() : "";
    }

    /**
     * 获取Qq账号。
     */
    public String getQQUin() {
        // Prefers the uin of the live QQ account when it reports logged in. Otherwise it falls
        // back to the ID the event listener stored on the last QQ login, which a QQ logout sets to
        // null.
        String id = null;
        LoginUser qqLoginInfo = getQQLoginInfo();
        if (qqLoginInfo != null && qqLoginInfo.isLoggedIn()) {
            id = qqLoginInfo.getUin();
        } else {
            id = LoginUtils.getQqId();
        }
        return id;
    }

    /**
     * 获取WX账号。
     */
    public String getWXOpenId() {
        String openid = null;
        // Like getQQUin, but it checks the WeChat credential with isValid and falls back to the
        // openid stored by the event listener.
        LoginCredential wxLoginInfo = getWXLoginInfo();
        if (wxLoginInfo != null && wxLoginInfo.isValid()) {
            openid = wxLoginInfo.getOpenId();
        } else {
            openid = LoginUtils.getWxId();
        }
        return openid;
    }

    /**
     * Builds luin and uin pairs, adds lskey and skey only when non-empty, and ends with ';'. The
     * uin is zero-padded to ten digits; for example, uin 12345 gives o0000012345. A non-numeric
     * uin throws NumberFormatException, which is caught, so the result stays empty, as it also is
     * when QQ is not logged in.
     */
    public String getQQCookie() {
        String session = "";
        LoginUser qqLoginInfo = getQQLoginInfo();
        if (qqLoginInfo != null && qqLoginInfo.isLoggedIn()) {
            try {
                StringBuilder builder = new StringBuilder();
                String uin = String.format("%010d", Long.parseLong(qqLoginInfo.getUin()));
                builder.append("luin=o").append(uin);
                builder.append(";uin=o").append(uin);
                if (!TextUtils.isEmpty(qqLoginInfo.getLsKey())) {
                    builder.append(";lskey=").append(qqLoginInfo.getLsKey());
                }
                if (!TextUtils.isEmpty(qqLoginInfo.getSKey())) {
                    builder.append(";skey=").append(qqLoginInfo.getSKey());
                }
                builder.append(";");
                session = builder.toString();
            } catch (NumberFormatException e) {
                // ignore
            }

        }
        return session;
    }

    /**
     * When the WeChat credential is valid, produces appid, openid, access_token and refresh_token
     * pairs joined by ';' with a trailing ';'. Otherwise it returns an empty string.
     */
    public String getWXCookie() {
        String wxSession = "";
        LoginCredential wxLoginInfo = getWXLoginInfo();
        if (wxLoginInfo != null && wxLoginInfo.isValid()) {
            StringBuilder builder = new StringBuilder();
            builder.append("appid=").append("YOUR_WX_APP_ID");
            builder.append(";openid=").append(wxLoginInfo.getOpenId());
            builder.append(";access_token=").append(wxLoginInfo.getAccessToken());
            builder.append(";refresh_token=").append(wxLoginInfo.getRefreshToken());
            builder.append(";");
            wxSession = builder.toString();
        }
        return wxSession;
    }


    /**
     * Each call wraps the service's current QQ account in a new LoginUser, or returns null if the
     * service has none.
     */
    public LoginUser getQQLoginInfo() {
        QQUserAccount account = loginService.getQqAccount();
        return account != null ? new LoginUser(account) : null;
    }

    /**
     * Each call wraps the service's current WeChat account in a new LoginCredential, or returns
     * null if the service has none.
     */
    public LoginCredential getWXLoginInfo() {
        WXUserAccount account = loginService.getWxAccount();
        return account != null ? new LoginCredential(account) : null;
    }


    public String getVsession() {
        LoginInfo info = getAccount();
        return info != null ? info.getValue() : "";
    }

    /**
     * Type 1 maps to the WeChat openid and type 2 to the QQ uin, each with its stored-ID fallback.
     * Any other type gives an empty string.
     */
    public String getMajorLoginUin() {
        String majorLoginUin;
        int majorLoginType = getMajorLoginType();
        switch (majorLoginType) {
            case 1: // WX
                majorLoginUin = getWXOpenId();
                break;
            case 2: // QQ
                majorLoginUin = getQQUin();
                break;
            default:
                majorLoginUin = "";
                break;
        }
        return majorLoginUin;
    }

    public String getSessionKey() {
        String sesssionKey = "";
        LoginInfo accountInfo = getAccount();
        if (accountInfo != null) {
            sesssionKey = accountInfo.getValue();
        }
        return sesssionKey;
    }

    /**
     * Only a WeChat main login (type 1) yields a refresh token. With a QQ main login, no inner
     * account or no WeChat credential, the result is empty.
     */
    public String getRefreshToken() {
        String refreshToken = "";
        LoginInfo accountInfo = getAccount();
        if (accountInfo != null) {
            LoginCredential wxLoginInfo = getMajorLoginType() == 1 ? getWXLoginInfo() : null;
            refreshToken = wxLoginInfo != null ? wxLoginInfo.getRefreshToken() : "";
        }
        return refreshToken;
    }

    /**
     * 刷新失败后会执行刷新登录操作
     */
    public void refreshLoginIfFailed2() {
        MokaLog.info(TAG, "refreshLoginIfFailed()");
        // Also called from the foreground listener on every switch to the foreground.
        loginService.refreshLoginIfFailed();
    }

    /**
     * 首次调用时开启账号过期检查，并刷新登录
     */
    public void checkOfflineTokenOverdue2() {
        MokaLog.logFormat(TAG, "checkOfflineTokenOverdue() mCheckAccountOverdue=%b", checkAccountOverdue);
        // Only the first call flips the flag and triggers a refresh; later calls just log.
        if (!checkAccountOverdue) {
            checkAccountOverdue = true;
            refreshLogin2();
        }
    }

    public void refreshLogin2() {
        MokaLog.logFormat(TAG, "refreshLogin() wxLogined=%b qqLogined=%b majorLoginType=%d",
                isWXLogined(), isQQLogined(), getMajorLoginType());
        // The result returns through onRefreshFinish in the event listener, which passes it on to
        // RefreshStateListener instances.
        loginService.refreshLogin();
    }

    /**
     * Produces vuserid and vusession pairs, each ending in ';', or an empty string without an
     * inner account.
     */
    public String getVuserCookie() {
        String vuserSession = "";
        LoginInfo accountInfo = getAccount();
        if (accountInfo != null) {
            StringBuilder builder = new StringBuilder();
            builder.append("vuserid=").append(accountInfo.getId());
            builder.append(";vusession=").append(accountInfo.getValue());
            builder.append(";");
            vuserSession = builder.toString();
        }
        return vuserSession;
    }

    /**
     * Concatenates the vuser, QQ and WeChat cookies, each already ending in ';' or empty, then
     * appends main_login=wx, qq or none. For example, with no accounts and a major type of 0, the
     * result is just main_login=none;.
     */
    public String getAllCookies() {
        StringBuilder allCookie = new StringBuilder();
        allCookie.append(getVuserCookie());
        allCookie.append(getQQCookie());
        allCookie.append(getWXCookie());

        String mainLogin;
        if (getMajorLoginType() == 1) {
            mainLogin = "wx";
        } else if (getMajorLoginType() == 2) {
            mainLogin = "qq";
        } else {
            mainLogin = "none";
        }
        allCookie.append("main_login=").append(mainLogin).append(";");

        return allCookie.toString();
    }

    /**************************************************************************
     * 模块login监听
     **************************************************************************/

    private void notifyLoginFinish(final boolean isMain, final int loginType, final int errCode, final String message) {
        // Posting means listeners run after this method returns, on the main thread, even when the
        // event already arrived there.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listeners.startNotify(new CallbackList.Notifier<LoginStateListener>() {
                    @Override
                    public void onNotify(LoginStateListener obj) {
                        obj.onLoginFinish(isMain, loginType, errCode, message);
                    }
                });
            }
        });
    }

    private void notifyLogoutFinish(final boolean isMain, final int loginType) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listeners.startNotify(new CallbackList.Notifier<LoginStateListener>() {
                    @Override
                    public void onNotify(LoginStateListener obj) {
                        // Listeners always receive errCode 0 for a logout, since the service's
                        // logout event carries no error code.
                        obj.onLogoutFinish(isMain, loginType, 0);
                    }
                });
            }
        });
    }

    private void notifyLoginCancel(final boolean isMain, final int loginType) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listeners.startNotify(new CallbackList.Notifier<LoginStateListener>() {
                    @Override
                    public void onNotify(LoginStateListener obj) {
                        obj.onLoginCancel(isMain, loginType);
                    }
                });
            }
        });
    }

    private void notifyRefreshFinish(final boolean isMain, final int loginType, final int errCode) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listeners.startNotify(new CallbackList.Notifier<LoginStateListener>() {
                    @Override
                    public void onNotify(LoginStateListener obj) {
                        // Only listeners implementing RefreshStateListener, including
                        // LoginEventListener, receive refresh results; plain LoginStateListener
                        // instances are skipped.
                        if (obj instanceof RefreshStateListener) {
                            ((RefreshStateListener) obj).onRefreshFinish(isMain, loginType, errCode);
                        }
                    }
                });
            }
        });
    }

    /**
     * 添加监听
     *
     * @param listener 监听接口。
     */
    public void addListener(LoginStateListener listener) {
        // Each notify method iterates this CallbackList on the main thread. Nothing here replays a
        // past login state to a newly added listener.
        listeners.register(listener);
        if (listener instanceof LoginEventListener) {
            // TODO 马上回调一个登录成功吗？
        }
    }

    /**
     * 移除监听。
     *
     * @param listener 监听接口。
     */
    public void removeListener(LoginStateListener listener) {
        listeners.unregister(listener);
    }

    /**
     * 登录状态监听接口。
     */
    public interface LoginStateListener {

        /**
         * 登录结束。
         *
         * @param isMain    是否是正在登录的主账号
         * @param loginType 登录类型：qq/wx
         * @param errCode   err code，0： 成功
         * @param message   error message
         */
        void onLoginFinish(boolean isMain, int loginType, int errCode, String message);

        /**
         * 响应登出。
         *
         * @param isMain    是否是正在登出的主账号
         * @param loginType 登出类型：qq/wx
         * @param errCode   err code，0： 成功
         */
        void onLogoutFinish(boolean isMain, int loginType, int errCode);

        /**
         * Called when the user cancels a login; unlike the other callbacks, it carries no error
         * code.
         */
        void onLoginCancel(boolean isMain, int loginType);
    }

    /**
     * Declares no methods of its own. Because it extends RefreshStateListener, its implementers
     * also receive refresh results.
     */
    public interface LoginEventListener extends RefreshStateListener {
    }

    public interface RefreshStateListener extends LoginStateListener {
        /**
         * Receives refresh results with -102 already mapped to -895.
         */
        void onRefreshFinish(boolean isMain, int loginType, int errCode);
    }

}
