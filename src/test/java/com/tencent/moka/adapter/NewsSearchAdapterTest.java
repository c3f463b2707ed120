package com.tencent.moka.adapter;

import static com.tencent.moka.component.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import com.tencent.moka.standin.StandInServer;
import com.tencent.moka.standin.StandInTestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The material list's search adapter against the stand-in server: a preload count asks for further pages of the
 * list that is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsSearchAdapterTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = StandInTestServer.ensureStarted();
    }

    @Test
    public void preloadPagesThePosterSearch() throws Exception {
        // more than one page of feeds, less than two
        int all = server.getBackend().getFeeds().size();
        NewsSearchAdapter adapter = new NewsSearchAdapter();
        adapter.setPreloadCount(1);
        adapter.searchPosters("");

        waitFor(() -> adapter.getDataCount() >= all);
        assertEquals(all, adapter.getDataCount());
    }
}
