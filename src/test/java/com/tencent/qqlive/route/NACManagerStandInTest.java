package com.tencent.qqlive.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.moka.protocol.jce.StGuidGetRequest;
import com.tencent.moka.standin.StandInServer;
import com.tencent.moka.standin.StandInTestServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Routing without a default server: when the access server in use fails, the client moves to the
 * next address, and the first success there fetches the server list (NAC), which takes over.
 */
@RunWith(RobolectricTestRunner.class)
public class NACManagerStandInTest {
    private StandInServer shared;
    private StandInServer fixed;
    private StandInServer listed;

    @After
    public void restore() {
        shared.getBackend().setAvailable(true);
        StandInTestServer.ensureStarted();
        fixed.stop();
        listed.stop();
    }

    @Test
    public void afterAFailureTheServerListTakesOver() throws Exception {
        shared = StandInTestServer.ensureStarted();
        fixed = StandInServer.start();
        listed = StandInServer.start();
        fixed.getBackend().setServers(listed.getAddress());
        RouteManager.configure(fixed.getAddress(), fixed.getAddress(), true);
        RouteManager.setDefaultServer(null);
        shared.getBackend().setAvailable(false);

        // each failed request moves the route on; the server list is fetched on the route's threads
        long end = System.currentTimeMillis() + 60000;
        while (!listed.getAddress().equals(NACManager.getInstance().getServer().ip) && System.currentTimeMillis() < end) {
            ProtocolManagerStandInTest.send(new StGuidGetRequest());
            long deadline = System.currentTimeMillis() + 2000;
            while (!listed.getAddress().equals(NACManager.getInstance().getServer().ip) && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
            }
        }
        assertEquals(NACManager.NACState.RC_SERVER.getValue(), NACManager.getInstance().getStateValue());
        assertEquals(listed.getAddress(), NACManager.getInstance().getServer().ip);
        assertTrue(fixed.getBackend().requestCount("NAC") > 0);
        fixed.stop();
        assertEquals(0, ProtocolManagerStandInTest.send(new StGuidGetRequest())[0]);
    }
}
