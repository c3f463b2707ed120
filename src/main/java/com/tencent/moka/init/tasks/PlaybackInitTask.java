/*
 * Startup task, ordered by group and stage, whose execute step calls loadCacheAsync on the
 * GlobalUserProfileModel singleton.
 */
package com.tencent.moka.init.tasks;

import com.tencent.moka.init.InitTask;
import com.tencent.moka.model.GlobalUserProfileModel;

public class PlaybackInitTask extends InitTask {
    public PlaybackInitTask(int group, int stage){
        super(group, stage);
    }

    @Override
    protected void execute() {
        // 拉取 Global 属性
        GlobalUserProfileModel.getInstance().loadCacheAsync();
    }
}
