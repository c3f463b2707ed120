// Stand-in for wtlogin (oicq.wlogin_sdk.request.WtloginHelper), QQ's sign-in library, which is not to be had here.
// quickLogin opens the QQ app (com.tencent.open.QQAppStandInActivity) for result 1201; its answer (uin and QQ's
// session keys) is read by onQuickLoginActivityResultData, kept as this device's login data for the uin, and handed to
// the listener. GetStWithoutPasswd renews the keys of a uin that is still logged in here, and answers errType 1
// (login data gone) for one that isn't, e.g. after ClearUserLoginData. Callbacks come on the main thread.
package oicq.wlogin_sdk.request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.open.QQAppStandInActivity;

import java.security.SecureRandom;

import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;
import oicq.wlogin_sdk.tools.ErrMsg;

public class WtloginHelper {
    public static class QuickLoginParam {
        public long appid;
        public long subAppid;
        public int sigMap;
        public WUserSigInfo userSigInfo = new WUserSigInfo();
    }

    static final int SIG_NICK = 0x80;
    static final int SIG_LSKEY = 0x200;
    static final int SIG_SKEY = 0x1000;
    static final int SIG_ACCESS_KEY = 0x100000;

    private static final SecureRandom RANDOM = new SecureRandom();
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WtloginListener listener;

    public WtloginHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public void SetImgType(int type) {
    }

    public void SetListener(WtloginListener listener) {
        this.listener = listener;
    }

    public int quickLogin(Activity activity, long appid, long subAppid, String appVersion, QuickLoginParam param) {
        Intent intent = new Intent(activity, QQAppStandInActivity.class);
        intent.setAction(QQAppStandInActivity.ACTION_QUICK_LOGIN);
        intent.putExtra(QQAppStandInActivity.EXTRA_APP_ID, String.valueOf(appid));
        activity.startActivityForResult(intent, 1201);
        return -1001;
    }

    /** Reads the QQ app's answer; -1001 means the result follows through the listener's onQuickLogin. */
    public int onQuickLoginActivityResultData(final QuickLoginParam param, Intent data) {
        final String uin = data != null ? data.getStringExtra("uin") : null;
        if (TextUtils.isEmpty(uin) || TextUtils.isEmpty(data.getStringExtra("skey"))) {
            return -1;
        }
        putTicket(param.userSigInfo, SIG_SKEY, data.getStringExtra("skey"));
        putTicket(param.userSigInfo, SIG_LSKEY, data.getStringExtra("lskey"));
        putTicket(param.userSigInfo, SIG_ACCESS_KEY, data.getStringExtra("access_key"));
        putTicket(param.userSigInfo, SIG_NICK, data.getStringExtra("nick"));
        store().edit().putString(uin + ".nick", data.getStringExtra("nick"))
                .putString(uin + ".img", "").apply();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onQuickLogin(uin, param, 0, null);
                }
            }
        });
        return -1001;
    }

    public int GetStWithoutPasswd(final String uin, final long appid, final long dstAppid, long subAppid,
                                  final int sigMap, final WUserSigInfo userSigInfo) {
        final boolean loggedIn = store().contains(uin + ".nick");
        if (loggedIn) {
            putTicket(userSigInfo, SIG_SKEY, newKey(10));
            putTicket(userSigInfo, SIG_LSKEY, newKey(16));
            putTicket(userSigInfo, SIG_ACCESS_KEY, newKey(16));
            putTicket(userSigInfo, SIG_NICK, store().getString(uin + ".nick", ""));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    int code = loggedIn ? 0 : 1;
                    listener.OnGetStWithoutPasswd(uin, appid, dstAppid, code, sigMap, userSigInfo, code,
                            loggedIn ? null : new ErrMsg("login data of " + uin + " is gone"));
                }
            }
        });
        return -1001;
    }

    public void ClearUserLoginData(String uin, long appid) {
        store().edit().remove(uin + ".nick").remove(uin + ".img").apply();
    }

    public boolean GetBasicUserInfo(String uin, WloginSimpleInfo info) {
        if (!store().contains(uin + ".nick")) {
            return false;
        }
        info._uin = Long.parseLong(uin);
        info._nick = store().getString(uin + ".nick", "").getBytes();
        info._img_url = store().getString(uin + ".img", "").getBytes();
        return true;
    }

    public static Ticket GetUserSigInfoTicket(WUserSigInfo userSigInfo, int type) {
        return userSigInfo != null ? userSigInfo.tickets.get(type) : null;
    }

    private SharedPreferences store() {
        return context.getSharedPreferences("standin_wtlogin", Context.MODE_PRIVATE);
    }

    private static void putTicket(WUserSigInfo userSigInfo, int type, String value) {
        if (value != null) {
            userSigInfo.tickets.put(type, new Ticket(value.getBytes()));
        }
    }

    private static String newKey(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
