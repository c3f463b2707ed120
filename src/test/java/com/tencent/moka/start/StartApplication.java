package com.tencent.moka.start;

import com.tencent.moka.base.MokaApplication;

/**
 * MokaApplication as the start command runs it: the host makes ready what the app's background
 * threads ask of it (HostWarmUp) before the app's start-up tasks start those threads.
 */
public class StartApplication extends MokaApplication {
    @Override
    public void onCreate() {
        HostWarmUp.run(this);
        super.onCreate();
    }
}
