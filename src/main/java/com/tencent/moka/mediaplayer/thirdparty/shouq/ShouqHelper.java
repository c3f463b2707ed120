package com.tencent.moka.mediaplayer.thirdparty.shouq;

import android.content.Context;

import com.tencent.moka.mediaplayer.api.ShouqApi;

/** Set up when the player runs inside the mobile QQ app (PlayerConfig.is_shouq). */
public class ShouqHelper {

    private static ShouqApi.Callback callback;

    public static void init(Context context, ShouqApi.Callback cb) {
        callback = cb;
    }
}
