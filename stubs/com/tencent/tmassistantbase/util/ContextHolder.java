// Stand-in for the app-store SDK's base library (com.tencent.tmassistantbase), which can't be had:
// holds the application context the SDK's classes read.
package com.tencent.tmassistantbase.util;

import android.content.Context;

public class ContextHolder {
    private static final ContextHolder INSTANCE = new ContextHolder();
    private volatile Context context;

    public static ContextHolder getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
