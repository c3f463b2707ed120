// Stand-in for the X5 web view SDK (com.tencent.smtt), which is not to be had here: the downloader of the X5 core. No core is downloaded here (the stand-in web view is Android's own).
package com.tencent.smtt.sdk;

import android.content.Context;

public final class TbsDownloader {
    private static long retryIntervalSeconds;

    private TbsDownloader() {
    }

    public static void setRetryIntervalInSeconds(Context context, long seconds) {
        retryIntervalSeconds = seconds;
    }
}
