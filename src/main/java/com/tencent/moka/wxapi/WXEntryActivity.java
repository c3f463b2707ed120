/*
 * Receives callbacks from the WeChat open SDK. On create and on each new intent, it passes the
 * intent to LoginManager with itself as the IWXAPIEventHandler. onReq opens an in-app link carried
 * by a message shown from WeChat. onResp turns share results into WeixinShareManager callbacks.
 * Every request and response branch ends with finish(), so the screen does not stay open.
 */
package com.tencent.moka.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.moka.action.ActionManager;
import com.tencent.moka.share.WeixinShareManager;
import com.tencent.moka.utils.MokaLog;
import com.tencent.qqlive.modules.login.LoginManager;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        // Locks the screen to portrait while it is briefly shown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        LoginManager.getInstance(this).handleWxIntent(this.getIntent(), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            super.onNewIntent(intent);
            // Replaces the stored intent first, so that getIntent() on the next line returns the
            // new one.
            this.setIntent(intent);
            LoginManager.getInstance(this).handleWxIntent(this.getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        MokaLog.logFormat("WXEntryActivity", "onReq(req.type=", req.getType(),
                ", req.transaction=", req.transaction, ")");

        // Only show-message requests carry a link to open; every other request type just closes
        // the screen.
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                openExtInfoUrl((ShowMessageFromWX.Req) req);
                finish();
                break;
            default:
                finish();
                break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        MokaLog.logFormat("WXEntryActivity", "onResp(resp.type=", resp.getType(),
                ", resp.transaction=", resp.transaction, ", resp.errCode=", resp.errCode,
                ", resp.errStr=", resp.errStr, ")");
        String transaction = resp.transaction;

        // The transaction tag "share_app_info" marks a share response; a null transaction counts
        // as any other response.
        boolean isShareGameResponse = (transaction != null && transaction.equals("share_app_info"));
        // Login responses only close the screen, and no share callback fires for them.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            finish();
        }
        else if (isShareGameResponse) {
            // For this share kind only success and send failure are reported; a user cancel or any
            // other code reaches no callback.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    WeixinShareManager.getInstance().onWeixinShareSuccess();
                    break;
                case BaseResp.ErrCode.ERR_SENT_FAILED:
                    WeixinShareManager.getInstance().onWeixinShareFailed(resp.errCode);
                    break;
            }
            finish();
        }
        else {
            // Success, cancel and send failure each map to one callback; other error codes are
            // dropped silently.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    WeixinShareManager.getInstance().onWeixinShareSuccess();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    WeixinShareManager.getInstance().onWeixinShareCanceled();
                    break;
                case BaseResp.ErrCode.ERR_SENT_FAILED:
                    WeixinShareManager.getInstance().onWeixinShareFailed(resp.errCode);
                    break;
            }
            finish();
        }
    }

    private void openExtInfoUrl(ShowMessageFromWX.Req req) {
        try {
            // A mediaObject of another type throws here; that and a null message are caught below,
            // so nothing opens.
            WXAppExtendObject ext = (WXAppExtendObject) req.message.mediaObject;
            if (ext != null) {
                String extInfo = ext.extInfo;
                if (!TextUtils.isEmpty(extInfo)) {
                    // ActionManager adds the sender parameter before the text is parsed as a URI.
                    extInfo = ActionManager.appendSenderParam(extInfo);
                    final Uri url = Uri.parse(extInfo);
                    Intent i = new Intent(Intent.ACTION_VIEW, url);
                    // Limiting the intent to this app's package keeps other apps from handling the
                    // link.
                    i.setPackage(getPackageName());
                    startActivity(i);
                }
            }
        } catch (Throwable t) {
        }
    }

}
