/*
 * Gives other processes access to login operations through ContentProvider.call. The method string
 * is a numeric command id, while arg and extras carry the parameters. Each command goes to the
 * LoginServiceImpl singleton obtained from the provider's context. Results come back as a Bundle
 * with the value under the key "value", or as null when the command produces nothing. The
 * row-based provider methods do nothing and return null or 0. On creation the provider notifies
 * observers of its authority URI, so clients watching that URI learn that it has started.
 */
package com.tencent.qqlive.modules.login.service;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import com.tencent.qqlive.modules.login.LoginLog;
import com.tencent.qqlive.modules.login.account.QQUserAccount;

public class LoginProvider extends ContentProvider {
    /**
     * These are the command ids in string form; call parses the method string and switches on the
     * same numbers.
     */
    static final String METHOD_REFRESH_LOGIN = String.valueOf(1);
    static final String METHOD_REFRESH_LOGIN_IF_FAILED = String.valueOf(2);
    static final String COMMAND_ID_3  = String.valueOf(3);
    static final String METHOD_CLEAR_INNER_TOKEN = String.valueOf(7);
    static final String METHOD_CLEAR_QQ_ACCOUNT = String.valueOf(8);
    static final String METHOD_CLEAR_WX_ACCOUNT = String.valueOf(9);
    static final String METHOD_GET_QQ_ACCOUNT = String.valueOf(11);
    static final String METHOD_GET_WX_ACCOUNT = String.valueOf(12);
    static final String METHOD_GET_LOGIN_TYPE = String.valueOf(17);
    static final String COMMAND_ID_18 = String.valueOf(18);
    static final String METHOD_QQ_ENTRY_FINISH = String.valueOf(23);
    static final String METHOD_WX_ENTRY_FINISH = String.valueOf(25);
    static final String METHOD_NOTIFY_AUTH_ERROR = String.valueOf(26);
    static final String METHOD_NOTIFY_LOGIN_STATUS = String.valueOf(27);
    static final String COMMAND_ID_32 = String.valueOf(32);
    static final String COMMAND_ID_33 = String.valueOf(33);

    /**
     * Cached once per process and built from the package name of the first context passed in.
     */
    private static Uri authorityUri;

    @Override
    public void shutdown() {
        super.shutdown();
        LoginLog.info("LoginProvider", "shutdown()");
    }

    public static Uri getAuthorityUri(Context context) {
        if (authorityUri == null) {
            authorityUri = Uri.parse("content://" + context.getPackageName() + ".login.provider/");
        }
        return authorityUri;
    }

    @Override
    public boolean onCreate() {
        LoginLog.info("LoginProvider", "onCreate()");
        // Tells any ContentObserver registered on the authority URI that the provider is up.
        // Passing null means no observer is excluded from the notification.
        getContext().getApplicationContext().getContentResolver().notifyChange(getAuthorityUri(getContext()), null);
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Returns -1 for null or non-numeric input, because parseInt throws for both and the exception
     * is swallowed here. For example "27" gives 27 and "abc" gives -1, which matches no case in
     * call.
     */
    private int parseCommandId(String command) {
        int commandId = -1;
        try
        {
            commandId = Integer.parseInt(command);
        }
        catch (Throwable e)
        {
            // Ignore.
        }
        return commandId;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * A Bundle with capacity 1 is created only when there is a value to store. A null value leaves
     * result unchanged, so a missing account makes call return null.
     */
    private Bundle wrapParcelable(Bundle result, Parcelable value)
    {
        if(value != null)
        {
            if(result == null)
            {
                result = new Bundle(1);
            }
            result.putParcelable("value", value);
        }
        return result;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = null;

        // An id that matches no case, including -1, leaves result null.
        switch(parseCommandId(method)) {
            case 1: {
                // 刷新登陆态 3
                LoginServiceImpl.getInstance(getContext()).refreshLogin3();
            }
            break;
            case 2: {
                // 校验登录态是否失效 3
                LoginServiceImpl.getInstance(getContext()).refreshLoginIfFailed3();
            }
            break;
            case 3: {
                // 检查刷新登录态
                LoginServiceImpl.getInstance(getContext()).checkRefreshLogin2();
            }
            break;
            case 7: {
                // 清除内部令牌 共 7
                LoginServiceImpl.getInstance(getContext()).clearInnerToken();
            }
            break;
            case 8: {
                // 清除QQ 共 8
                LoginServiceImpl.getInstance(getContext()).clearQQAccount();
            }
            break;
            case 9: {
                // 清除微信 共 9
                LoginServiceImpl.getInstance(getContext()).clearWXAccount();
            }
            break;
            case 11: {
                // 获取QQ账号 共 11
                QQUserAccount account = LoginServiceImpl.getInstance(getContext()).getQQAccount();
                // A null account gives a null result rather than an empty Bundle.
                result = wrapParcelable(result, account);
            }
            break;
            case 12: {
                // 获取WECHAT账号 共 12
                result = wrapParcelable(result, LoginServiceImpl.getInstance(getContext()).getWXAccount());
            }
            break;
            case 17: {
                // 获取 登录种类
                result = new Bundle(1);
                result.putInt("value", LoginServiceImpl.getInstance(getContext()).getMajorLoginType());
            }
            break;
            case 18: {
                // 获取登陆态信息
                result = new Bundle(1);
                result.putInt("value", LoginServiceImpl.getInstance(getContext()).getLoginState2());
            }
            break;
            case 23: {
                // 发起QQ登录请求
                extras.setClassLoader(QQUserAccount.class.getClassLoader());
                QQUserAccount qqUserAccount = extras.getParcelable("qqSSO");
                // Missing keys read as the Bundle defaults, false and 0.
                boolean asMain = extras.getBoolean("asMain");
                int source = extras.getInt("source");
                LoginServiceImpl.getInstance(getContext()).doQQLoginRequest2(qqUserAccount, asMain, source);
            }
            break;
            case 25: {
                // 发起微信登录请求
                String code = extras.getString("code");
                boolean asMain = extras.getBoolean("asMain");
                int source = extras.getInt("source");
                LoginServiceImpl.getInstance(getContext()).doWXLoginRequest2(code, asMain, source);
            }
            break;
            case 26: {
                // 发送账号回调
                int nType = extras.getInt("account_type");
                boolean asMain = extras.getBoolean("asMain");
                int event = extras.getInt("code");
                String errorMsg = extras.getString("value");
                LoginServiceImpl.getInstance(getContext()).sendLoginResult(nType, asMain, event, errorMsg);
            }
            break;
            case 27: {
                // 发送当前状态的回调
                int nType = extras.getInt("account_type");
                boolean asMain = extras.getBoolean("asMain");
                LoginServiceImpl.getInstance(getContext()).sendLoginResultNotice(nType, asMain);
            }
            break;
            case 32: {
                // commandid : 32 -业务方命令
                result = LoginServiceImpl.getInstance(getContext()).callService(arg, extras);
            }
            break;
            case 33: {
                // Here arg must be a decimal message id. A parse failure is not caught in this
                // case, so NumberFormatException propagates out of call.
                int msgid = Integer.parseInt(arg);
                LoginServiceImpl.getInstance(getContext()).sendMsgToService(msgid, extras);
            }
        }
        return result;
    }
}
