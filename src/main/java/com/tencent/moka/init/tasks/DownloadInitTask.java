/*
 * Startup task, ordered by group and stage, whose execute step is a single static call connecting
 * DownloadManager.
 */
package com.tencent.moka.init.tasks;

import com.tencent.moka.init.InitTask;
import com.tencent.qqlive.services.download.DownloadManager;

public class DownloadInitTask extends InitTask {
    public DownloadInitTask(int group, int stage){
        super(group, stage);
    }

    @Override
    protected void execute() {
        //初始化下载组件
        DownloadManager.connect();
    }
}
