package com.tencent.moka.mediaplayer.sync;

import java.util.concurrent.Semaphore;

/**
 * Hands frames between the decoder and the renderer: acquire waits for a free slot; release and
 * signal (the renderer's name for it, after each draw) free one.
 */
public class FrameSemaphore {

    private final Semaphore semaphore;

    public FrameSemaphore(int permits) {
        semaphore = new Semaphore(permits);
    }

    public void acquire() {
        semaphore.acquireUninterruptibly();
    }

    public void release() {
        semaphore.release();
    }

    public void signal() {
        release();
    }
}
