/*
 * Runnable posted after the push config's delay. It lets the engine start the push timer job if
 * the config's switch list is non-empty.
 */
package com.tencent.tmassistantsdk.notification.engine;

import com.tencent.tmassistantsdk.notification.protocol.jce.PushConfig;

class PushConfigDelayTask implements Runnable {
    final SettingEngine engine;
    final PushConfig pushConfig;

    PushConfigDelayTask(SettingEngine settingEngine, PushConfig pushConfig) {
        this.engine = settingEngine;
        this.pushConfig = pushConfig;
    }

    @Override
    public void run() {
        this.engine.handlePushConfigDelay(this.pushConfig, this.pushConfig.switchList);
    }
}
