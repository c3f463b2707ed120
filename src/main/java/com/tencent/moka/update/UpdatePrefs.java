/*
 * Static helpers that keep update-check values in the app's default shared preferences. They store
 * the server timestamp, which UpdateRequest sends back with each request, and the version code and
 * red-dot flag saved by UpdateManager.
 */
package com.tencent.moka.update;

import com.tencent.moka.utils.AppUtils;

public class UpdatePrefs {
    /**
     * 缓存服务端返回的时间到sp文件中
     *
     * @param time 时间
     */
    public static void setUpdateUnixTime(long time) {
        AppUtils.getDefaultPrefs()
                .edit()
                .putLong("updateUnixTime", time)
                .apply();
    }


    public static long getUpdateUnixTime() {
        return AppUtils.getDefaultPrefs().getLong("updateUnixTime", 0);
    }

    public static void setUpdateVersionCode(int versionCode) {
        AppUtils.getDefaultPrefs().editor().putInt("update_version_code", versionCode).apply();
    }

    public static void setNeedShowRedDot(Boolean needShowRedDot) {
        AppUtils.getDefaultPrefs().editor().putBoolean("need_show_red_dot", needShowRedDot).apply();
    }
}
