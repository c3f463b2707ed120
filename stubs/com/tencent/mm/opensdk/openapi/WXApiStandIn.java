// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk) and for the WeChat app behind it, which can't be had here.
// WeChat counts as installed when the package manager knows "com.tencent.mm". A request is answered as WeChat does
// once the user agrees: the app's <package>.wxapi.WXEntryActivity is started with the answer (a sign-in gets the
// state the app sent and a fresh one-time code; the account itself comes from the app's server for that code).
package com.tencent.mm.opensdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;

import java.security.SecureRandom;

final class WXApiStandIn implements IWXAPI {
    static final String WECHAT_PACKAGE = "com.tencent.mm";
    /** The API level this WeChat stand-in supports (above every level the app asks for). */
    static final int SUPPORTED_API = 0x27000D00;

    private final Context context;
    private String appId;
    private final SecureRandom random = new SecureRandom();

    WXApiStandIn(Context context, String appId) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        this.appId = appId;
        return isWXAppInstalled();
    }

    @Override
    public boolean isWXAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Unlike the real SDK, which reports the installed WeChat's own API level, this gives one
     * fixed level whenever the package is found.
     */
    @Override
    public int getWXAppSupportAPI() {
        return isWXAppInstalled() ? SUPPORTED_API : 0;
    }

    /**
     * Unlike real WeChat, which answers later after the user acts, this answers at once with
     * ERR_OK, so a cancel or denial never comes back; request types other than these two give
     * false.
     */
    @Override
    public boolean sendReq(BaseReq req) {
        if (req == null || appId == null || !isWXAppInstalled()) {
            return false;
        }
        BaseResp resp;
        if (req instanceof SendAuth.Req) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.state = ((SendAuth.Req) req).state;
            // The sign-in code is random hex that WeChat's servers never issued.
            auth.code = newCode();
            resp = auth;
        } else if (req instanceof SendMessageToWX.Req) {
            SendMessageToWX.Req send = (SendMessageToWX.Req) req;
            if (send.message == null || send.message.mediaObject == null) {
                return false;
            }
            if (send.message.mediaObject instanceof WXFileObject
                    && !((WXFileObject) send.message.mediaObject).checkArgs()) {
                return false;
            }
            resp = new SendMessageToWX.Resp();
        } else {
            return false;
        }
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.transaction = req.transaction;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity"));
        intent.putExtras(extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras == null || handler == null || !extras.containsKey("wx_command_type")) {
            return false;
        }
        int type = extras.getInt("wx_command_type");
        if (extras.getBoolean("wx_is_req")) {
            if (type != ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX) {
                return false;
            }
            ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
            req.fromBundle(extras);
            handler.onReq(req);
            return true;
        }
        BaseResp resp;
        if (type == ConstantsAPI.COMMAND_SENDAUTH) {
            resp = new SendAuth.Resp();
        } else if (type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            resp = new SendMessageToWX.Resp();
        } else {
            return false;
        }
        resp.fromBundle(extras);
        handler.onResp(resp);
        return true;
    }

    private String newCode() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
