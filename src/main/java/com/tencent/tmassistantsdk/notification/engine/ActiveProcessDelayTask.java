/*
 * Runnable posted on the thread pool after the caller config's delay. When it fires, the engine
 * uses the config's switch status to decide whether to start the active-process timer job.
 */
package com.tencent.tmassistantsdk.notification.engine;

import com.tencent.tmassistantsdk.notification.protocol.jce.ActiveProcessConfig;

class ActiveProcessDelayTask implements Runnable {
    final ActiveProcessConfig activeConfig;
    final SettingEngine engine;

    ActiveProcessDelayTask(SettingEngine settingEngine, ActiveProcessConfig activeProcessConfig) {
        this.engine = settingEngine;
        this.activeConfig = activeProcessConfig;
    }

    @Override
    public void run() {
        this.engine.handleCallerConfigDelay(this.activeConfig.switchStatus);
    }
}
