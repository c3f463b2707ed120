package com.tencent.moka;

import android.content.Context;

import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.standin.StandInTestServer;

/**
 * The app as the tests start it: MokaApplication, pointed at the stand-in server (one a JVM)
 * before its start-up tasks send their first requests.
 */
public class StandInTestApplication extends MokaApplication {
    @Override
    protected void attachBaseContext(Context base) {
        StandInTestServer.ensureStarted();
        super.attachBaseContext(base);
    }
}
