/*
 * Static helpers for the login models: QQ and WeChat ids kept in the "QqWxId" preferences, a
 * device record for requests, and number parsing that falls back to a default.
 */
package com.tencent.moka.component.login;

import android.content.Context;

import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.protocol.jce.DevicePlatType;
import com.tencent.moka.protocol.jce.STDevInfo;
import com.tencent.moka.utils.AppUtils;

/**
 * @ Description: 登录工具
 */
public class LoginUtils {
    /**
     * apply() writes to disk asynchronously and returns at once; the getters below return an empty
     * string when nothing was stored.
     */
    public static void setQqId(String id) {
        MokaApplication.getInstance().getSharedPreferences("QqWxId", Context.MODE_PRIVATE)
                .edit().putString("qq", id).apply();
    }

    public static void setWxId(String id) {
        MokaApplication.getInstance().getSharedPreferences("QqWxId", Context.MODE_PRIVATE)
                .edit().putString("wx", id).apply();
    }

    public static String getQqId() {
        return MokaApplication.getInstance().getSharedPreferences("QqWxId", Context.MODE_PRIVATE)
                .getString("qq", "");
    }

    public static String getWxId() {
        return MokaApplication.getInstance().getSharedPreferences("QqWxId", Context.MODE_PRIVATE)
                .getString("wx", "");
    }

    /**
     * Fills a device record with an empty push token, the Android phone platform, the Android id
     * and the GUID from GuidManager.
     */
    public static STDevInfo buildDevInfo() {
        STDevInfo devInfo = new STDevInfo();
        devInfo.pushToken = "";
        devInfo.wDevPlatType = DevicePlatType._DEV_PLAT_APHONE;
        devInfo.devid = AppUtils.getAndroidId();
        devInfo.guid = GuidManager.getInstance().getGuid();
        return devInfo;
    }

    /**
     * Long.parseLong throws NumberFormatException for null, empty, non-numeric or out-of-range
     * text, so "42" gives 42 while "abc" or "9223372036854775808" gives defaultValue.
     */
    public static long parseLongOrDefault(String value, long defaultValue) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException ex) {
            // 解析失败时返回默认值
        }
        return defaultValue;
    }
}
