/*
 * Startup task, ordered by group and stage, that initializes the media download manager singleton
 * with the application instance when executed.
 */
package com.tencent.moka.init.tasks;

import com.tencent.moka.base.MediaDownloadManager;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.init.InitTask;

public class ConfigInitTask extends InitTask {
    public ConfigInitTask(int group, int stage){
        super(group, stage);
    }

    @Override
    protected void execute() {
        MediaDownloadManager.getInstance().init(MokaApplication.getInstance());
    }
}
