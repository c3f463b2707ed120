/*
 * Hands Runnables from any thread to one thread that drains them with runPending; after release,
 * new posts are dropped, while tasks already queued stay.
 */
package com.tencent.moka.mediaplayer.gpupostprocessor;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class TaskQueue {
    private Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private boolean released;

    public void post(Runnable task) {
        if ( !this.released && task != null ) {
            this.tasks.offer(task);
        }
    }

    /**
     * Loops until the queue is empty, so tasks posted during the drain also run in this call.
     */
    public void runPending() {
        while ( !this.tasks.isEmpty() ) {
            Runnable task = this.tasks.poll();
            if ( task != null ) {
                task.run();
            }
        }
    }

    public void release() {
        this.released = true;
    }
}
