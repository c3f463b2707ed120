/*
 * Startup task that initializes the X5 browser core environment with no callback, then sets the
 * retry interval for TBS core downloads.
 */
package com.tencent.moka.init.tasks;

import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.init.InitTask;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsDownloader;

public class X5InitTask extends InitTask {
    public X5InitTask(int group, int stage){
        super(group, stage);
    }

    @Override
    protected void execute() {
        final MokaApplication mokaApplication = MokaApplication.getInstance();
        // 内核初始化
        QbSdk.initX5Environment(mokaApplication, null);
        // 1800秒，半小时
        TbsDownloader.setRetryIntervalInSeconds(mokaApplication, 0x708L);
    }
}
