package com.tencent.qqlive.services.time;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

public class TimeProviderUri {
    private static volatile Uri cachedUri;

    public static Uri getAuthorityUri(Context context) {
        if (cachedUri == null) {
            synchronized (TimeProviderUri.class) {
                if (cachedUri == null) {
                    cachedUri = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" +
                            context.getPackageName() + ".TimeProvider");
                }
            }
        }

        return cachedUri;
    }
}
