/*
 * Runs the app's list models and loader tasks against the server that StandInTestServer starts
 * once for the class. Each test checks what reaches the listener: pages, error codes, cache flags,
 * has-more and item counts. Loads finish off the main thread and post their results back, so
 * pumpUntil drains the main looper in a loop until the test's condition holds. Expected counts
 * come from StandInBackend's own data, its feed list and PAGE_SIZE, rather than from fixed
 * numbers, except where a test names a user id or adds its own device videos.
 */
package com.tencent.moka.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.moka.cache.CacheKeys;
import com.tencent.moka.protocol.jce.LHFeedDetail;
import com.tencent.moka.protocol.jce.MKRelationUI;
import com.tencent.moka.protocol.jce.Poster;
import com.tencent.moka.relation.RelationListAdapter;
import com.tencent.moka.standin.StandInBackend;
import com.tencent.moka.standin.StandInServer;
import com.tencent.moka.standin.StandInTestServer;
import com.tencent.moka.start.DeviceMedia;
import com.tencent.qqlive.data.DataLoader;
import com.tencent.qqlive.data.DataPage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** Models loading from the stand-in server and reporting to their listeners. */
@RunWith(RobolectricTestRunner.class)
public class ModelStandInTest {
    /**
     * Shared by all tests; ensureStarted returns the server that is already running, or starts
     * one.
     */
    private static StandInServer server;

    @BeforeClass
    public static void pointAtStandIn() {
        server = StandInTestServer.ensureStarted();
    }

    /**
     * Checks the condition before each round, so a condition already met returns at once.
     * Otherwise it drains the main looper and sleeps 10 ms per round, failing after 60 s.
     */
    private static void pumpUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void listModelPagesTwiceOnTheMainThread() throws Exception {
        final List<DataPage<Poster>> pages = new ArrayList<>();
        final List<Integer> errors = new ArrayList<>();
        VideoListModel model = new VideoListModel();
        model.addListener(new DataLoader.LoadListener<DataPage<Poster>>() {
            @Override
            public void onResult(DataLoader loader, int errCode, boolean isCacheData, DataPage<Poster> data) {
                // Results must be delivered on the main thread.
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                errors.add(errCode);
                pages.add(data);
            }
        });
        // Read from the backend so the expected counts follow whatever feeds it serves.
        List<LHFeedDetail> feeds = server.getBackend().getFeeds();
        int total = feeds.size();

        model.loadVideoList("", "");
        pumpUntil(() -> pages.size() == 1);
        assertEquals(0, (int) errors.get(0));
        assertTrue(pages.get(0).isFromCache());
        assertTrue(pages.get(0).hasMore());
        assertEquals(StandInBackend.PAGE_SIZE, pages.get(0).getItems().size());
        assertEquals(feeds.get(0).title, pages.get(0).getItems().get(0).firstLine);

        model.loadMore();
        pumpUntil(() -> pages.size() == 2);
        assertEquals(0, (int) errors.get(1));
        assertFalse(pages.get(1).isFromCache());
        assertFalse(pages.get(1).hasMore());
        // The second page holds the rest. With, for example, 30 feeds and PAGE_SIZE 20, that is
        // 10; hasMore false means all feeds fit in two pages.
        assertEquals(total - StandInBackend.PAGE_SIZE, pages.get(1).getItems().size());
        // The model keeps the items of both pages together.
        assertEquals(total, model.getItems().size());
    }

    @Test
    public void errorCodeFromTheServerReachesTheListener() throws Exception {
        final List<Integer> errors = new ArrayList<>();
        RelationListModel model = new RelationListModel(99999, 1, true);
        model.addListener(new DataLoader.LoadListener<DataPage<MKRelationUI>>() {
            @Override
            public void onResult(DataLoader loader, int errCode, boolean isCacheData, DataPage<MKRelationUI> data) {
                errors.add(errCode);
            }
        });
        // No such user: the response carries the server's error code.
        model.loadCacheAsync();
        pumpUntil(() -> !errors.isEmpty());
        // The server's error code reaches the listener unchanged, and the failed load leaves no
        // items.
        assertEquals(StandInBackend.ERR_NOT_FOUND, (int) errors.get(0));
        assertTrue(model.getItems().isEmpty());
    }

    @Test
    public void relationListShowsTheFollowsWithAnEndMarker() throws Exception {
        final List<boolean[]> states = new ArrayList<>();
        RelationListAdapter adapter = new RelationListAdapter(10003, 1);
        // Every callback must carry error 0; each call's flags are recorded as isFirst, hasMore,
        // isEmpty.
        adapter.setListener((err, isFirst, hasMore, isEmpty) -> {
            assertEquals(0, err);
            states.add(new boolean[]{isFirst, hasMore, isEmpty});
        });
        adapter.refresh();
        pumpUntil(() -> states.size() == 1);
        assertTrue(states.get(0)[0]);
        assertFalse(states.get(0)[1]);
        assertFalse(states.get(0)[2]);
        // User 10003 follows 10004; the last page ends with a blank item for the "no more" row.
        assertEquals(2, adapter.getDataCount());
    }

    @Test
    public void homeFeedFirstPageIsServedFromItsCacheOnTheNextStart() throws Exception {
        final List<Object[]> results = new ArrayList<>();
        DataLoader.LoadListener<FeedHomeTask.FeedHomePage> listener = new DataLoader.LoadListener<FeedHomeTask.FeedHomePage>() {
            @Override
            public void onResult(DataLoader loader, int errCode, boolean isCacheData, FeedHomeTask.FeedHomePage page) {
                results.add(new Object[]{isCacheData, page});
            }
        };
        FeedHomeTask first = new FeedHomeTask(0, 0);
        first.addListener(listener);
        first.loadCacheAsync();
        // The task may deliver a cached result first, so the wait is for a result with isCacheData
        // false; the last entry is then the server's page.
        pumpUntil(() -> results.stream().anyMatch(r -> !(Boolean) r[0]));
        FeedHomeTask.FeedHomePage fromServer = (FeedHomeTask.FeedHomePage) results.get(results.size() - 1)[1];
        assertTrue(fromServer.isFromCache());
        assertEquals(StandInBackend.PAGE_SIZE, fromServer.getItems().size());

        // A new task for the same user and type (the next start) reads the saved first page.
        File saved = new File(CacheKeys.buildPath(0, 0));
        // The page is saved asynchronously; waiting until the file at CacheKeys.buildPath(0, 0)
        // has content keeps the next task from reading it before the save.
        pumpUntil(() -> saved.length() > 0);
        results.clear();
        FeedHomeTask next = new FeedHomeTask(0, 0);
        next.addListener(listener);
        next.loadCacheAsync();
        pumpUntil(() -> !results.isEmpty());
        // The new task's first result must come from the cache.
        assertTrue((Boolean) results.get(0)[0]);
        FeedHomeTask.FeedHomePage cached = (FeedHomeTask.FeedHomePage) results.get(0)[1];
        assertEquals(StandInBackend.PAGE_SIZE, cached.getItems().size());
        // Item data classes are compared, not values, so the cached page must rebuild the same
        // kind of item.
        assertEquals(fromServer.getItems().get(0).data.getClass(), cached.getItems().get(0).data.getClass());
    }

    @Test
    public void localVideosNextPageStartsAfterTheRowsTheFirstPageRead() throws Exception {
        // 48 videos, newest first: three .3gp files among the first rows are not listed.
        for (int i = 0; i < 48; i++) {
            // Indices 45 to 47 get .3gp and are not listed, leaving 45 .mp4 videos; 3000 is passed
            // as it stands.
            DeviceMedia.addVideo("v" + i + (i >= 45 ? ".3gp" : ".mp4"), 3000);
        }
        final List<Integer> results = new ArrayList<>();
        LocalVideoTask task = new LocalVideoTask();
        task.addListener(new DataLoader.LoadListener<DataPage<LocalVideoTask.VideoItem>>() {
            @Override
            public void onResult(DataLoader loader, int errCode, boolean isCacheData, DataPage<LocalVideoTask.VideoItem> data) {
                results.add(errCode);
            }
        });
        task.loadCacheAsync();
        pumpUntil(() -> results.size() == 1);
        // The second page must continue from where the first stopped reading rows.
        task.loadMore();
        pumpUntil(() -> results.size() == 2);
        Set<String> paths = new HashSet<>();
        for (LocalVideoTask.VideoItem item : task.getItems()) {
            paths.add(item.path);
        }
        assertEquals(45, task.getItems().size());
        // A path set as large as the item list shows no video appears twice. If the next page
        // started at the count of listed items instead of rows read, the three skipped rows would
        // shift it back and repeat videos.
        assertEquals(45, paths.size());
    }
}
