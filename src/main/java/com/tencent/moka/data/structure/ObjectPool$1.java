package com.tencent.moka.data.structure;

class ObjectPool$1 implements Runnable {
    Runnable runnable;
    ObjectPool pool;

    @Override
    public void run() {
        // If the runnable throws, the run queues are not cleared.
        runnable.run();
        pool.clearViewRootRunQueues();
    }
}
