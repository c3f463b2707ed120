/*
 * Runs one QQ login at a time. doLogin stores the caller's result callback, checks that the
 * backend is configured and installed, and then launches QQFastEntryActivity, which calls back
 * into doSsoLogin and handleActivityResult. The backend is created once, chosen by a static flag,
 * and reports through the shared callback field. Each outcome is posted to the main thread, where
 * the stored result callback is called and then cleared. A new doLogin replaces any callback still
 * waiting.
 */
package com.tencent.qqlive.modules.login.qqlogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.qqlive.modules.login.LoginConfig;
import com.tencent.qqlive.modules.login.LoginLog;
import com.tencent.qqlive.modules.login.LoginResultCallback;
import com.tencent.qqlive.modules.login.account.QQUserAccount;

/**
 * QQ快速登录管理
 */

public class QQFastLoginManager {
    /**
     * Evaluated once when the class loads: true selects the WtloginHelper backend and false the QQ
     * SDK one.
     */
    private static final boolean debug = LoginConfig.isLoggedIn();
    /**
     * Posting through this keeps the result callback on the main thread, whichever thread the
     * backend reports from.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * volatile lets the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static QQFastLoginManager instance;
    /**
     * Each notify method calls this and then sets it to null, so a second outcome for the same
     * login finds null and is dropped.
     */
    private LoginResultCallback listener;
    private LoginHandle loginHandle;

    private LoginHandle.Callback callback = new LoginHandle.Callback() {
        @Override
        public void onSuccess(QQUserAccount account) {
            handleLoginSuccess(account);
        }

        @Override
        public void onFail(int errCode, String message) {
            handleLoginFail(errCode, message);
        }

        @Override
        public void onCancel() {
            handleLoginCancel();
        }
    };

    private QQFastLoginManager() {
    }

    public static QQFastLoginManager getInstance() {
        if (instance == null) {
            synchronized (QQFastLoginManager.class) {
                if (instance == null) {
                    instance = new QQFastLoginManager();
                }
            }
        }
        return instance;


    }

    /**
     * Only the first caller's context is used; the backends keep its application context, and
     * later contexts are ignored.
     */
    private LoginHandle getLoginHandle(Context context) {
        if (loginHandle == null) {
            if (debug) {
                this.loginHandle = new WtLoginHandle(context);
            } else {
                this.loginHandle = new QQSdkLoginHandle(context);
            }
            loginHandle.setListener(callback);
        }
        return loginHandle;
    }

    public void doLogin(Context context, LoginResultCallback listener) {
        LoginLog.debug("QQFastLoginManager", "doLogin");
        this.listener = listener;
        // Configuration is checked before installation, giving -1 or -3. Both failures still reach
        // the callback through the main thread, but onLoginStart is not called for them.
        if (!getLoginHandle(context).isConfigured()) {
            handleLoginFail(-1, "app id  not set");
        } else if (!getLoginHandle(context).isInstalled()) {
            handleLoginFail(-3, "qq not install");
        } else {
            if (listener != null) {
                listener.onLoginStart();
            }
            Intent intent = new Intent(context, QQFastEntryActivity.class);
            // From an activity, the entry screen inherits its orientation. From any other context,
            // starting an activity needs FLAG_ACTIVITY_NEW_TASK.
            if (context instanceof Activity) {
                intent.putExtra("RequestedOrientation", ((Activity) context).getRequestedOrientation());
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Goes straight to the backend and leaves the stored login callback alone.
     */
    public void refreshLogin(Context context, QQUserAccount account, ResultCallback listener) {
        getLoginHandle(context).refresh(account, listener);
    }

    /**
     * Called from QQFastEntryActivity.onCreate; the boolean from startSsoLogin is not checked.
     */
    void doSsoLogin(Activity activity) {
        LoginLog.debug("QQFastLoginManager", "doSooLogin");
        getLoginHandle(activity).startSsoLogin(activity);
    }

    void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LoginLog.debug("QQFastLoginManager", "handleActivityResult");
        getLoginHandle(activity).handleActivityResult(requestCode, resultCode, data);
    }

    private void handleLoginCancel() {
        LoginLog.info("QQFastLoginManager", "handelLoginCancel");
        notifyLoginCancel();
    }

    private void handleLoginFail(int errCode, String message) {
        LoginLog.info("QQFastLoginManager", "handelLoginFail ret:" + errCode + " errMsg:" + message);
        notifyLoginFail(errCode, message);

    }

    private void handleLoginSuccess(final QQUserAccount userAccount) {
        LoginLog.info("QQFastLoginManager", "handelLoginSuc userAccount:" + userAccount);
        notifyLoginSuccess(userAccount);
    }

    private void notifyLoginSuccess(final QQUserAccount userAccount) {
        LoginLog.info("QQFastLoginManager", "onLoginSuc");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // Every success from this manager passes the fixed value 2 as the first
                    // argument.
                    listener.onLoginSuccess(2, userAccount);
                }
                listener = null;
            }
        });
    }

    private void notifyLoginFail(final int errCode, final String message) {
        LoginLog.info("QQFastLoginManager", "onLoginFail,errCode:" + errCode + " errMsg:" + message);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLoginFailure(errCode, message);
                }
                listener = null;
            }
        });
    }

    private void notifyLoginCancel() {
        LoginLog.info("QQFastLoginManager", "onLoginCancel");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLoginCancel();
                }
                listener = null;
            }
        });
    }


}
