/*
 * Configures the shared login module at startup. It sets the app info and debug flag, backs
 * account storage with the "account_xml" preferences, and installs a LoginAction. That action
 * sends each login, simple login, logout and cancel request by controllerType to a lazily created
 * WxLoginModel (1) or QqLoginModel (2). Those models build token lists, send the request and
 * report back through the LoginCompletionCallback passed in here, while the result listener
 * installed at the end only logs events.
 */
package com.tencent.moka.component.login;

import android.content.Context;

import com.tencent.moka.config2.FeatureFlags;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.MokaLog;
import com.tencent.qqlive.modules.login.LoginAction;
import com.tencent.qqlive.modules.login.LoginAction.LoginCompletionCallback;
import com.tencent.qqlive.modules.login.LoginConfig;
import com.tencent.qqlive.modules.login.account.BaseAccount;
import com.tencent.qqlive.modules.login.account.QQUserAccount;
import com.tencent.qqlive.modules.login.account.WXUserAccount;
import com.tencent.qqlive.modules.login.service.LoginResultListener;

public class LoginModuleConfig {

    /**
     * One model per platform is created on first use by the getters below and then shared by every
     * request for that platform, so each model's stored callbacks are replaced by later calls of
     * the same kind.
     */
    private static QqLoginModel qqLoginModel;
    private static WxLoginModel wxLoginModel;

    /**
     * 初始化登录module的消息接口；这个方法调用后，只是设置了Module的配置项；
     * 此时Module内部并没有启动登录；
     */
    public static void initLoginModule(Context context) {

        LoginConfig.setLoginInfo(1600001146L, 1L, "1.2.0.180");//设置应用信息
        LoginConfig.setAccessToken("YOUR_WX_APP_ID");//设置微信appId
        LoginConfig.setDebug(FeatureFlags.isDebug());//设置模块的开关；
        // Every read and write reopens the "account_xml" preferences; writes use commit(), which
        // writes synchronously and returns whether it succeeded, and that boolean goes back to the
        // module.
        LoginConfig.setAccountCallback(new LoginConfig.ConfigStore() {
            @Override
            public String getString(String key, String defaultValue) {
                return AppUtils.getPrefs("account_xml").getString(key, defaultValue);
            }

            @Override
            public int getInt(String key, int defaultValue) {
                return AppUtils.getPrefs("account_xml").getInt(key, defaultValue);
            }

            @Override
            public boolean putString(String key, String value) {
                return AppUtils.getPrefs("account_xml").edit().putString(key, value).commit();
            }

            @Override
            public boolean putInt(String key, int value) {
                return AppUtils.getPrefs("account_xml").edit().putInt(key, value).commit();
            }
        });//设置账户信息的本地存储

        //设置登录模块的业务接口；controllerType 1 为微信，2 为QQ
        LoginConfig.setLoginAction(new LoginAction() {
            @Override
            public int requestLoginWithCode(int controllerType, BaseAccount userAccount, int reserve, LoginCompletionCallback callback) {
                if (controllerType == 1) {
                    return getWxLoginModel().login((WXUserAccount) userAccount, reserve, callback);
                }

                if (controllerType == 2) {
                    return getQqLoginModel().login((QQUserAccount) userAccount, reserve, callback);
                }

                return 0;
            }

            @Override
            public int requestLogout(int majorLoginType, int controllerType, BaseAccount userAccount, LoginCompletionCallback callback) {
                // This entry goes to the models' logout. majorLoginType is passed through as that
                // request's reserve value.
                if (controllerType == 1) {
                    return getWxLoginModel().logout(majorLoginType, (WXUserAccount) userAccount, callback);
                }
                if (controllerType == 2) {
                    return getQqLoginModel().logout(majorLoginType, (QQUserAccount) userAccount, callback);
                }
                return 0;
            }

            @Override
            public int requestLoginSimple(int controllerType, BaseAccount userAccount, LoginCompletionCallback callback) {
                if (controllerType == 1) {
                    return getWxLoginModel().refresh((WXUserAccount) userAccount, callback);
                }
                if (controllerType == 2) {
                    return getQqLoginModel().refresh((QQUserAccount) userAccount, callback);
                }
                return 0;
            }

            @Override
            public void cancelRequest(int controllerType, int requestId) {
                // Cancels the chosen model's pending request whose id is requestId. It
                // builds the model first if no request has yet done so.
                if (controllerType == 1) {
                    getWxLoginModel().cancelRequest(requestId);
                }
                if (controllerType == 2) {
                    getQqLoginModel().cancelRequest(requestId);
                }
            }
        });

        //设置登录过程事件的监听；
        LoginConfig.setQqLoginService(new LoginResultListener() {
            @Override
            public void onLoginFinish(boolean logState, int state, int forwardType, String nickName) {
                MokaLog.info("LoginModuleConfig", "onLoginFinish");
            }

            @Override
            public void onLogoutFinish(boolean isViewAccount, int errCode) {
                MokaLog.info("LoginModuleConfig", "onLogoutFinish");
            }

            @Override
            public void onLoginCancel() {

            }

            @Override
            public void onRefreshFinish(boolean isViewAccount, int errCode, int loginType) {
                MokaLog.info("LoginModuleConfig", "onRefreshFinish");
            }
        });
    }

    /**
     * Building the model also builds its LoginModel client and listener, so whichever request
     * comes first, cancelRequest included, pays that cost.
     */
    private static QqLoginModel getQqLoginModel() {
        if (qqLoginModel == null) {
            qqLoginModel = new QqLoginModel();
        }
        return qqLoginModel;
    }

    private static WxLoginModel getWxLoginModel() {
        if (wxLoginModel == null) {
            wxLoginModel = new WxLoginModel();
        }
        return wxLoginModel;
    }
}
