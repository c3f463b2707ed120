/*
 * Startup task, ordered by group and stage, whose execute step initializes the static
 * ErrorManager.
 */
package com.tencent.moka.init.tasks;

import com.tencent.moka.error.ErrorManager;
import com.tencent.moka.init.InitTask;

public class ReportInitTask extends InitTask {
    public ReportInitTask(int group, int stage){
        super(group, stage);
    }

    @Override
    protected void execute() {
        // 初始化错误上报管理器
        ErrorManager.init();
    }
}
