/*
 * Gives code in any process of the app cached access to QQ, WeChat and internal account data held
 * by a login content provider, and relays login events pushed by a bound login service. Reads go
 * through the content resolver's call method and are cached in volatile fields. These fields are
 * filled lazily with double-checked locking on the class monitor and refreshed when the service
 * reports a successful operation. Writes and login hand-offs call the provider directly when the
 * service is bound. Otherwise they are queued in pendingTasks and run on a worker thread once
 * onServiceConnected registers the event callback. Events reach a single registered listener,
 * translated from numeric message ids into typed login, logout, refresh and success calls.
 */
package com.tencent.qqlive.modules.login.service;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tencent.qqlive.modules.login.LoginLog;
import com.tencent.qqlive.modules.login.account.InnerUserAccount;
import com.tencent.qqlive.modules.login.account.QQUserAccount;
import com.tencent.qqlive.modules.login.account.WXUserAccount;

import java.util.ArrayList;

/**
 * 登录客户端，用于其他进程获取QQ、微信、内部token以及登录态的回调提取
 */
public final class LoginServiceClient {

    private static final String TAG = "LoginServiceClient";
    /**
     * Volatile so the unlocked check in getInstance sees a fully constructed instance without
     * taking the lock.
     */
    private static volatile LoginServiceClient instance;
    /**
     * Holds the application context rather than the caller's, so the process-wide singleton does
     * not keep an Activity alive.
     */
    private Context context;
    /**
     * Volatile, like the account caches. It is written inside the class monitor but read
     * outside it.
     */
    private volatile int loginType = Integer.MIN_VALUE; // 登录类型
    /**
     * Account caches: null means not read yet. The lazy getters fill them from the provider,
     * updateCache refreshes them on service events and the clear methods reset them; every write
     * is made under the LoginServiceClient.class monitor.
     */
    private volatile QQUserAccount qqAccount;  // qq账号 cache
    private volatile WXUserAccount wxAccount; // 微信账号 cache
    private volatile InnerUserAccount innerToken;
    /**
     * At most one listener can be set; see setListener.
     */
    private volatile ClientLoginCallback listener; // 通知进程内注册过来的回调
    /**
     * Guarded by its own monitor, not the class monitor; filled while the service is unbound and
     * drained by the worker thread started in onServiceConnected.
     */
    private ArrayList<Runnable> pendingTasks; // 服务连接后待执行的任务
    private ContentResolver contentResolver;
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected; callers test it to
     * choose between calling the provider now and queuing the call.
     */
    private ILoginServiceAidl service;

    /**
     * 获取单例对象
     */
    public static LoginServiceClient getInstance(Context context) {
        // Double-checked locking; only the context passed on the very first call is used, and
        // later arguments are ignored.
        if (instance == null) {
            synchronized (LoginServiceClient.class) {
                if (instance == null) {
                    instance = new LoginServiceClient(context);
                }
            }
        }
        return instance;
    }

    /**
     * 单例构造函数，私有
     */
    private LoginServiceClient(Context context) {
        // 获取应用的全局context
        this.context = context.getApplicationContext();
        contentResolver = this.context.getContentResolver();

        // contentObserver and serviceConnection are field initializers, so they are already set
        // when this constructor body runs even though they are declared below it. The observer
        // watches the authority URI itself, not its descendants.
        contentResolver.registerContentObserver(LoginProvider.getAuthorityUri(this.context), false, contentObserver);

        // 待执行任务队列
        this.pendingTasks = new ArrayList<>();
        // Binding starts at construction, so the event callback can be registered before the first
        // login hand-off.
        bindLoginService();
    }


    private final ContentObserver contentObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {

        }
    };

    private void bindLoginService() {
        // No-op while connected, so callers may invoke this after every provider read. With
        // BIND_AUTO_CREATE the service is created if needed and onServiceConnected fires
        // asynchronously; a failed bind is only logged, leaving service null so calls keep
        // queuing.
        if (this.service == null) {
            try {
                Intent intent = new Intent(context, LoginService.class);

                this.context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                LoginLog.logException(TAG, e);
            }
        }
    }

    // 用于监听LoginService的连接状态
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        /**
         * 登录服务连接回调
         */
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            LoginLog.logFormatted(TAG, "onServiceConnected(componentName=%s)", componentName);
            // asInterface turns the raw binder into the AIDL interface, a proxy when the service
            // lives in another process.
            LoginServiceClient.this.service = ILoginServiceAidl.AidlStub.asInterface(service);

            // The cross-process registration and the queued provider calls run on a fresh thread,
            // not on the thread delivering this connection callback.
            Thread runnable = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (LoginServiceClient.this.service != null) {
                        // Registration comes before the queued tasks run, so events caused by
                        // those tasks (such as a queued login hand-off) reach messageCallback. A
                        // registration failure is printed and the queue still runs.
                        try {
                            // 注册一个回调函数到服务端
                            LoginServiceClient.this.service.registerCallback(LoginServiceClient.this.messageCallback);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // Tasks run from a copy taken under the list lock, and only those run
                            // are removed afterwards, so a task appended by another thread stays
                            // queued. A task that throws skips the rest and the removal, so those
                            // tasks stay queued for the next connection.
                            ArrayList<Runnable> tasks = null;
                            if (pendingTasks != null) {
                                synchronized (pendingTasks) {
                                    tasks = new ArrayList<>(pendingTasks);
                                }
                            }
                            if (tasks != null && tasks.size() > 0) {
                                LoginLog.info(TAG, "onServiceConnected pendingRunnable run");
                                int size = tasks.size();
                                for (int index = 0; index < size; index++) {
                                    Runnable runnable = tasks.get(index);
                                    if (runnable != null) {
                                        runnable.run();
                                    }
                                }
                                synchronized (pendingTasks) {
                                    pendingTasks.removeAll(tasks);
                                }
                            }
                        } catch (Exception e) {
                            LoginLog.logException(TAG, e);
                        }
                    }
                }
            });
            runnable.start();
        }

        /**
         * 服务断开调用
         */
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            LoginLog.logFormatted(TAG, "onServiceDisconnected(componentName=%s)", componentName);
            // Clearing the reference makes later callProvider and entry-finish calls queue their
            // work and rebind; the callback is registered again only on the next
            // onServiceConnected.
            LoginServiceClient.this.service = null;
        }
    };

    // LoginService的回调函数
    private ILoginServiceCallback messageCallback = new ILoginServiceCallback.CallbackStub() {

        /**
         * 登录回调
         */
        @Override
        public void onLoginEvent(int what, int result, String msg) {
            LoginLog.logFormatted(TAG, "onLoginMessage(msgId=%d, errCode=%d, errMsg=%s)", what, result, msg);

            // The cache is refreshed before the listener is told, so a listener that calls the
            // getters from its callback sees the new account data.
            updateCache(what, result);

            dispatchCallback(what, result, msg);
        }

        /**
         * 消息处理回调
         */
        @Override
        public void onLoginError(int what, int result, String msg) {
            LoginLog.logFormatted(TAG, "onHandleMessage(msgId=%d, resultCode=%d, resultMsg=%s)", what, result, msg);

            // Error messages go only to onHandleMessage and never touch the caches.
            if (listener != null) {
                listener.onHandleMessage(what, result, msg);
            }
        }
    };

    /**
     * 更新缓存数据
     */
    private void updateCache(int what, int result) {
        // Ids 1x, 2x, 3x and 4x map to the same account types and asMain flags as in
        // dispatchCallback; 70 refreshes the login type. Only result 0 triggers a re-read, and ids
        // ending in 3 are not handled here. For 3x and 4x, both the account and the internal token
        // are re-read: for example, 31 with result 0 reloads qqAccount, then buildLoginInfo, which
        // also reloads loginType.
        switch (what) {
            // QQ登录
            case 10:
            case 11:
            case 12:
                // 更新qq账户信息
                if (result == 0) {
                    synchronized (LoginServiceClient.class) {
                        qqAccount = readQQAccount();
                    }
                }
                break;
            // 微信登录
            case 20:
            case 21:
            case 22:
                // 更新微信账户信息
                if (result == 0) {
                    synchronized (LoginServiceClient.class) {
                        wxAccount = readWXAccount();
                    }
                }
                break;
            // QQ登录时
            case 30:
            case 31:
            case 32:
                // 更新qq账户信息、基础账户信息
                if (result == 0) {
                    synchronized (LoginServiceClient.class) {
                        // qqAccount is set first, so when non-null the getQQAccount call inside
                        // buildLoginInfo reuses it instead of reading the provider again.
                        qqAccount = readQQAccount();
                        innerToken = buildLoginInfo();
                    }
                }
                break;
            // 微信登录时
            case 40:
            case 41:
            case 42:
                // 更新微信账号信息、基础账户信息
                if (result == 0) {
                    synchronized (LoginServiceClient.class) {
                        wxAccount = readWXAccount();
                        innerToken = buildLoginInfo();
                    }
                }
                break;
            // 更新当前登录类型
            case 70:
                if (result == 0) {
                    synchronized (LoginServiceClient.class) {
                        loginType = readLoginType();
                    }
                }
                break;
            default:
                break;
        }
    }

    // region 获取数据

    /**
     * 获取当前登录态 <br>
     */
    public int getLoginType() {
        // Integer.MIN_VALUE marks not read. Because getIntValue also returns it when the provider
        // call fails or returns no bundle, each call asks the provider again until a real value
        // arrives.
        if (loginType == Integer.MIN_VALUE) {
            synchronized (LoginServiceClient.class) {
                if (loginType == Integer.MIN_VALUE) {
                    loginType = readLoginType();
                }
            }
        }
        return loginType;
    }

    private int readLoginType() {
        return getIntValue(LoginProvider.METHOD_GET_LOGIN_TYPE, Integer.MIN_VALUE);
    }

    /**
     * 获取WX账号
     */
    public WXUserAccount getWXAccount() {
        if (wxAccount == null) {
            synchronized (LoginServiceClient.class) {
                if (wxAccount == null) {
                    wxAccount = readWXAccount();
                }
            }
        }
        return wxAccount;
    }

    private WXUserAccount readWXAccount() {
        // The class loader lets the bundle returned across processes unparcel the WXUserAccount
        // type.
        return getParcelableValue(LoginProvider.METHOD_GET_WX_ACCOUNT, WXUserAccount.class.getClassLoader());
    }

    /**
     * 获取QQ账号
     */
    public QQUserAccount getQQAccount() {
        if (qqAccount == null) {
            synchronized (LoginServiceClient.class) {
                if (qqAccount == null) {
                    qqAccount = readQQAccount();
                }
            }
        }
        return qqAccount;
    }

    private QQUserAccount readQQAccount() {
        return getParcelableValue(LoginProvider.METHOD_GET_QQ_ACCOUNT, QQUserAccount.class.getClassLoader());
    }

    /**
     * 获取内部token <br>
     */
    public InnerUserAccount getInnerToken() {
        // Built from the QQ or WeChat account rather than read directly. It stays null, and is
        // rebuilt on the next call, while the login type is neither 1 nor 2 or the account has no
        // inner vuid.
        if (innerToken == null) {
            synchronized (LoginServiceClient.class) {
                if (innerToken == null) {
                    innerToken = buildLoginInfo();
                }
            }
        }
        return innerToken;
    }


    private InnerUserAccount buildLoginInfo() {
        InnerUserAccount loginInfo = null;
        // 更新当前module的登录状态
        loginType = readLoginType();
        // 根据登录状态
        switch (loginType) {
            // Login type 2 is QQ and 1 is WeChat, matching the account-type codes in
            // dispatchCallback. The getters re-enter the class monitor that callers may already
            // hold, which Java monitors allow.
            case 2: // QQ
                QQUserAccount qqAccount = getQQAccount();
                if (qqAccount != null && !TextUtils.isEmpty(qqAccount.getInnerVuid())) {
                    // The key is the QQ uin, falling back to the openId, so an account whose uin
                    // is empty uses its openId as key.
                    String key = qqAccount.getUin();
                    if (TextUtils.isEmpty(key)) {
                        key = qqAccount.getOpenId();
                    }
                    loginInfo = new InnerUserAccount(qqAccount.getInnerVuid(), qqAccount.getInnerVsession(), key, qqAccount.getNickNameText(), qqAccount.getHeadImgUrl(), qqAccount.getInnerCreateTime(), qqAccount.getInnerExpire());
                }
                break;
            case 1: // 微信
                WXUserAccount wxAccount = getWXAccount();
                if (wxAccount != null && !TextUtils.isEmpty(wxAccount.getInnerVuid())) {
                    // WeChat accounts always use the openId as key and the account's own create
                    // time instead of an inner create time.
                    loginInfo = new InnerUserAccount(wxAccount.getInnerVuid(), wxAccount.getInnerVsession(), wxAccount.getOpenId(), wxAccount.getNickNameText(), wxAccount.getHeadImgUrl(), wxAccount.getCreateTime(), wxAccount.getInnerExpire());
                }
                break;
            default:
                break;
        }
        return loginInfo;
    }

    // endregion

    private void dispatchCallback(int msgId, int errCode, String errMsg) {
        LoginLog.logFormatted(TAG, "callbackListeners(msgId=%d, errCode=%d, errMsg=%s)", msgId, errCode, errMsg);

        // 账号类型：1 微信，2 QQ
        if (listener != null) {
            // The tens digit picks account and asMain (1 QQ, 2 WeChat, 3 QQ main, 4 WeChat main),
            // and the units digit picks the event (0 login error, 1 logout error, 2 refresh error,
            // 3 success). For example, 32 becomes onRefreshError(true, 2, errCode, errMsg), while
            // other ids, including 70, are ignored.
            switch (msgId) {
                case 10:
                    listener.onLoginError(false, 2, errCode, errMsg);
                    break;
                case 11:
                    listener.onLogoutError(false, 2, errCode, errMsg);
                    break;
                case 12:
                    listener.onRefreshError(false, 2, errCode, errMsg);
                    break;
                case 13:
                    listener.onLoginSuccess(false, 2);
                    break;
                case 20:
                    listener.onLoginError(false, 1, errCode, errMsg);
                    break;
                case 21:
                    listener.onLogoutError(false, 1, errCode, errMsg);
                    break;
                case 22:
                    listener.onRefreshError(false, 1, errCode, errMsg);
                    break;
                case 23:
                    listener.onLoginSuccess(false, 1);
                    break;
                case 30:
                    listener.onLoginError(true, 2, errCode, errMsg);
                    break;
                case 31:
                    listener.onLogoutError(true, 2, errCode, errMsg);
                    break;
                case 32:
                    listener.onRefreshError(true, 2, errCode, errMsg);
                    break;
                case 33:
                    listener.onLoginSuccess(true, 2);
                    break;
                case 40:
                    listener.onLoginError(true, 1, errCode, errMsg);
                    break;
                case 41:
                    listener.onLogoutError(true, 1, errCode, errMsg);
                    break;
                case 42:
                    listener.onRefreshError(true, 1, errCode, errMsg);
                    break;
                case 43:
                    listener.onLoginSuccess(true, 1);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * 判断QQ是否登录
     */
    public boolean isQQLoggedIn() {
        QQUserAccount QQAccount = getQQAccount();
        // May lazily load the QQ account from the provider; a null account counts as logged out.
        return QQAccount != null && QQAccount.isLoggedIn();
    }

    /**
     * 微信账号是否登录 <br>
     */
    public boolean isWXLoggedIn() {
        WXUserAccount accountParcelable = getWXAccount();
        // WeChat uses isValid where QQ uses isLoggedIn.
        return accountParcelable != null && accountParcelable.isValid();
    }

    /**
     * 是否登录（登录类型, QQ, 微信全部集合判断）<br>
     */
    public boolean isLoggedIn() {
        // With empty caches this triggers up to three cross-process provider reads: login type, QQ
        // account and WeChat account.
        return LoginStateChecker.check(getLoginType(), getQQAccount(), getWXAccount());
    }

    /**
     * 登录状态变化事件监听
     */
    public void setListener(ClientLoginCallback listener) {
        // A null argument is ignored, so the listener cannot be removed; a second non-null
        // listener throws, even if it is the same object.
        if (listener != null) {
            if (this.listener == null) {
                this.listener = listener;
            } else {
                throw new RuntimeException("LoginServiceListener has already been set!");
            }
        }
    }

    /**
     * 通知清除QQ账号登录态
     */
    public void clearQQAccount() {
        // The old value is kept only for the log line. The cache reset and the provider call both
        // happen under the class monitor, the same lock the lazy getters use; when the service is
        // unbound the call is only queued.
        final QQUserAccount tmpToken = qqAccount;
        LoginLog.logFormatted(TAG, "notifyClearQQAccount() qq=%s", tmpToken);
        synchronized (LoginServiceClient.class) {
            qqAccount = null;
            callProviderWithKey(LoginProvider.METHOD_CLEAR_QQ_ACCOUNT);
        }
    }

    /**
     * 通知清除WX账号登录态
     */
    public void clearWXAccount() {
        final WXUserAccount tmpToken = wxAccount;
        LoginLog.logFormatted(TAG, "notifyClearWXAccount() wx=%s", tmpToken);
        synchronized (LoginServiceClient.class) {
            wxAccount = null;
            callProviderWithKey(LoginProvider.METHOD_CLEAR_WX_ACCOUNT);
        }
    }

    /**
     * 通知清除内部token
     */
    public void clearInnerToken() {
        final InnerUserAccount tmpToken = innerToken;
        LoginLog.logFormatted(TAG, "notifyClearInnerToken() inner=%s", tmpToken);
        synchronized (LoginServiceClient.class) {
            innerToken = null;
            callProviderWithKey(LoginProvider.METHOD_CLEAR_INNER_TOKEN);
        }
    }


    /**
     * 刷新登录信息
     */
    public void refreshLogin() {
        LoginLog.logFormatted(TAG, "refreshLogin");
        // Asks the provider to refresh only when isLoggedIn holds; otherwise nothing happens.
        if (isLoggedIn()) {
            callProviderWithKey(LoginProvider.METHOD_REFRESH_LOGIN);
        }
    }

    /**
     * 登录失败过才刷新登录
     */
    public void refreshLoginIfFailed() {
        LoginLog.logFormatted(TAG, "refreshLoginIfFailed");
        if (isLoggedIn()) {
            callProviderWithKey(LoginProvider.METHOD_REFRESH_LOGIN_IF_FAILED);
        }
    }

    // region callback

    /**
     * QQ登录界面完成交互
     * @param userAccount QQ登录的返回数据
     */
    public void onQQEntryFinish(final QQUserAccount userAccount, final boolean asMain, final int from) {
        LoginLog.logFormatted(TAG, "onQQEntryFinish(userAccount=%s,  asMain=%b, ,from=%d)", userAccount == null ? " null " : userAccount.toString(), asMain, from);
        // The hand-off bundle carries the SSO account, the asMain flag and the source; the
        // provider call runs now or after the service connects.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Bundle bundle = new Bundle(4);
                    bundle.putParcelable("qqSSO", userAccount);
                    bundle.putBoolean("asMain", asMain);
                    bundle.putInt("source", from);
                    contentResolver.call(LoginProvider.getAuthorityUri(context), LoginProvider.METHOD_QQ_ENTRY_FINISH, null, bundle);
                } catch (IllegalArgumentException e) {
                    LoginLog.logException(TAG, e);
                    // Only IllegalArgumentException is caught here. It is reported as a login
                    // error with code -4: with asMain true the id is 30, which dispatchCallback
                    // turns into onLoginError(true, 2, -4, message).
                    dispatchCallback(asMain ? 30 : 10, -4, e.toString());
                }
            }
        };
        // Login服务未连接时，将登录任务放在待执行任务队列中
        if (service == null) {
            // When unbound, the queue is emptied before this task is added. Earlier queued work,
            // including calls queued by callProvider, is therefore dropped, and only the latest
            // hand-off runs on connect.
            bindLoginService();
            synchronized (pendingTasks) {
                pendingTasks.clear();
                pendingTasks.add(runnable);
            }
        } else {
            // When connected, the hand-off runs synchronously on the caller's thread.
            runnable.run();
        }
    }

    /**
     * 微信登入
     */
    public void onWXEntryFinish2(final String wxCode, final boolean asMain, final int from) {
        LoginLog.logFormatted(TAG, "onWXEntryFinish(wxCode=%s, asMain=%b,from=%d)", wxCode, asMain, from);
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Bundle bundle = new Bundle(3);
                    bundle.putBoolean("asMain", asMain);
                    bundle.putString("code", wxCode);
                    bundle.putInt("source", from);
                    contentResolver.call(LoginProvider.getAuthorityUri(context), LoginProvider.METHOD_WX_ENTRY_FINISH, null, bundle);
                } catch (IllegalArgumentException e) {
                    LoginLog.logException(TAG, e);
                    // Same mapping as the QQ hand-off: asMain picks 40 or 20, both delivered as
                    // onLoginError for account type 1 with code -4.
                    dispatchCallback(asMain ? 40 : 20, -4, e.toString());
                }

            }
        };

        // Like onQQEntryFinish, this replaces the whole queue with this task while the service is
        // unbound.
        if (service == null) {
            bindLoginService();
            synchronized (pendingTasks) {
                pendingTasks.clear();
                pendingTasks.add(runnable);
            }
        } else {
            runnable.run();
        }

    }

    /**
     * 通知验证错误
     */
    public void notifyAuthError(int source, boolean asMain, int errCode, String errMsg) {
        // These bundle keys are what the provider receives for this method; the call is queued
        // while the service is unbound.
        Bundle extras = new Bundle();
        extras.putInt("account_type", source);
        extras.putBoolean("asMain", asMain);
        extras.putInt("code", errCode);
        extras.putString("value", errMsg);
        callProvider(LoginProvider.METHOD_NOTIFY_AUTH_ERROR, null, extras);
    }

    /**
     * 通知登录状态
     */
    public void notifyLoginStatus(int source, boolean asMain) {
        Bundle extras = new Bundle();
        extras.putInt("account_type", source);
        extras.putBoolean("asMain", asMain);
        callProvider(LoginProvider.METHOD_NOTIFY_LOGIN_STATUS, null, extras);
    }

    private void callProviderWithKey(String key) {
        callProvider(key, null, null);
    }

    /**
     * 调用Provider的方法，服务未连接时放入待执行任务队列
     */
    private void callProvider(final String method, final String arg, final Bundle extras) {
        // While unbound, the call is wrapped in a task and appended, keeping earlier tasks, and
        // then a bind is requested. The task runs on the worker thread after connection. The
        // extras bundle is captured by reference, so later changes by the caller show up in the
        // queued call.
        if (service == null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        contentResolver.call(LoginProvider.getAuthorityUri(context), method, arg, extras);
                    } catch (Exception e) {
                        LoginLog.logException(TAG, e);
                    }
                }
            };
            synchronized (pendingTasks) {
                pendingTasks.add(runnable);
            }
            bindLoginService();
            return;
        }
        try {
            // Connected path: runs synchronously on the caller's thread; failures are logged and
            // not reported to the listener.
            contentResolver.call(LoginProvider.getAuthorityUri(context), method, arg, extras);
        } catch (Exception e) {
            LoginLog.logException(TAG, e);
        }
    }

    // endregion

    // region util

    private <T extends Parcelable> T getParcelableValue(String key, ClassLoader loader) {
        T result = null;
        try {
            // The provider returns its result in a Bundle under the key "value"; a null bundle or
            // any exception yields null.
            Bundle resultBundle = contentResolver.call(LoginProvider.getAuthorityUri(context), key, null, null);
            if (resultBundle != null) {
                if (loader != null) {
                    // Set before getParcelable so the custom Parcelable class can be found when
                    // the bundle unparcels.
                    resultBundle.setClassLoader(loader);
                }
                result = resultBundle.getParcelable("value");
            }
        } catch (Exception e) {
            LoginLog.logException(TAG, e);
        }
        // 确保服务已绑定
        bindLoginService();
        // The bind call above runs after every read, whether it succeeded or not, so plain data
        // access also restores a dropped connection.
        return result;
    }

    private int getIntValue(String key, int defaultValue) {
        int result = defaultValue;
        try {
            Bundle resultBundle = contentResolver.call(LoginProvider.getAuthorityUri(context), key, null, null);
            if (resultBundle != null) {
                // A bundle without a "value" entry also yields defaultValue.
                result = resultBundle.getInt("value", defaultValue);
            }
        } catch (Exception e) {
            LoginLog.logException(TAG, e);
        }
        bindLoginService();
        return result;
    }
    // endregion
}
