// Stand-in for the app-store SDK's base library (com.tencent.tmassistantbase), which can't be had:
// the SDK's global state; its context is ContextHolder's.
package com.tencent.tmassistantbase.util;

import android.content.Context;

public class GlobalUtil {
    private static final GlobalUtil INSTANCE = new GlobalUtil();

    public static GlobalUtil getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return ContextHolder.getInstance().getContext();
    }
}
