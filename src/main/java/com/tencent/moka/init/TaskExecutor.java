/*
 * Submits init tasks to one shared five-thread background pool, either all at once or in timed
 * batches through delayed posts. Because core threads may time out after 2 s idle, threads exist
 * only while init work flows.
 */
package com.tencent.moka.init;

import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.utils.AppUtils;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

    /**
     * 初始化任务使用的后台线程池，最大线程数为5
     */
    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 5, 2, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(1000), new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            // Each thread requests a 512 KB stack. With the queue bounded at 1000, a submit beyond
            // that is rejected by the default policy with RejectedExecutionException.
            return new Thread(null, r, "init-thread", 512 * 1024);
        }
    });

    public void onPause() {
        // ignore
    }

    public void onResume() {
        // ignore
    }

    public TaskExecutor() {
        executor.allowCoreThreadTimeOut(true);
    }

    public void executeConcurrently(final ArrayList<InitTask> tasks) {
        if (!AppUtils.isEmpty(tasks)) {
            for (InitTask task : tasks) {
                executor.execute(task);
            }
        }
    }

    /**
     * Task i is submitted after (i / parallel) * 200 ms using integer division, so parallel must
     * be positive. With parallel 3, indexes 0 to 2 go at once and 3 to 5 go at 200 ms.
     */
    public void executeStaggered(final ArrayList<InitTask> tasks, final int parallel) {
        if (!AppUtils.isEmpty(tasks)) {
            for (int i = 0; i < tasks.size(); i++) {
                final InitTask task = tasks.get(i);
                // 错开执行
                MokaApplication.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        executor.execute(task);
                    }
                }, i / parallel * 200);
            }
        }
    }
}
