/*
 * Startup task that first initializes the gift task manager and then asks the user gift manager to
 * refresh, both reached as singletons.
 */
package com.tencent.moka.init.tasks;

import com.tencent.moka.action.GiftTaskManager;
import com.tencent.moka.action.UserGiftManager;
import com.tencent.moka.init.InitTask;

public class FrameworkInitTask extends InitTask {
    public FrameworkInitTask(int group, int stage){
        super(group, stage);
    }

    @Override
    protected void execute() {
        GiftTaskManager.getInstance().init();

        UserGiftManager.getInstance().refresh();
    }
}
