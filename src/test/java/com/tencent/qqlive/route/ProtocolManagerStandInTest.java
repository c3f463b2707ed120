/*
 * Sends JCE requests through ProtocolManager to the server StandInTestServer starts and checks
 * three things: paging of the feed response, the two levels of error code, and how route
 * connection errors are reported. send is package-private and static so NACManagerStandInTest can
 * reuse it. It blocks until the listener has run and hands back the code and the response.
 */
package com.tencent.qqlive.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.moka.protocol.jce.GetApolloAuthKeyRequest;
import com.tencent.moka.protocol.jce.GetUserProfileRequest;
import com.tencent.moka.protocol.jce.GetUserProfileResponse;
import com.tencent.moka.protocol.jce.LHFeedHomeRequest;
import com.tencent.moka.protocol.jce.LHFeedHomeResponse;
import com.tencent.moka.protocol.jce.ONALHFeedItem;
import com.tencent.moka.protocol.jce.StGuidGetRequest;
import com.tencent.moka.standin.StandInBackend;
import com.tencent.moka.standin.StandInServer;
import com.tencent.moka.standin.StandInTestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Requests sent with ProtocolManager over the app's own route (RouteConfigurator, RouteBridge) to the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolManagerStandInTest {
    private static StandInServer server;

    @BeforeClass
    public static void pointAtStandIn() {
        server = StandInTestServer.ensureStarted();
    }

    /** Sends the request and waits for the listener: {errCode, response}. */
    static Object[] send(JceStruct request) throws InterruptedException {
        final Object[] result = new Object[2];
        // The listener runs off the test thread. It counts the latch down only after writing both
        // slots, so the reads after await see them.
        final CountDownLatch done = new CountDownLatch(1);
        ProtocolManager.getInstance().sendRequest(ProtocolManager.nextRequestId(), request, (id, err, req, rsp) -> {
            result[0] = err;
            result[1] = rsp;
            done.countDown();
        });
        // await returns false after 60 s, and the assert then fails instead of returning empty
        // slots.
        assertTrue(done.await(60, TimeUnit.SECONDS));
        return result;
    }

    @Test
    public void requestComesBackParsedPageByPage() throws Exception {
        LHFeedHomeRequest request = new LHFeedHomeRequest();
        Object[] first = send(request);
        assertEquals(0, first[0]);
        LHFeedHomeResponse page = (LHFeedHomeResponse) first[1];
        int total = server.getBackend().getFeeds().size();
        // The first page must be full and the second must hold the rest with no further page. So
        // the backend's total lies between PAGE_SIZE + 1 and 2 × PAGE_SIZE; with PAGE_SIZE + k
        // feeds, the second page returns k.
        assertEquals(StandInBackend.PAGE_SIZE, page.mainData.size());
        assertTrue(page.hasNextPage);
        ONALHFeedItem item = new ONALHFeedItem();
        // Each entry carries its item as serialized bytes, read here into an ONALHFeedItem. A
        // matching first title shows the backend's order is kept.
        item.readFrom(new JceInputStream(page.mainData.get(0).item.data));
        assertEquals(server.getBackend().getFeeds().get(0).title, item.feed.title);

        // The same request is reused with the previous response's pageContext to ask for the next
        // page.
        request.pageContext = page.pageContext;
        LHFeedHomeResponse next = (LHFeedHomeResponse) send(request)[1];
        assertEquals(total - StandInBackend.PAGE_SIZE, next.mainData.size());
        assertFalse(next.hasNextPage);
    }

    @Test
    public void serverErrorsReachTheListener() throws Exception {
        // The head's error code (a command the server doesn't answer), then the response's own errCode.
        assertEquals(3000000 + StandInBackend.ERR_UNKNOWN_COMMAND, send(new GetApolloAuthKeyRequest())[0]);
        // The transport code is 0 here even though the body reports an error, so both codes are
        // checked separately.
        Object[] profile = send(new GetUserProfileRequest());
        assertEquals(0, profile[0]);
        assertEquals(StandInBackend.ERR_NOT_LOGGED_IN, ((GetUserProfileResponse) profile[1]).errCode);
    }

    @Test
    public void connectionErrorsAreReportedWithoutProbingTheNetwork() throws Exception {
        // Starting and then stopping a server leaves an address with nothing listening on it.
        StandInServer down = StandInServer.start();
        down.stop();
        // The restore in finally points later requests, in this class and in others sharing the
        // route, back at the running server.
        RouteManager.setDefaultServer(down.getAddress());
        try {
            assertEquals(-824, send(new StGuidGetRequest())[0]);
        } finally {
            RouteManager.setDefaultServer(server.getAddress());
        }
        // The handler's code comes back as it is: no probe of an outside address replaces it.
        for (int code = -827; code <= -820; code++) {
            // reportResult is called directly with each of the eight codes from -827 to -820 and
            // must return each one unchanged.
            assertEquals(code, RouteManager.reportResult(1, code, null, null, new StGuidGetRequest(), null, null));
        }
    }
}
