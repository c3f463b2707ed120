package com.tencent.moka.mediaplayer.util;

import android.text.TextUtils;

public class CommonUtils {

    /** Live programs are named by a number, on-demand videos by letters and digits. */
    public static boolean isLiveVid(String vid) {
        return !TextUtils.isEmpty(vid) && TextUtils.isDigitsOnly(vid);
    }

    /** Stops the executor's pending scheduled work when the last player is released. */
    public static void release() {
        ExecutorHolder.getScheduledExecutor().purge();
    }
}
