/*
 * Checks stat events against the backend of the server StandInTestServer starts. One test reports
 * an event through CustomEventReporter and looks for its name and key-value pair in the received
 * reports. The other points StatConfig's report URL at a local socket that accepts a connection
 * and closes it, tracks an event, restores the URL and tracks a second event. Both events must
 * then arrive. Both tests find the reports through received.
 */
package com.tencent.odk;

import static org.junit.Assert.assertTrue;

import com.tencent.moka.mediaplayer.report.CustomEventReporter;
import com.tencent.moka.standin.StandInServer;
import com.tencent.moka.standin.StandInTestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * A player event goes through the stats service to the stats server.
 */
@RunWith(RobolectricTestRunner.class)
public class StatReportTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = StandInTestServer.ensureStarted();
    }

    private static boolean received(String text) throws InterruptedException {
        // Checks every 50 ms for up to 30 s and returns true as soon as any report contains the
        // text. After the deadline it returns false, so the assertTrue calling it fails.
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline) {
            for (String report : server.getBackend().statReports()) {
                if (report.contains(text)) {
                    return true;
                }
            }
            Thread.sleep(50);
        }
        return false;
    }

    @Test
    public void playerEventIsSent() throws Exception {
        CustomEventReporter.reportCustomEvent("bu_stat_event", "scene", "home");
        // The text is matched as a quoted "ei":"name" substring of each report.
        assertTrue(received("\"ei\":\"bu_stat_event\""));
        assertTrue(received("\"scene\":\"home\""));
    }

    @Test
    public void eventsOfAFailedSendGoWithTheNextOne() throws Exception {
        String url = StatConfig.getStatReportUrl();
        // a server that drops the connection unanswered: the send fails once it has reached it
        try (ServerSocket dropping = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // If the send never connects, accept throws after 30 s and fails the test instead of
            // hanging.
            dropping.setSoTimeout(30000);
            StatConfig.setStatReportUrl("http://127.0.0.1:" + dropping.getLocalPort() + "/mkvcollect");
            StatService.trackCustomKVEvent(org.robolectric.RuntimeEnvironment.getApplication(), "bu_lost_event", new java.util.Properties());
            // The one connection is accepted and closed with no reply, so the send fails after
            // reaching the socket.
            dropping.accept().close();
        }
        // The URL is restored before the second event. The first event is expected to arrive with
        // that send, so the lost event is checked after the new one.
        StatConfig.setStatReportUrl(url);
        StatService.trackCustomKVEvent(org.robolectric.RuntimeEnvironment.getApplication(), "bu_next_event", new java.util.Properties());
        assertTrue(received("\"ei\":\"bu_next_event\""));
        assertTrue(received("\"ei\":\"bu_lost_event\""));
    }
}
