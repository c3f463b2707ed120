package com.tencent.moka.init.tasks;

import com.tencent.moka.base.MokaUncaughtHandler;
import com.tencent.moka.config2.FeatureFlags;
import com.tencent.moka.init.InitTask;
import com.tencent.moka.init.ProcessStrategy;
import com.tencent.moka.report.EventReporter;

/**
 * Startup task, limited by a ProcessStrategy, that starts event reporting with the debug flag and
 * whether this is a sub-process.
 */
public class StatInitTask extends InitTask {
    public StatInitTask(ProcessStrategy strategy, int group, int stage){
        super(strategy, group, stage);
    }

    @Override
    protected void execute() {
        EventReporter.init(FeatureFlags.isDebug(), !MokaUncaughtHandler.getInstance().isMainProcess());
    }
}
