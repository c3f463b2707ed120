/*
 * Each test logs in with RouteManager pointed at the server, builds HomeActivity, takes
 * RecommendFragment by tag and waits until its current TimelineFragment has a recycler view. What
 * is shown is read from two sides: titles reads the feed titles from the adapter data, and
 * firstCardTitle reads the text of the first feed card that is laid out. Both are compared with
 * the backend's feed list, which tests grow with addFeed. Touches are sent as raw MotionEvents
 * with the main looper idled between them, so the views' own gesture handling runs. closeHome
 * restores the default server, because errorTipRetriesWhenTapped points it elsewhere.
 */
package com.tencent.moka.fragment2;

import static com.tencent.moka.component.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.activity.HomeActivity;
import com.tencent.moka.component.login.LoginTestSupport;
import com.tencent.moka.onaview.ONALHFeedItemView;
import com.tencent.moka.onaview.ONAViewTools;
import com.tencent.moka.protocol.jce.LHFeedDetail;
import com.tencent.moka.protocol.jce.ONALHFeedItem;
import com.tencent.moka.standin.StandInServer;
import com.tencent.moka.standin.StandInTestServer;
import com.tencent.moka.view.tipsview.CommonTipsView;
import com.tencent.qqlive.recyclerview.ONARecyclerView;
import com.tencent.qqlive.route.RouteManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The Recommend tab's timeline channel on Home, logged in, against the stand-in server: its feed cards, one more page
 * from the footer, a pull refresh that brings the server's new feed, and the error tip with its retry.
 */
@RunWith(RobolectricTestRunner.class)
public class TimelineFragmentTest {
    private static StandInServer server;
    private ActivityController<HomeActivity> home;
    /**
     * Set by openTimeline; tab() searches its view for channel tabs.
     */
    private RecommendFragment recommend;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInTestServer.ensureStarted();
    }

    @Before
    public void logIn() throws Exception {
        RouteManager.setDefaultServer(server.getAddress());
        LoginTestSupport.setUp("20001");
        LoginTestSupport.loginWithQQ();
    }

    @After
    public void closeHome() {
        // setDefaultServer is a static setting, so it is restored even when a test fails after
        // changing it; otherwise later tests would inherit the failing address.
        RouteManager.setDefaultServer(server.getAddress());
        if (home != null) {
            home.pause().stop().destroy();
        }
    }

    private TimelineFragment openTimeline() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        recommend = (RecommendFragment) home.get().getSupportFragmentManager()
                .findFragmentByTag("RecommendFragment0");
        // The current fragment and its recycler view both appear only after the pager creates the
        // fragment and builds its view, so both checks are needed.
        waitFor(() -> recommend.getCurrentFragment() != null && recommend.getCurrentFragment().recyclerView != null);
        return recommend.getCurrentFragment();
    }

    /**
     * Static and package-private so MyFeedsFragmentTest can reuse it. It walks adapter data rather
     * than views, so it includes items that are not laid out and skips items whose data is not an
     * ONALHFeedItem.
     */
    static List<String> titles(BaseFeedFragment page) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < page.adapter.getDataCount(); i++) {
            Object data = ((ONAViewTools.ViewItem) page.adapter.getItem(i)).data;
            if (data instanceof ONALHFeedItem) {
                titles.add(((ONALHFeedItem) data).feed.title);
            }
        }
        return titles;
    }

    /**
     * Returns null while no feed card is attached; the waitFor conditions use "text".equals(...),
     * so a null simply keeps them waiting.
     */
    static String firstCardTitle(ONARecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child instanceof ONALHFeedItemView) {
                return ((TextView) child.findViewById(R.id.text_feed_item_title)).getText().toString();
            }
        }
        return null;
    }

    private List<String> serverTitles() {
        List<String> titles = new ArrayList<>();
        for (LHFeedDetail feed : server.getBackend().getFeeds()) {
            titles.add(feed.title);
        }
        return titles;
    }

    @Test
    public void channelShowsTheServersFeedsAndPagesOnce() throws Exception {
        TimelineFragment page = openTimeline();
        List<String> all = serverTitles();
        waitFor(() -> page.refreshView.getVisibility() == View.VISIBLE && page.adapter.getDataCount() > 0);
        // The first page holds the server's first ten feeds; subList(0, 10) needs at least ten of
        // them.
        assertEquals(all.subList(0, 10), titles(page));
        assertEquals(all.get(0), firstCardTitle(page.recyclerView));

        page.onFooterRefresh();
        waitFor(() -> page.adapter.getDataCount() == all.size());
        // The second footer refresh must add nothing. After a 500 ms idle the whole list is
        // compared, so a duplicate or an extra page would fail.
        page.onFooterRefresh();
        LoginTestSupport.idle(500);
        assertEquals("each feed once, and no more pages", all, titles(page));
    }

    @Test
    public void pullRefreshShowsTheNewFeedTheServerAdded() throws Exception {
        TimelineFragment page = openTimeline();
        waitFor(() -> page.adapter.getDataCount() > 0);
        // Added after the first load, so only a refresh can bring it; the waits expect it at the
        // top.
        server.getBackend().addFeed("f_new", 10002, "Fresh from the oven");

        // The user pulls the list down and lets go.
        View root = home.get().getWindow().getDecorView();
        int[] at = new int[2];
        page.refreshView.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        // Twelve events: i=0 is DOWN, 1 to 10 are MOVE, and 11 is UP. y starts 20 px below the
        // refresh view's top and moves 30 px per step to 320 px at i=10; min keeps UP at 320, so
        // the pull is 300 px, each step followed by 20 ms of looper time.
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0] + 50, at[1] + 20 + 30 * Math.min(i, 10), 0));
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        waitFor(() -> "Fresh from the oven".equals(titles(page).get(0)));
        waitFor(() -> "Fresh from the oven".equals(firstCardTitle(page.recyclerView)));
    }

    /** A tap as a channel tab's own touch handling gets it. */
    private View tab(String title) {
        // findViewsWithText matches views whose text contains the title, ignoring case. The loop
        // keeps only text_tab_title views and returns the parent of the last one, or null when
        // none matches.
        ArrayList<View> found = new ArrayList<>();
        recommend.getView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        View tab = null;
        for (View text : found) {
            tab = text.getId() == R.id.text_tab_title ? (View) text.getParent() : tab;
        }
        return tab;
    }

    private void tapTab(String title) {
        View tab = tab(title);
        long now = SystemClock.uptimeMillis();
        // Coordinates (5, 5) are in the tab's own frame; UP comes 50 ms after DOWN, then 150 ms of
        // idle lets the tap be handled. The two back-to-back calls below are expected to count as
        // a double tap.
        tab.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        tab.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
    }

    @Test
    public void doubleTapOnTheChannelTabRefreshesAndATapOnAnotherSwitches() throws Exception {
        TimelineFragment page = openTimeline();
        waitFor(() -> page.adapter.getDataCount() > 0);
        server.getBackend().addFeed("f_tab", 10002, "Tapped in");

        tapTab("Recommend");
        tapTab("Recommend");
        waitFor(() -> "Tapped in".equals(titles(page).get(0)));

        // Explore's red dot tells of the server's new badge version until the user opens it.
        waitFor(() -> tab("Explore").findViewById(R.id.red_dot).getVisibility() == View.VISIBLE);
        tapTab("Explore");
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, tab("Explore").findViewById(R.id.red_dot).getVisibility());
        // A switch means a different current fragment, and that fragment must also have loaded
        // items.
        waitFor(() -> recommend.getCurrentFragment() != page && recommend.getCurrentFragment().adapter.getDataCount() > 0);
    }

    @Test
    public void errorTipRetriesWhenTapped() throws Exception {
        // The test expects this address to fail, so the first load ends in the network error tip
        // with the list hidden.
        RouteManager.setDefaultServer("127.0.0.1:1");
        TimelineFragment page = openTimeline();
        CommonTipsView tips = page.tipsView;
        waitFor(tips::isTipShown);
        assertEquals(View.GONE, page.refreshView.getVisibility());
        assertEquals(page.getString(R.string.common_network_error),
                ((TextView) tips.findViewById(R.id.text_common_tips)).getText().toString());

        // The retry uses whatever default server is set when the tip is tapped, so the address is
        // restored before the click.
        RouteManager.setDefaultServer(server.getAddress());
        tips.performClick();
        waitFor(() -> page.refreshView.getVisibility() == View.VISIBLE && page.adapter.getDataCount() > 0);
        assertEquals(View.GONE, tips.getVisibility());
        assertEquals(serverTitles().get(0), titles(page).get(0));
    }
}
