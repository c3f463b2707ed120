package com.tencent.moka.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.moka.protocol.jce.LHFeedDetail;
import com.tencent.moka.protocol.jce.Poster;
import com.tencent.moka.relation.RelationListAdapter;
import com.tencent.moka.standin.StandInBackend;
import com.tencent.moka.standin.StandInServer;
import com.tencent.moka.standin.StandInTestServer;
import com.tencent.qqlive.data.DataLoader;
import com.tencent.qqlive.data.DataPage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Models loading from the stand-in server and reporting to their listeners. */
@RunWith(RobolectricTestRunner.class)
public class ModelStandInTest {
    private static StandInServer server;

    @BeforeClass
    public static void pointAtStandIn() {
        server = StandInTestServer.ensureStarted();
    }

    private static void pumpUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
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
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                errors.add(errCode);
                pages.add(data);
            }
        });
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
        assertEquals(total - StandInBackend.PAGE_SIZE, pages.get(1).getItems().size());
        assertEquals(total, model.getItems().size());
    }

    @Test
    public void followErrorFromTheServerReachesTheListener() throws Exception {
        final long[] changed = {0, 0};
        RelationManager.RelationListener listener = new RelationManager.RelationListenerAdapter() {
            @Override
            public void onItemChanged(int result, long userId) {
                changed[0] = result;
                changed[1] = userId;
            }
        };
        RelationManager.getInstance().addListener(listener);
        // Nobody is logged in: the server refuses the follow.
        RelationManager.getInstance().uploadRelation(10004, true);
        pumpUntil(() -> changed[1] != 0);
        assertEquals(StandInBackend.ERR_NOT_LOGGED_IN, changed[0]);
        assertEquals(10004, changed[1]);
        assertFalse(RelationManager.getInstance().isFromMe(10004));
        RelationManager.getInstance().removeListener(listener);
    }

    @Test
    public void relationListShowsTheFollowsWithAnEndMarker() throws Exception {
        final List<boolean[]> states = new ArrayList<>();
        RelationListAdapter adapter = new RelationListAdapter(10003, 1);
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
}
