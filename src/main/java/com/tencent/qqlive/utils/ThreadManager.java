/*
 * Holds shared execution resources: a fixed pool sized to the processor count for CPU work, an
 * on-demand pool for IO work, and one HandlerThread for delayed tasks. Both pools are built once,
 * when getInstance first loads the holder class. The handler thread and its Handler are created
 * only on the first postDelayed, getLooper or getHandlerThread call.
 */
package com.tencent.qqlive.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadManager {
    /**
     * One counter numbers threads across both pools, so a CPU thread and an IO thread never share
     * a number.
     */
    private static AtomicInteger threadCounter;
    private static ExecutorService cpuExecutor;
    private static ThreadPoolExecutor ioExecutor;
    private static volatile Handler handler;
    private static volatile HandlerThread handlerThread;

    /**
     * The CPU pool keeps cpuCount threads. The IO pool has core size 0 and a SynchronousQueue, so
     * no task waits in a queue: each execute either hands off to an idle thread or starts a new
     * one. Idle IO threads exit after 10 seconds.
     */
    private ThreadManager() {
        int cpuCount = Runtime.getRuntime().availableProcessors(); // 获取cpu的数目
        threadCounter = new AtomicInteger(1);

        //启动固定大小的线程池
        cpuExecutor = Executors.newFixedThreadPool(cpuCount, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                // The last argument requests a 64 KiB stack, which the VM may treat only as a
                // hint.
                return new Thread(null, r, "Task-Thread-" + threadCounter.getAndIncrement(), 64 * 1024);
            }

        });
        // 启动一个无限存储的线程池，使其不会丢任务
        ioExecutor =
                new ThreadPoolExecutor(0, Integer.MAX_VALUE, 10L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        return new Thread(null, r, "IO-Thread-" + threadCounter.getAndIncrement(), 64 * 1024);
                    }
                });
    }

    private static class InstanceHolder {
        private static ThreadManager INSTANCE = new ThreadManager();
    }

    public static ThreadManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * An OutOfMemoryError from execute, such as a failure to start a thread, drops the task after
     * a GC request. Other exceptions, including rejection, propagate to the caller.
     */
    public void postCpuTask(Runnable task) {
        try {
            cpuExecutor.execute(task);
        } catch (OutOfMemoryError error) {
            System.gc();
        }
    }

    public void postIoTask(Runnable task) {
        try {
            ioExecutor.execute(task);
        } catch (OutOfMemoryError error) {
            System.gc();
        }
    }

    public ExecutorService getCpuExecutor() {

        return cpuExecutor;
    }

    public ExecutorService getIoExecutor() {
        return ioExecutor;
    }


    /**
     * Double-checked under the class lock on a volatile field, so concurrent first callers start
     * exactly one HandlerThread.
     */
    private void ensureHandlerThread() {
        if (handlerThread == null) {
            synchronized (ThreadManager.class) {
                if (handlerThread == null) {
                    handlerThread = new HandlerThread("ThreadManager-Handler-Thread");
                    handlerThread.start();
                }
            }
        }
    }

    private void ensureHandler() {
        ensureHandlerThread();
        if (handler == null) {
            synchronized (ThreadManager.class) {
                if (handler == null) {
                    // getLooper blocks until the started thread has prepared its Looper, so the
                    // Handler is bound to that thread.
                    handler = new Handler(handlerThread.getLooper());

                }
            }
        }
    }

    /**
     * The task runs on the single handler thread after delayMills milliseconds, so delayed tasks
     * run one at a time in due-time order.
     */
    public void postDelayed(Runnable task, long delayMills) {
        ensureHandler();
        handler.postDelayed(task, delayMills);
    }


    public Looper getLooper() {
        ensureHandlerThread();
        return handlerThread.getLooper();
    }

    public Thread getHandlerThread() {
        ensureHandlerThread();
        return handlerThread;
    }


}
