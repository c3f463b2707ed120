/*
 * These tests drive TaskQueueManager.PtsQueue on the main looper against a local StandInServer,
 * and each Recorder keeps what its listener was told. The first test uses the shared feed command
 * queue. The others build their own named queue with newQueue, which registers a QueueConfig
 * first. A second queue made with the same name loads the tasks the first one wrote under the
 * files dir at taskqueue/<name>, and stored counts those files. Tests that need sends to fail
 * point RouteManager at a stopped server. The @After hook points it back, so each test starts on
 * the live server.
 */
package com.tencent.qqlive.taskqueue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qq.taf.jce.JceStruct;
import com.tencent.moka.helper.FeedCommandQueue;
import com.tencent.moka.protocol.jce.MsgReportRequest;
import com.tencent.moka.protocol.jce.MsgReportResponse;
import com.tencent.moka.standin.StandInServer;
import com.tencent.moka.standin.StandInTestServer;
import com.tencent.qqlive.route.RouteManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The feed command queue against the stand-in server: sending, fan-out by type, retry, restart, removal, expiry. */
@RunWith(RobolectricTestRunner.class)
public class TaskQueueManagerTest {
    /**
     * One day in milliseconds, 24 * 60 * 60 * 1000 = 86,400,000, used as an expiry far longer than
     * any test runs.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * Shared by every test in the class; restoreServer reads its address after each one.
     */
    private static StandInServer server;

    @BeforeClass
    public static void pointAtStandIn() {
        server = StandInTestServer.ensureStarted();
    }

    @After
    public void restoreServer() {
        // pointAtStoppedServer changes the process-wide default route, so without this reset the
        // next test would send to a dead address.
        RouteManager.setDefaultServer(server.getAddress());
    }

    /**
     * Each callback keeps only its latest value except reasons, which collects every change reason
     * in arrival order so tests can compare the whole sequence.
     */
    static class Recorder extends TaskQueueManager.SimpleTaskListener {
        final List<Integer> reasons = new ArrayList<>();
        boolean started;
        /**
         * Integer.MIN_VALUE marks "never finished", so assertions on 0 or -824 pass only after
         * onTaskFinish has really run.
         */
        int finishErr = Integer.MIN_VALUE;
        JceStruct response;
        TaskQueueManager.TaskResult result;
        TaskQueueManager.TaskInfo last;

        @Override
        public void onTaskStart(int errCode, String type, String seq, JceStruct request) {
            started = true;
        }

        @Override
        public boolean onTaskFinish(int errCode, JceStruct request, JceStruct response, TaskQueueManager.TaskResult result) {
            finishErr = errCode;
            this.response = response;
            this.result = result;
            return false;
        }

        @Override
        public void onTaskQueueChanged(int errCode, int reason, TaskQueueManager.TaskInfo taskInfo) {
            reasons.add(reason);
            last = taskInfo;
        }
    }

    /**
     * Polls for at most 60 seconds: each round runs everything queued on the main looper, then
     * sleeps 10 ms so work on other threads can post more, and fails with "timed out" once the
     * deadline is past; the condition is checked before the first round.
     */
    private static void pumpUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static void pointAtStoppedServer() throws IOException {
        // A server is started only to obtain a free address and stopped at once, so connections to
        // that address fail.
        StandInServer down = StandInServer.start();
        down.stop();
        RouteManager.setDefaultServer(down.getAddress());
    }

    /** The queue as a new process would build it, with this timeout and expiry configured. */
    private static TaskQueueManager.PtsQueue newQueue(String name, long timeout, long expiry) {
        // The fetched config list gets the new entry and is set back before the queue is built, so
        // the constructor can find this name's timeout and expiry; the timeout is narrowed to int,
        // and 5 * 60 * 1000 = 300,000 fits.
        List<TaskQueueManager.QueueConfig> config = TaskQueueManager.getQueueConfigs();
        config.add(new TaskQueueManager.QueueConfig(name, true, 0, (int) timeout, expiry));
        TaskQueueManager.setQueueConfigs(config);
        return new TaskQueueManager.PtsQueue(name);
    }

    private static int stored(String name) {
        // File.list() gives null when the directory does not exist yet, which is counted as zero
        // stored tasks.
        String[] files = new File(RuntimeEnvironment.getApplication().getFilesDir(), "taskqueue/" + name).list();
        return files == null ? 0 : files.length;
    }

    private static MsgReportRequest report(String feedId) {
        MsgReportRequest request = new MsgReportRequest();
        request.feedId = feedId;
        // The seq from generateSeq is also passed as the task key to addTask, and later used with
        // removeFeed/removeTask and matched against result.seq.
        request.seq = TaskQueueManager.generateSeq();
        return request;
    }

    @Test
    public void queuedTaskIsAnsweredToTheListenersOfItsType() throws Exception {
        TaskQueueManager.PtsQueue queue = FeedCommandQueue.getFeedCommandQueue();
        Recorder mine = new Recorder();
        Recorder other = new Recorder();
        // mine listens for "ReportTest" and other for a different type, so other must hear nothing
        // about these tasks.
        queue.register("ReportTest", mine);
        queue.registerListener("OtherTest", other);

        MsgReportRequest first = report("f011");
        queue.addTask("ReportTest", first.seq, first, null, new byte[]{7});
        pumpUntil(() -> mine.response != null);
        // A successful send yields exactly these two change reasons, in this order.
        assertEquals(Arrays.asList(10001, 10002), mine.reasons);
        assertEquals(0, mine.finishErr);
        assertEquals(0, ((MsgReportResponse) mine.response).errCode);
        assertEquals(first.seq, mine.result.seq);
        // The extra bytes given to addTask come back unchanged with the finished task's result.
        assertArrayEquals(new byte[]{7}, mine.result.extraData);
        assertTrue(other.reasons.isEmpty());

        // The server's own error code (a repeated report) reaches the listener with the response; the task
        // fails and stays queued until it is removed.
        mine.response = null;
        MsgReportRequest again = report("f011");
        queue.addTask("ReportTest", again.seq, again, null, null);
        pumpUntil(() -> mine.response != null);
        assertEquals(0, mine.finishErr);
        assertEquals(2001, ((MsgReportResponse) mine.response).errCode);
        // reasons keeps growing across sends, so the second task's two reasons follow the first
        // task's two.
        assertEquals(Arrays.asList(10001, 10002, 10001, 10005), mine.reasons);
        queue.removeFeed(again.seq);
        pumpUntil(() -> mine.reasons.contains(10006));
        // After the failed task is removed, the shared queue is left empty for later tests.
        assertTrue(queue.getTasks().isEmpty());
    }

    @Test
    public void failedSendIsRetriedWithinTheTimeout() throws Exception {
        pointAtStoppedServer();
        // The five-minute timeout keeps the failed first send inside the retry window rather than
        // ending the task.
        TaskQueueManager.PtsQueue queue = newQueue("RetryQueue", 5 * 60 * 1000, DAY);
        Recorder recorder = new Recorder();
        queue.register("ReportTest", recorder);
        MsgReportRequest request = report("f010");
        queue.addTask("ReportTest", request.seq, request, null, null);
        pumpUntil(() -> recorder.started);
        long end = System.currentTimeMillis() + 1000;
        // A further second of pumping gives the failed attempt time to report; the next line shows
        // it adds no reason.
        pumpUntil(() -> System.currentTimeMillis() > end);
        assertEquals(Arrays.asList(10001), recorder.reasons);

        RouteManager.setDefaultServer(server.getAddress());
        // Robolectric's idleFor advances the main looper clock by RETRY_INTERVAL and runs whatever
        // was posted with up to that delay, so the retry fires without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TaskQueueManager.RETRY_INTERVAL));
        pumpUntil(() -> recorder.response != null);
        assertEquals(0, recorder.finishErr);
        assertEquals(Arrays.asList(10001, 10002), recorder.reasons);
        // Completing the task also deletes its stored file.
        assertEquals(0, stored("RetryQueue"));
    }

    @Test
    public void queuedTaskSurvivesARestartAndCompletes() throws Exception {
        pointAtStoppedServer();
        // A timeout of 0 lets the first failure end the send at once, with error -824, while the
        // task stays stored on disk.
        TaskQueueManager.PtsQueue first = newQueue("RestartQueue", 0, DAY);
        Recorder before = new Recorder();
        first.register("ReportTest", before);
        MsgReportRequest request = report("f012");
        first.addTask("ReportTest", request.seq, request, null, new byte[]{1, 2});
        pumpUntil(() -> before.reasons.contains(10005));
        assertEquals(-824, before.finishErr);
        assertEquals(1, stored("RestartQueue"));

        RouteManager.setDefaultServer(server.getAddress());
        // A new queue with the same name reloads the stored task from disk and, once a listener is
        // registered, sends it to the live server.
        TaskQueueManager.PtsQueue second = newQueue("RestartQueue", 0, DAY);
        Recorder after = new Recorder();
        second.register("ReportTest", after);
        pumpUntil(() -> after.response != null);
        assertEquals(0, after.finishErr);
        assertEquals(0, ((MsgReportResponse) after.response).errCode);
        assertEquals(request.seq, after.result.seq);
        assertArrayEquals(new byte[]{1, 2}, after.result.extraData);
        // The reloaded task reports only its completion; its earlier add is not reported again.
        assertEquals(Arrays.asList(10002), after.reasons);
        assertEquals(0, stored("RestartQueue"));
    }

    @Test
    public void removedAndExpiredTasksLeaveTheStore() throws Exception {
        pointAtStoppedServer();
        TaskQueueManager.PtsQueue queue = newQueue("DropQueue", 0, DAY);
        Recorder recorder = new Recorder();
        queue.register("ReportTest", recorder);
        MsgReportRequest removed = report("f001");
        MsgReportRequest kept = report("f002");
        queue.addTask("ReportTest", removed.seq, removed, null, null);
        queue.addTask("ReportTest", kept.seq, kept, null, null);
        // Both sends fail against the stopped server; the wait ends when both have reported the
        // same failure reason.
        pumpUntil(() -> recorder.reasons.stream().filter(r -> r == 10005).count() == 2);
        assertEquals(2, stored("DropQueue"));

        queue.removeTask(removed.seq);
        pumpUntil(() -> recorder.reasons.contains(10006));
        assertEquals(removed.seq, recorder.last.seq);
        // The change reported for removal carries the removed task's info with needRemove set.
        assertTrue(recorder.last.needRemove);
        assertEquals(1, stored("DropQueue"));

        // Sleeping 20 ms makes the kept task older than the 10 ms expiry of the queue built next.
        Thread.sleep(20);
        TaskQueueManager.PtsQueue reloaded = newQueue("DropQueue", 0, 10);
        // The expired task is dropped while the queue loads, and its file is deleted with it.
        assertTrue(reloaded.getTasks().isEmpty());
        assertEquals(0, stored("DropQueue"));
    }
}
