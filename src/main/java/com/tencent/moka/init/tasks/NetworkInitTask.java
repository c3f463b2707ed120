/*
 * Startup task, ordered by group and stage, whose execute step calls cleanIfDue on the
 * VideoCacheManager singleton.
 */
package com.tencent.moka.init.tasks;

import com.tencent.moka.action.VideoCacheManager;
import com.tencent.moka.init.InitTask;

public class NetworkInitTask extends InitTask {
    public NetworkInitTask(int group, int stage){
        super(group, stage);
    }

    @Override
    protected void execute() {
        VideoCacheManager.getInstance().cleanIfDue();
    }
}
