/*
 * Startup task, ordered by group and stage, whose execute step has the ChannelConfig singleton
 * load its channel data.
 */
package com.tencent.moka.init.tasks;

import com.tencent.moka.config.ChannelConfig;
import com.tencent.moka.init.InitTask;

public class BeaconInitTask extends InitTask {
    public BeaconInitTask(int group, int stage){
        super(group, stage);
    }

    @Override
    protected void execute() {
        // 加载渠道信息
        ChannelConfig.getInstance().loadChannel();
    }
}
