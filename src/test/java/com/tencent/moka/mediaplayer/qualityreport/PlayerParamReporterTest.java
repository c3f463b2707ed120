/*
 * Feeds PlayerParamReporter numbered events and reads each report back from the log text it
 * writes, captured by a LogListener installed with MediaPlayerApi2.setLogListener. Two latches let
 * a test hold the first report mid-send while it feeds in the next play's events, checking that
 * the reporter keeps each play's values apart. The @After step opens the latch, releases the
 * reporter and removes the listener, so no blocked report thread or global listener outlives a
 * test.
 */
package com.tencent.moka.mediaplayer.qualityreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.moka.mediaplayer.api.MediaPlayerApi2;
import com.tencent.moka.mediaplayer.api.TVK_PlayerVideoInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The player's quality reports: each goes out from the reporter's own thread, and its text is
 * logged as it goes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerParamReporterTest {

    /**
     * Written on the report thread and read on the test thread, hence a copy-on-write list.
     */
    private final List<String> reports = new CopyOnWriteArrayList<>();
    /**
     * Counted down when the first report's text is logged, while that report is being sent.
     */
    private final CountDownLatch firstReportSending = new CountDownLatch(1);
    /**
     * Opened by the test; until then the logging call for the first report blocks.
     */
    private final CountDownLatch firstReportMayGo = new CountDownLatch(1);
    private PlayerParamReporter reporter;

    /** Records each report's text; the first one waits on the report thread until it may go. */
    private final MediaPlayerApi2.LogListener reportLog = new MediaPlayerApi2.LogListener() {
        @Override
        public int info(String tag, String msg) {
            // Only lines with the report marker are recorded; other info logs pass through.
            if (msg.contains("PlayerParamReportMgr:report{")) {
                reports.add(msg);
                if (reports.size() == 1) {
                    firstReportSending.countDown();
                    try {
                        // Blocks the thread doing the logging, holding back the first report; the
                        // 10 s limit keeps a latch that is never opened from hanging that thread
                        // for good.
                        firstReportMayGo.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag that catching the exception cleared.
                        Thread.currentThread().interrupt();
                    }
                }
            }
            return 0;
        }

        @Override
        public int warning(String tag, String msg) {
            return 0;
        }

        @Override
        public int error(String tag, String msg) {
            return 0;
        }

        @Override
        public int debug(String tag, String msg) {
            return 0;
        }

        @Override
        public int verbose(String tag, String msg) {
            return 0;
        }
    };

    @After
    public void releaseReporter() {
        // Opening the latch first lets any report thread still waiting in info() return before the
        // reporter is released.
        firstReportMayGo.countDown();
        if (reporter != null) {
            reporter.release();
        }
        // The log listener is global, so it is cleared to keep later tests' logs out of this list.
        MediaPlayerApi2.setLogListener(null);
    }

    /**
     * Builds the map passed as an event's last argument; its downloadkit value shows up in the
     * report as downloadkit=N.
     */
    private static HashMap<String, Object> downloadKit(int kit) {
        HashMap<String, Object> ext = new HashMap<>();
        ext.put("downloadkit", kit);
        return ext;
    }

    @Test
    public void theNextPlaysVideoIsReportedWhenItStartsWhileThePlayBeforeIsStillReported() throws Exception {
        MediaPlayerApi2.setLogListener(reportLog);
        reporter = new PlayerParamReporter(RuntimeEnvironment.getApplication());
        // The first play's events: 12 with its video info, 200 with downloadkit 0, then 2001,
        // after which its report is sent.
        reporter.onEvent(12, 0, 0, "", new TVK_PlayerVideoInfo(2, "vidFirst", null));
        reporter.onEvent(200, 0, 0, "", downloadKit(0));
        reporter.onEvent(2001, 0, 0, "", null);
        // Waiting here ensures the first report is in flight and blocked in the listener before
        // the second play starts.
        assertTrue(firstReportSending.await(10, TimeUnit.SECONDS));

        // The next play opens while the first play's final report is being sent.
        reporter.onEvent(12, 0, 0, "", new TVK_PlayerVideoInfo(2, "vidSecond", null));
        reporter.onEvent(200, 0, 0, "", downloadKit(1));
        // The first report is let go only after the second play has set its vid and downloadkit,
        // so it must still carry vidFirst.
        firstReportMayGo.countDown();
        reporter.onEvent(2001, 0, 0, "", null);

        long deadline = System.currentTimeMillis() + 10000;
        // Polls for up to 10 s for the second report to be logged.
        while (reports.size() < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(2, reports.size());
        assertTrue(reports.get(0), reports.get(0).contains("vid=vidFirst"));
        assertTrue(reports.get(1), reports.get(1).contains("vid=vidSecond"));
        assertTrue(reports.get(1), reports.get(1).contains("downloadkit=1"));
    }

    @Test
    public void aStepOfAFewHundredMillisecondsIsReportedInMilliseconds() throws Exception {
        MediaPlayerApi2.setLogListener(reportLog);
        // Nothing needs holding in this test, so the latch is opened before any report.
        firstReportMayGo.countDown();
        reporter = new PlayerParamReporter(RuntimeEnvironment.getApplication());
        reporter.onEvent(5, 0, 0, "http://video.example/v.mp4", null);
        // The 300 ms between event 5 and event 201 is the step reported as getvinforesms.
        Thread.sleep(300);
        reporter.onEvent(201, 0, 0, "", null);
        reporter.onEvent(2001, 0, 0, "", null);

        assertTrue(firstReportSending.await(10, TimeUnit.SECONDS));
        Matcher step = Pattern.compile("getvinforesms=(\\d+)").matcher(reports.get(0));
        assertTrue(reports.get(0), step.find());
        long ms = Long.parseLong(step.group(1));
        // about 300, where nanoseconds would give about 300000000
        assertTrue("getvinforesms=" + ms, ms < 60000);
    }
}
