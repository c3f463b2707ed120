// Stand-in for the app store's self-update SDK (obfuscated as com.tencent.f), which can't be had.
// The SDK updates the app through the app-store app, which isn't on this machine either, so a check
// answers "checked, no update through the store" (the app then downloads the APK itself) and an
// update through the store fails with status 102.
package com.tencent.f;

import android.content.Context;
import android.os.Bundle;

public class f {
    private static final f INSTANCE = new f();
    private a_2 listener;

    /** The SDK's single instance. */
    public static f a() {
        return INSTANCE;
    }

    /** Init: keeps the listener that check and update answer. */
    public void a(Context context, String appId, a_2 listener, String channelId, Bundle params) {
        this.listener = listener;
    }

    /** Check for an update through the store. */
    public void c() {
        if (listener != null) {
            listener.a(new com.tencent.f.c.a_2(0, 0, 0, 0));
        }
    }

    /** Update through the store. */
    public void a(boolean silent) {
        if (listener != null) {
            listener.a(102, -1, "no app store on this machine");
        }
    }
}
