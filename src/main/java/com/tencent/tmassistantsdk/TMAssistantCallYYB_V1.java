package com.tencent.tmassistantsdk;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.tmassistantbase.util.ContextHolder;

/**
 * Calls into the app store app (package com.tencent.android.qqdownloader).
 */
public class TMAssistantCallYYB_V1 {
    static final String STORE_PACKAGE = "com.tencent.android.qqdownloader";
    private static final TMAssistantCallYYB_V1 INSTANCE = new TMAssistantCallYYB_V1();

    public static TMAssistantCallYYB_V1 getInstance() {
        return INSTANCE;
    }

    /** 0 when the store app is installed, 1 when it is not. */
    public int checkQQDownloaderInstalled() {
        Context context = ContextHolder.getInstance().getContext();
        try {
            context.getPackageManager().getPackageInfo(STORE_PACKAGE, 0);
            return 0;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }
}
