package com.tencent.moka;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.tencent.moka.standin.StandInTestServer;
import com.tencent.moka.start.StartApplication;

import java.io.File;

/**
 * The app as the tests start it: MokaApplication, pointed at the stand-in server (one a JVM)
 * before its start-up tasks send their first requests, on a host that has a native library
 * directory as a device does (Fresco's loader reads it), with what the app's background threads
 * ask of the host made ready first (StartApplication's warm-up).
 */
public class StandInTestApplication extends StartApplication {
    @Override
    protected void attachBaseContext(Context base) {
        StandInTestServer.ensureStarted();
        ApplicationInfo info = base.getApplicationInfo();
        if (info.nativeLibraryDir == null) {
            File dir = new File(System.getProperty("java.io.tmpdir"), "moka-native-libs");
            dir.mkdirs();
            info.nativeLibraryDir = dir.getAbsolutePath();
        }
        super.attachBaseContext(base);
    }
}
