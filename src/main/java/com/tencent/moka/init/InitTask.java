package com.tencent.moka.init;

import android.util.Log;

import com.tencent.moka.base.MokaUncaughtHandler;

/**
 * One startup task. group 0 runs on the main thread, group 1 in the init pool; stage is the
 * LaunchInitManager stage that starts it. Without a strategy a task runs in the main process only.
 */
public abstract class InitTask implements Runnable {

    public final int group;
    public final int stage;
    private final ProcessStrategy strategy;

    public InitTask(ProcessStrategy strategy, int group, int stage) {
        this.strategy = strategy;
        this.group = group;
        this.stage = stage;
    }

    public InitTask(int group, int stage) {
        this(ProcessStrategy.MAIN, group, stage);
    }

    public boolean isAllowed() {
        return (strategy.isMainProcessAllowed() && MokaUncaughtHandler.getInstance().isMainProcess())
                || strategy.isSubProcessAllowed();
    }

    @Override
    public void run() {
        Log.i("InitTask", getClass().getSimpleName() + " stage " + stage + " group " + group
                + " on " + Thread.currentThread().getName());
        execute();
    }

    protected abstract void execute();
}
