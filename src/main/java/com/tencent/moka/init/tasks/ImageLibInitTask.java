/*
 * Startup task, ordered by group and stage, that initializes the Fresco-based image library with
 * defaults, passing the application instance.
 */
package com.tencent.moka.init.tasks;

import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.init.InitTask;
import com.tencent.qqlive.imagelib.FrescoInitializer;

public class ImageLibInitTask extends InitTask {
    public ImageLibInitTask(int group, int stage){
        super(group, stage);
    }

    @Override
    protected void execute() {
        FrescoInitializer.initWithDefaults(MokaApplication.getInstance());
    }
}
