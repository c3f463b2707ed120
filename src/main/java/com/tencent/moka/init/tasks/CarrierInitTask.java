/*
 * Startup task that, in this order, requests the server time, tells the carrier manager the app
 * has started, and creates the free-flag controller singleton through its getInstance call.
 */
package com.tencent.moka.init.tasks;

import com.tencent.moka.carrier.FreeFlagController;
import com.tencent.moka.init.InitTask;
import com.tencent.moka.utils.ServerTimeSync;
import com.tencent.qqlive.services.carrier.CarrierManager;

public class CarrierInitTask extends InitTask {
    public CarrierInitTask(int group, int stage){
        super(group, stage);
    }

    @Override
    protected void execute() {
        ServerTimeSync.fetchServerTime();
        CarrierManager.getInstance().notifyAppStartup();
        //初始化free flag组件
        FreeFlagController.getInstance();
    }
}
