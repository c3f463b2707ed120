/*
 * Runs app-launch initialization tasks in numbered stages, each task filed by its own stage and
 * group fields. Instant tasks run synchronously on the calling thread. Main tasks are split by
 * group: group 0 is fed one at a time to the main-thread TaskHandler, and group 1 goes to the
 * TaskExecutor pool. Stages 2 to 6 each start at most once, and starting stage 3 arms a 15 second
 * timer that starts stages 4, 5 and 6. pauseInit halts the main-thread queue until stage 5 resumes
 * it.
 */
package com.tencent.moka.init;

import android.util.Log;
import android.util.SparseArray;

import com.tencent.moka.R;
import com.tencent.moka.base.ActivityStack;
import com.tencent.moka.base.AppLaunchReporter;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.base.MokaCrashListener;
import com.tencent.moka.base.MokaUncaughtHandler;
import com.tencent.moka.config2.FeatureFlags;
import com.tencent.moka.init.tasks.AppInitTask;
import com.tencent.moka.init.tasks.BeaconInitTask;
import com.tencent.moka.init.tasks.CarrierInitTask;
import com.tencent.moka.init.tasks.ConfigInitTask;
import com.tencent.moka.init.tasks.DownloadInitTask;
import com.tencent.moka.init.tasks.FrameworkInitTask;
import com.tencent.moka.init.tasks.GlobalInitTask;
import com.tencent.moka.init.tasks.ImageLibInitTask;
import com.tencent.moka.init.tasks.MediaPlayerInitTask;
import com.tencent.moka.init.tasks.NetworkInitTask;
import com.tencent.moka.init.tasks.OmgIdInitTask;
import com.tencent.moka.init.tasks.PlaybackInitTask;
import com.tencent.moka.init.tasks.RefreshInitTask;
import com.tencent.moka.init.tasks.ReportInitTask;
import com.tencent.moka.init.tasks.StatInitTask;
import com.tencent.moka.init.tasks.X5InitTask;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.MokaLog;
import com.tencent.moka.utils.toast.ToastUtils;

import java.util.ArrayList;

public class LaunchInitManager {

    /**
     * 各启动阶段是否已开始执行
     */
    private static volatile boolean stage2Started = false;
    /**
     * Each flag is read without a lock as a fast path, then checked and set again inside a lock on
     * the class, so only one caller of each startStage method runs that stage.
     */
    private static volatile boolean stage3Started = false;
    private static volatile boolean stage5Started = false;
    private static volatile boolean stage6Started = false;
    /**
     * stage4与stage5都由stage3调用
     */
    private static volatile boolean stage4Started = false;

    /**
     * 主线程任务处理器，依次执行任务
     */
    private static TaskHandler taskHandler = new TaskHandler();

    /**
     * 后台线程任务池
     */
    private static TaskExecutor taskExecutor = new TaskExecutor();

    /**
     * 按阶段分组的启动任务
     * <p/>
     * group 0 在主线程依次执行，group 1 在后台线程池执行
     * <p/>
     * 第一维标识stage，第二维标识group
     */
    private static SparseArray<SparseArray<ArrayList<InitTask>>> mainTaskGroups = new SparseArray<SparseArray<ArrayList<InitTask>>>(10);

    /**
     * 在调用线程（主线程）立即执行的任务
     * <p/>
     * 第一维标识stage，第二维标识group
     */
    private static SparseArray<SparseArray<ArrayList<InitTask>>> instantTaskGroups = new SparseArray<SparseArray<ArrayList<InitTask>>>(10);

    static {
        // 注册所有任务
        registerStage1Tasks();
        // Both registrations run once, at class load, before any startStage call reads the maps;
        // stage 6 tasks are registered later, in startStage6.
        registerStage0Tasks();
    }

    /**
     * Within a group, registration order is run order, because addTask appends to the group's
     * list.
     */
    private static void registerStage1Tasks() {
        // 注册主进程和子进程共有的初始化任务
        registerTask(new StatInitTask(ProcessStrategy.ALL, 1, 1));
        registerTask(new AppInitTask(ProcessStrategy.ALL, 1, 1));

        registerTask(new OmgIdInitTask(1, 3));
        registerTask(new BeaconInitTask(1, 3));
        registerTask(new GlobalInitTask(1, 3));
        registerTask(new FrameworkInitTask(1, 3));
        registerTask(new PlaybackInitTask(1, 5));
        registerTask(new ConfigInitTask(1, 3));
    }

    /**
     * Of these instant tasks, runInstantTasks only runs those whose group field is 0.
     */
    private static void registerStage0Tasks() {
        registerInstantTask(new ImageLibInitTask(0, 2));
        registerInstantTask(new RefreshInitTask(0, 2));
        registerInstantTask(new MediaPlayerInitTask(0, 2));
    }

    private static void registerTask(InitTask task) {
        addTask(task, mainTaskGroups);
    }

    private static void registerInstantTask(InitTask task) {
        addTask(task, instantTaskGroups);
    }

    /**
     * Files the task under taskGroups[stage][group] and creates the inner SparseArray or list the
     * first time that stage or group appears. A task whose isAllowed() is false is dropped.
     * Example: two tasks with stage 3 and group 1 end up in one list, in call order.
     */
    private static void addTask(InitTask task, SparseArray<SparseArray<ArrayList<InitTask>>> taskGroups) {

        if (task.isAllowed()) {
            // 查找stage
            SparseArray<ArrayList<InitTask>> stageGroup = taskGroups.get(task.stage);
            if (stageGroup == null) {
                stageGroup = new SparseArray<ArrayList<InitTask>>(100);
                taskGroups.put(task.stage, stageGroup);
            }

            // 查找group
            ArrayList<InitTask> groupList = stageGroup.get(task.group);
            if (groupList == null) {
                groupList = new ArrayList<InitTask>(100);
                stageGroup.put(task.group, groupList);
            }
            groupList.add(task);
        }
    }

    /**
     * 执行第1阶段任务
     */
    public static void startStage1() {
        // Unlike stages 2 to 6, there is no started flag here, so each call records the launch
        // time and runs stage 1 again.
        MokaCrashListener.markLaunchTime();
        runStage(1);
    }

    /**
     * 执行第2阶段任务，只执行一次
     */
    public static void startStage2() {
        if (stage2Started) {
            return;
        }
        synchronized (LaunchInitManager.class) {
            if (stage2Started) {
                return;
            }
            stage2Started = true;
        }

        // runStage runs outside the lock, so no stage task holds the class lock.
        runStage(2);
    }

    /**
     * 执行第3阶段任务，只执行一次
     */
    public static void startStage3() {
        if (stage3Started) {
            return;
        }
        synchronized (LaunchInitManager.class) {
            if (stage3Started) {
                return;
            }
            stage3Started = true;
        }
        // 15秒后确保执行stage4、stage5、stage6
        MokaApplication.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each of these calls is once-only, so a stage started earlier is skipped.
                // startStage6 is private and this timer is its only caller, so stage 6 always
                // waits the full 15 s.
                startStage4();
                startStage5();
                startStage6();
            }
        }, 15 * 1000);

        runStage(3);
    }

    /**
     * 执行第4阶段任务，只执行一次
     */
    public static void startStage4() {
        if (stage4Started) {
            return;
        }
        synchronized (LaunchInitManager.class) {
            if (stage4Started) {
                return;
            }
            stage4Started = true;
        }

        runStage(4);
    }

    /**
     * 恢复初始化并执行第5阶段任务，只执行一次
     */
    public static void startStage5() {
        if (stage5Started) {
            return;
        }
        synchronized (LaunchInitManager.class) {
            if (stage5Started) {
                return;
            }
            stage5Started = true;
        }

        // resumeInit is private and this is its only call, so main-thread work held back by
        // pauseInit stays queued until stage 5 starts.
        resumeInit();
        runStage(5);
    }

    /**
     * 注册并执行第6阶段任务，只执行一次
     */
    private static void startStage6() {
        if (stage6Started) {
            return;
        }
        synchronized (LaunchInitManager.class) {
            if (stage6Started) {
                return;
            }
            stage6Started = true;
        }

        // Because registration happens only now, mainTaskGroups has no stage 6 entry before this
        // point.
        registerStage6Tasks();
        runInstantTasks(6);
        flushStage6();
    }

    private static void registerStage6Tasks() {
        registerTask(new CarrierInitTask(1, 6));
        registerTask(new X5InitTask(1, 6));
        registerTask(new ReportInitTask(1, 6));
        registerTask(new DownloadInitTask(1, 6));
        registerTask(new NetworkInitTask(1, 6));
    }

    /**
     * Works like runStageTasks, except group 1 goes to the pool in pairs 200 ms apart: indexes 0
     * and 1 start at 0 ms, 2 and 3 at 200 ms, and 4 at 400 ms.
     */
    private static void flushStage6() {
        SparseArray<ArrayList<InitTask>> stageGroup = mainTaskGroups.get(6);
        if (!AppUtils.isEmpty(stageGroup)) {
            taskHandler.enqueue(stageGroup.get(0));
            taskExecutor.executeStaggered(stageGroup.get(1), 2);
        }
    }

    /**
     * The instant tasks finish before any of the stage's main-map tasks are queued.
     */
    private static void runStage(int stage) {
        runInstantTasks(stage);
        runStageTasks(stage);
    }

    private static void runInstantTasks(int stage) {
        // In debug builds, a call made off the main looper throws here. Other builds run the tasks
        // on whatever thread called.
        if (FeatureFlags.isDebug() && !AppUtils.isOnMainLooper()) {
            MokaLog.logIfEnabled("InstantTask");
            throw new RuntimeException("InstantTask is not in main thread");
        }

        // 优先执行同步的任务
        SparseArray<ArrayList<InitTask>> stageGroup = instantTaskGroups.get(stage);
        if (!AppUtils.isEmpty(stageGroup)) {
            // 执行group 0
            ArrayList<InitTask> tasks = stageGroup.get(0);
            if (!AppUtils.isEmpty(tasks)) {
                for (InitTask task : tasks) {
                    task.run();
                }
            }
        }
    }

    /**
     * Group 0 is appended to the handler's queue, so it runs after any earlier-stage main-thread
     * tasks still pending. Group 1 tasks all go to the pool at once and may run in parallel, in
     * any order.
     */
    private static void runStageTasks(int stage) {
        // 调度后台的任务
        SparseArray<ArrayList<InitTask>> stageGroup = mainTaskGroups.get(stage);
        if (!AppUtils.isEmpty(stageGroup)) {
            // 执行group 0
            taskHandler.enqueue(stageGroup.get(0));
            // 执行group 1
            taskExecutor.executeConcurrently(stageGroup.get(1));
        }
    }

    /**
     * Sets the handler's paused flag, so no further main-thread task starts. Background pool work
     * goes on, because TaskExecutor.onPause does nothing.
     */
    public static void pauseInit() {
        Log.e("TAG", "pauseInit");
        taskHandler.pause();
        taskExecutor.onPause();
    }

    private static void resumeInit() {
        Log.e("TAG", "resumeInit");
        taskHandler.resume();
        taskExecutor.onResume();
    }

    /**
     * Set once under the class lock, so onAppExit's teardown runs at most once.
     */
    private static boolean exiting;

    private static void onAppExit() {
        MokaLog.warning("LaunchInitManager", "-----------onAppExit---------");
        Log.i("dev_trace", "onAppExit 0");
        synchronized (LaunchInitManager.class) {
            if (exiting) {
                Log.i("dev_trace", "onAppExit 0-0");
                return;
            }
            exiting = true;
        }

        AppLaunchReporter.reportAppExit();
        ActivityStack.finishAll();

        MokaLog.flushLog();
        // System.exit is posted to the main thread 100 ms later rather than called here, so this
        // method returns and main-thread messages already queued can run first.
        MokaUncaughtHandler.postOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                System.exit(0);
            }
        }, 100L);
    }

    private static long lastBackPressTime;

    /**
     * Two presses within 2000 ms exit the app. Example: presses at 10 000 and 11 500 ms differ by
     * 1500, so the app exits. A press at 12 500 ms instead differs by 2500, so it shows the tip
     * and becomes the new reference. The very first press is compared against 0, so it only shows
     * the tip.
     */
    public static void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastBackPressTime <= 2000) {
            ToastUtils.cancelToast();
            onAppExit();
        } else {
            ToastUtils.showToastRes(R.string.app_exit_tips);
            lastBackPressTime = currentTime;
        }
    }
}
