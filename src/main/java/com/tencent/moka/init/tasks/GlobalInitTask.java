package com.tencent.moka.init.tasks;

import com.tencent.moka.init.InitTask;
import com.tencent.moka.model.RelationManager;

/**
 * Startup task that only initialises the shared RelationManager instance.
 */
public class GlobalInitTask extends InitTask {
    public GlobalInitTask(int id, int delay){
        super(id, delay);
    }

    @Override
    protected void execute() {
        RelationManager.getInstance().init();
    }
}
