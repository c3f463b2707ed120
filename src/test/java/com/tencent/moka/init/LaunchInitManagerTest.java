package com.tencent.moka.init;

import static org.junit.Assert.assertEquals;

import com.tencent.moka.standin.StandInTestServer;
import com.tencent.moka.start.AppHost;

import android.os.SystemClock;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * The start-up stages: 1 at Application.onCreate, 2 on the first activity, 3 on its resume,
 * 5 on Home's resume, 6 fifteen seconds after stage 3, two tasks every 200 ms; main-thread
 * (instant) tasks run on the caller, the others in the init pool.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchInitManagerTest {

    private final AppHost host = new AppHost();

    @BeforeClass
    public static void startServer() {
        StandInTestServer.ensureStarted();
    }

    /** The stage flags live for the process; each test here starts like a new process. */
    @Before
    public void freshProcess() throws Exception {
        for (String flag : Arrays.asList("stage2Started", "stage3Started", "stage4Started", "stage5Started", "stage6Started")) {
            Field field = LaunchInitManager.class.getDeclaredField(flag);
            field.setAccessible(true);
            field.setBoolean(null, false);
        }
        // stage 6 registers its tasks when it starts
        Field groups = LaunchInitManager.class.getDeclaredField("mainTaskGroups");
        groups.setAccessible(true);
        ((android.util.SparseArray<?>) groups.get(null)).remove(6);
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void stagesRunTheirTasksInOrderOnTheirThreads() {
        awaitTasks(2);
        assertEquals(set("StatInitTask stage 1 group 1 on init-thread", "AppInitTask stage 1 group 1 on init-thread"),
                new HashSet<String>(tasks()));

        long launchStart = SystemClock.uptimeMillis();
        host.launch();
        long launchEnd = SystemClock.uptimeMillis();
        awaitTasks(10);
        List<String> afterWelcome = tasks();
        String main = Thread.currentThread().getName();
        assertEquals(Arrays.asList("ImageLibInitTask stage 2 group 0 on " + main, "RefreshInitTask stage 2 group 0 on " + main,
                "MediaPlayerInitTask stage 2 group 0 on " + main), afterWelcome.subList(2, 5));
        assertEquals(set("OmgIdInitTask stage 3 group 1 on init-thread", "BeaconInitTask stage 3 group 1 on init-thread",
                "GlobalInitTask stage 3 group 1 on init-thread", "FrameworkInitTask stage 3 group 1 on init-thread",
                "ConfigInitTask stage 3 group 1 on init-thread"), new HashSet<String>(afterWelcome.subList(5, afterWelcome.size())));

        // Welcome opens Home after 1550 ms: stage 5 on its resume
        host.advance(1600);
        awaitTasks(11);
        assertEquals(Arrays.asList("PlaybackInitTask stage 5 group 1 on init-thread"), tasks().subList(10, tasks().size()));

        // stage 6 fifteen seconds after stage 3 (which ran during launch), two tasks every 200 ms
        host.advance(launchStart + 15000 - 20 - SystemClock.uptimeMillis());
        assertEquals(11, tasks().size());
        host.advance(launchEnd + 15100 - SystemClock.uptimeMillis());
        awaitTasks(13);
        assertEquals(set("CarrierInitTask stage 6 group 1 on init-thread", "X5InitTask stage 6 group 1 on init-thread"),
                new HashSet<String>(tasks().subList(11, tasks().size())));
        assertEquals(13, tasks().size());
        host.advance(200);
        awaitTasks(15);
        assertEquals(set("ReportInitTask stage 6 group 1 on init-thread", "DownloadInitTask stage 6 group 1 on init-thread"),
                new HashSet<String>(tasks().subList(13, tasks().size())));
        assertEquals(15, tasks().size());
        host.advance(200);
        awaitTasks(16);
        assertEquals(Arrays.asList("NetworkInitTask stage 6 group 1 on init-thread"), tasks().subList(15, tasks().size()));
    }

    /** Lets the init pool run (the clock stands still) until n tasks have started, for up to a minute. */
    private static void awaitTasks(int n) {
        long end = System.currentTimeMillis() + 60000;
        while (tasks().size() < n && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    private static Set<String> set(String... items) {
        return new HashSet<String>(Arrays.asList(items));
    }

    private static List<String> tasks() {
        List<String> tasks = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("InitTask")) {
            tasks.add(item.msg);
        }
        return tasks;
    }
}
