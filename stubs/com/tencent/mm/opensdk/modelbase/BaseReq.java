// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): a request between the app and WeChat, carried in a Bundle.
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
    public String transaction;
    public String openId;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt("wx_command_type", getType());
        bundle.putBoolean("wx_is_req", true);
        bundle.putString("wx_transaction", transaction);
        bundle.putString("wx_openid", openId);
    }

    public void fromBundle(Bundle bundle) {
        transaction = bundle.getString("wx_transaction");
        openId = bundle.getString("wx_openid");
    }
}
