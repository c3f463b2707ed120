/*
 * Exercises feed paging through an OnaPagerAdapter built on the application context. Each
 * data-changed callback is recorded in events, and lastNetworkEvent reads the newest one that did
 * not come from cache. collectPlayKeys starts the first load, which must be a header refresh with
 * more pages and the first ten backend feed titles. Each stopLoading call here is followed by a
 * new event: the first brings the remaining feeds and reports no next page, and the second leaves
 * the titles unchanged and free of duplicates.
 */
package com.tencent.moka.adapter.pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.moka.onaview.ONAViewTools;
import com.tencent.moka.protocol.jce.LHFeedDetail;
import com.tencent.moka.protocol.jce.ONALHFeedItem;
import com.tencent.moka.standin.StandInServer;
import com.tencent.moka.standin.StandInTestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The feed list's paging rules, through OnaPagerAdapter, HomeDataManager and FeedHomeTask against the stand-in server:
 * the first page, one more page from the footer, then nothing more; each feed listed once.
 */
@RunWith(RobolectricTestRunner.class)
public class OnaPagerAdapterPagingTest {
    private static StandInServer server;

    /** {ret, isCache, isHeaderRefresh, hasNextPage, isDataError, hasNew} as the fragments read them. */
    private final List<Object[]> events = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        server = StandInTestServer.ensureStarted();
    }

    /**
     * Idling the main looper runs callbacks posted from background threads, and the 20 ms sleep
     * gives those threads time to work; it fails after 60 s of wall-clock time.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Every item is assumed to wrap an ONALHFeedItem; any other kind would fail the cast.
     */
    private static List<String> titles(OnaPagerAdapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getDataCount(); i++) {
            ONAViewTools.ViewItem item = adapter.getOnaItem(i);
            titles.add(((ONALHFeedItem) item.data).feed.title);
        }
        return titles;
    }

    /**
     * Index 1 is isCache; events are scanned from the newest so cached results are skipped, and
     * null means no network result has arrived yet.
     */
    private Object[] lastNetworkEvent() {
        for (int i = events.size() - 1; i >= 0; i--) {
            if (!(Boolean) events.get(i)[1]) {
                return events.get(i);
            }
        }
        return null;
    }

    @Test
    public void timelinePagesOnceThenStops() throws Exception {
        List<LHFeedDetail> feeds = server.getBackend().getFeeds();
        OnaPagerAdapter adapter = new OnaPagerAdapter(RuntimeEnvironment.getApplication(), 0, 0);
        adapter.setDataChangedListener((ret, isCache, isHeaderRefresh, hasNext, isEmpty, hasNew) ->
                events.add(new Object[]{ret, isCache, isHeaderRefresh, hasNext, isEmpty, hasNew}));

        adapter.collectPlayKeys();
        waitFor(() -> lastNetworkEvent() != null);
        Object[] first = lastNetworkEvent();
        // The first network result must report ret 0.
        assertEquals(0, first[0]);
        assertTrue("the first page is a header refresh", (Boolean) first[2]);
        assertTrue("more pages", (Boolean) first[3]);
        List<String> expected = new ArrayList<>();
        for (LHFeedDetail feed : feeds) {
            expected.add(feed.title);
        }
        // The first page holds exactly the first ten backend feeds, in backend order.
        assertEquals(expected.subList(0, 10), titles(adapter));

        int seen = events.size();
        adapter.stopLoading();
        waitFor(() -> events.size() > seen);
        // After one more page, every backend feed is listed in backend order and the newest
        // network event reports no next page.
        assertEquals(expected, titles(adapter));
        assertFalse("last page", (Boolean) lastNetworkEvent()[3]);

        // A further event must still arrive, yet the titles stay the same and the set's size
        // equals the list's size, so no feed appears twice.
        int seen2 = events.size();
        adapter.stopLoading();
        waitFor(() -> events.size() > seen2);
        assertEquals("nothing more, nothing twice", expected, titles(adapter));
        assertEquals(expected.size(), new HashSet<>(titles(adapter)).size());
    }
}
