/*
 * Startup task, limited by the given ProcessStrategy as well as group and stage, that turns on
 * crash reporting for the application singleton when executed.
 */
package com.tencent.moka.init.tasks;

import com.tencent.moka.base.CrashHelper;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.init.InitTask;
import com.tencent.moka.init.ProcessStrategy;

public class AppInitTask extends InitTask {
    public AppInitTask(ProcessStrategy strategy, int group, int stage) {
        super(strategy, group, stage);
    }

    @Override
    protected void execute() {
        CrashHelper.initCrashReporting(MokaApplication.getInstance());
    }
}
