/*
 * Drives a launched app until MokaUncaughtHandler is the default uncaught handler and then throws
 * from a plain named thread. It then reads the app's crash_records directory and expects exactly
 * one file whose text names the thread, the exception and HomeActivity, with the home activity
 * left finishing.
 */
package com.tencent.moka.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tencent.moka.activity.HomeActivity;
import com.tencent.moka.standin.StandInTestServer;
import com.tencent.moka.start.AppHost;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A crash on any thread goes through the app's handler to the crash SDK, whose record carries the
 * app's extra message (the activity stack), and then every activity is finished.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlingTest {

    private final AppHost host = new AppHost();

    @BeforeClass
    public static void startServer() {
        StandInTestServer.ensureStarted();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void crashIsRecordedWithTheActivityStackAndTheActivitiesFinish() throws Exception {
        host.launch();
        // Advances 1600 ms of app time so HomeActivity.getInstance, read next, gives the activity
        // the last assertion checks.
        host.advance(1600);
        HomeActivity home = HomeActivity.getInstance();
        // The handler is installed some time after launch; a worker started before this would not
        // have its exception pass through MokaUncaughtHandler.
        host.advanceUntil(() -> Thread.getDefaultUncaughtExceptionHandler() instanceof MokaUncaughtHandler);
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("worker broke");
            }
        }, "worker");
        worker.start();
        // The JVM runs the uncaught handler on the worker thread before that thread ends, so once
        // join returns the record can be read.
        worker.join();

        File[] records = new File(host.app().getFilesDir(), "crash_records").listFiles();
        assertNotNull(records);
        assertEquals(1, records.length);
        String record = new String(Files.readAllBytes(records[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(record, record.contains("thread:worker") && record.contains("IllegalStateException: worker broke"));
        assertTrue(record, record.contains(HomeActivity.class.getName()));
        assertTrue(home.isFinishing());
    }
}
