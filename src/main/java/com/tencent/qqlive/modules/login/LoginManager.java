/*
 * Singleton front end for QQ and WX login. It starts each platform's fast-login flow and hands the
 * obtained account or code to LoginServiceClient. It then turns the client's later callbacks into
 * calls on the caller's LoginResultCallback and on registered LoginEventListener and
 * LoginStatusListener objects, reposting them to the main thread through mainHandler first. One
 * pending callback per platform is kept in qqCallback and wxCallback. A new login on the same
 * platform replaces it, and it is cleared once an outcome is delivered. Type 2 means QQ and type 1
 * means WX throughout.
 */
package com.tencent.qqlive.modules.login;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.qqlive.modules.login.account.BaseAccount;
import com.tencent.qqlive.modules.login.account.InnerUserAccount;
import com.tencent.qqlive.modules.login.account.QQUserAccount;
import com.tencent.qqlive.modules.login.account.WXUserAccount;
import com.tencent.qqlive.modules.login.qqlogin.QQFastLoginManager;
import com.tencent.qqlive.modules.login.service.ClientLoginCallback;
import com.tencent.qqlive.modules.login.service.LoginServiceClient;
import com.tencent.qqlive.modules.login.wxfastlogin.WXFastLoginManager;

public class LoginManager {

    public interface LoginStatusListener {
        void onStatus(int loginType, int errorCode, String errorMsg);
    }

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile LoginManager instance;
    /**
     * Pending callbacks for the latest QQ and WX login; each is set to null right after it
     * receives success, failure or cancel, and a new login on the same platform overwrites it
     * without notifying the previous one.
     */
    private LoginResultCallback qqCallback;
    private LoginResultCallback wxCallback;
    private Context appContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LoginServiceClient loginService;
    WeakListenerList<LoginEventListener> listeners;
    WeakListenerList<LoginStatusListener> failListeners;

    /**
     * Receives results from LoginServiceClient; each method copies its arguments into finals and
     * posts the work to mainHandler, so listener dispatch runs on the main thread.
     */
    ClientLoginCallback clientListener = new ClientLoginCallback() {
        @Override
        public void onLoginError(boolean mainAccount, int loginType, int resultCode, String message) {
        	LoginLog.info("LoginMgr", "onClientLoginFinish isMainAccount:" + mainAccount + " type:" + loginType + " errCode:" + resultCode);
            final boolean isMainAccount = mainAccount;
            final int type = loginType;
            final int errCode = resultCode;
            final String errMsg = message;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Code 0 counts as success; the pending platform callback is settled first,
                    // then every LoginEventListener gets onLoginFinish with the same code either
                    // way.
                    if (errCode == 0) {
                        dispatchSuccess(type);
                    } else {
                        dispatchFailure(type, errCode, errMsg);
                    }
                    listeners.dispatch(new WeakListenerList.ListenerCallback<LoginEventListener>() {
                        @Override
                        public void invoke(LoginEventListener listener) {
                            listener.onLoginFinish(isMainAccount, type, errCode, errMsg);
                        }
                    });
                }
            });
        }

        @Override
        public void onLoginSuccess(boolean mainAccount, int loginType) {
            final boolean isMainAccount = mainAccount;
            final int type = loginType;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listeners.dispatch(new WeakListenerList.ListenerCallback<LoginEventListener>() {
                        @Override
                        public void invoke(LoginEventListener listener) {
                            listener.onLoginCancel(isMainAccount, type);
                        }
                    });
                }
            });
        }

        @Override
        public void onLogoutError(boolean mainAccount, int loginType, int resultCode, String message) {
            final boolean isMainAccount = mainAccount;
            final int type = loginType;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listeners.dispatch(new WeakListenerList.ListenerCallback<LoginEventListener>() {
                        @Override
                        public void invoke(LoginEventListener listener) {
                            listener.onLogoutFinish(isMainAccount, type);
                        }
                    });
                }
            });
        }

        @Override
        public void onRefreshError(boolean mainAccount, int loginType, int resultCode, String message) {
            final boolean isMainAccount = mainAccount;
            final int type = loginType;
            final int errCode = resultCode;
            final String errMsg = message;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Code -102 is sent to listeners as onAccountOverdue; every other code,
                    // including 0, goes to onRefreshFinish.
                    if (errCode == -102) {
                        listeners.dispatch(new WeakListenerList.ListenerCallback<LoginEventListener>() {
                            @Override
                            public void invoke(LoginEventListener listener) {
                                listener.onAccountOverdue(isMainAccount, type);
                            }
                        });
                    } else {
                        listeners.dispatch(new WeakListenerList.ListenerCallback<LoginEventListener>() {
                            @Override
                            public void invoke(LoginEventListener listener) {
                                listener.onRefreshFinish(isMainAccount, type, errCode);
                            }
                        });
                    }
                }
            });
        }

        @Override
        public void onHandleMessage(final int loginType, final int errCode, final String errMsg) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (failListeners != null) {
                        failListeners.dispatch(new WeakListenerList.ListenerCallback<LoginStatusListener>() {
                            @Override
                            public void invoke(LoginStatusListener listener) {
                                listener.onStatus(loginType, errCode, errMsg);
                            }
                        });
                    }
                }
            });
        }
    };

    /**
     * Keeps the application context rather than the caller's, and registers clientListener with
     * the service client before any login can start.
     */
    private LoginManager(Context context) {
        appContext = context.getApplicationContext();
        if (appContext == null) {
            throw new RuntimeException("appContext is null");
        }
        loginService = LoginServiceClient.getInstance(context);
        loginService.setListener(clientListener);
        listeners = new WeakListenerList<LoginEventListener>();
    }

    /**
     * Only the first call's context is used; later calls return the existing instance whatever
     * context they pass.
     */
    public static LoginManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager(context);
                }
            }
        }
        return instance;
    }

    // type 2: QQ, type 1: WX
    private void dispatchSuccess(int type) {
        // The account is read from the service at the moment of success, and the pending callback
        // is cleared even when it was null; types other than 1 and 2 are ignored.
        if (type == 2) {
            if (qqCallback != null) {
                qqCallback.onLoginSuccess(type, getQqAccount());
            }
            qqCallback = null;
        } else if (type == 1) {
            if (wxCallback != null) {
                wxCallback.onLoginSuccess(type, getWxAccount());
            }
            wxCallback = null;
        }
    }

    private void dispatchFailure(int type, int errCode, String errMsg) {
        if (type == 2) {
            if (qqCallback != null) {
                qqCallback.onLoginFailure(errCode, errMsg);
            }
            qqCallback = null;
        } else if (type == 1) {
            if (wxCallback != null) {
                wxCallback.onLoginFailure(errCode, errMsg);
            }
            wxCallback = null;
        }
    }

    /**
     * On fast-login success the account goes to loginService.onQQEntryFinish, and the caller hears
     * the result later through clientListener.onLoginError and dispatchSuccess; failure and cancel
     * reach the caller directly and are also forwarded to the service.
     */
    public void loginWithQQ(Context context, final boolean asMain, final int from, final LoginResultCallback callback) {
    	LoginLog.logFormatted("LoginMgr", "doQQLogin(asMain=%b,from=%d)", asMain, from);
        this.qqCallback = callback;
        QQFastLoginManager.getInstance().doLogin(context, new LoginResultCallback() {
            @Override
            public void onLoginStart() {
                // Reads the field instead of the callback parameter, so if another QQ login has
                // started since, the newer caller gets the event.
                if (qqCallback != null) {
                    qqCallback.onLoginStart();
                }
            }
            @Override
            public void onLoginSuccess(int type, BaseAccount sso) {
            	LoginLog.logFormatted("LoginMgr", "qq handleLoginResult(sso=%s) asMain=%b", sso.toString(), asMain);
                // Throws ClassCastException unless the fast-login manager passes a QQUserAccount;
                // the caller's callback is not settled here but waits for the service result.
                loginService.onQQEntryFinish((QQUserAccount)sso, asMain, from);
            }

            @Override
            public void onLoginFailure(int errCode, String errMsg) {
            	LoginLog.info("LoginMgr", "qq onFail errCode:" + errCode + "  errMsg:" + errMsg);
                if (qqCallback != null) {
                    qqCallback.onLoginFailure(errCode, errMsg);
                }
                qqCallback = null;
                loginService.notifyAuthError(2, asMain, errCode, errMsg);
            }

            @Override
            public void onLoginCancel() {
            	LoginLog.info("LoginMgr", "qq onCancel");
                if (qqCallback != null) {
                    qqCallback.onLoginCancel();
                }
                qqCallback = null;
                loginService.notifyLoginStatus(2, asMain);
            }
        });
        return;
    }

    /**
     * Same flow as loginWithQQ, except that only the WX authorization code taken from the
     * WXUserAccount is sent to the service through onWXEntryFinish2.
     */
    public void loginWithWX(Context context, final boolean asMain, final int from, final LoginResultCallback callback) {
    	LoginLog.logFormatted("LoginMgr", "doWXLogin(asMain=%b,from=%d)", asMain, from);
        wxCallback = callback;
        WXFastLoginManager.getInstance().login(context, new LoginResultCallback() {
            @Override
            public void onLoginStart() {
                if (wxCallback != null) {
                    wxCallback.onLoginStart();
                }
            }
            @Override
            public void onLoginSuccess(int type, BaseAccount sso) {
            	LoginLog.logFormatted("LoginMgr", "wx handleLoginResult(sso=%s) asMain=%b", sso.toString(), asMain);
                loginService.onWXEntryFinish2(((WXUserAccount)sso).getWxCode(), asMain, from);
            }

            @Override
            public void onLoginFailure(int errCode, String errMsg) {
            	LoginLog.info("LoginMgr", "wx onFail errCode:" + errCode + "  errMsg:" + errMsg);
                if (wxCallback != null) {
                    wxCallback.onLoginFailure(errCode, errMsg);
                }
                wxCallback = null;
                loginService.notifyAuthError(1, asMain, errCode, errMsg);
            }

            @Override
            public void onLoginCancel() {
            	LoginLog.info("LoginMgr", "wx onCancel");
                if (wxCallback != null) {
                    wxCallback.onLoginCancel();
                }
                wxCallback = null;
                loginService.notifyLoginStatus(1, asMain);
            }
        });
    }

    public void logoutQQ() {
    	LoginLog.info("LoginMgr", "doQQLogout");
        loginService.clearQQAccount();
    }

    public void logoutWX() {
    	LoginLog.info("LoginMgr", "doWXLogout");
        loginService.clearWXAccount();
    }

    public void logoutAll() {
    	LoginLog.info("LoginMgr", "doWXLogout");
        loginService.clearInnerToken();
    }

    public void refreshLogin() {
    	LoginLog.info("LoginMgr", "refreshLogin");
        loginService.refreshLogin();
    }

    public void refreshLoginIfFailed() {
    	LoginLog.info("LoginMgr", "refreshLoginIfFailed");
        loginService.refreshLoginIfFailed();
    }

    public InnerUserAccount getAccountInfo() {
        return loginService.getInnerToken();
    }

    public boolean isLoggedIn() {
        return loginService.isLoggedIn();
    }

    public boolean isQqLoggedIn() {
        return loginService.isQQLoggedIn();
    }

    public boolean isWxLoggedIn() {
        return loginService.isWXLoggedIn();
    }

    /**
     * Returns 0 when not logged in without asking the service for its stored type.
     */
    public int getLoginType() {
        if (isLoggedIn()) {
             return loginService.getLoginType();
        }
        return 0;
    }

    public String getUserId() {
        InnerUserAccount account = getAccountInfo();
        // Empty string, not null, when getAccountInfo returns null.
        return account != null ? account.getId() : "";
    }

    public QQUserAccount getQqAccount() {
        return loginService.getQQAccount();
    }

    public WXUserAccount getWxAccount() {
        return loginService.getWXAccount();
    }

    /**
     * Passes the application context, not a caller's, to the WX manager along with the incoming
     * intent and handler.
     */
    public void handleWxIntent(Intent intent, IWXAPIEventHandler handler) {
        WXFastLoginManager.getInstance().handleIntent2(appContext, intent, handler);
    }

    /**
     * Listeners are held weakly, so a caller must keep its own reference for events to keep
     * arriving; adding the same object again has no effect.
     */
    public void addListener(LoginEventListener listener) {
        listeners.add(listener);
    }

}
