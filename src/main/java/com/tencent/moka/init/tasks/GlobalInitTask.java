/*
 * Startup task, ordered by group and stage, that initializes the RelationManager singleton when
 * executed.
 */
package com.tencent.moka.init.tasks;

import com.tencent.moka.init.InitTask;
import com.tencent.moka.model.RelationManager;

public class GlobalInitTask extends InitTask {
    public GlobalInitTask(int group, int stage){
        super(group, stage);
    }

    @Override
    protected void execute() {
        RelationManager.getInstance().init();
    }
}
