/*
 * Logs in through LoginTestSupport with RouteManager pointed at the server, builds HomeActivity,
 * clicks the Me tab and looks up MyFeedsFragment by tag. It waits until the adapter holds more
 * than one item, then compares the feed titles, in backend order, with the backend's feeds whose
 * creator is 10001, using TimelineFragmentTest.titles. It also compares the header's name text
 * with that user's nick. The two header entries are checked only through the intents the
 * Robolectric shadow records for started activities.
 */
package com.tencent.moka.fragment2;

import static com.tencent.moka.component.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.activity.HomeActivity;
import com.tencent.moka.activity.MessageCenterActivity;
import com.tencent.moka.activity.SettingActivity;
import com.tencent.moka.component.login.LoginTestSupport;
import com.tencent.moka.onaview.local.UserHeadView;
import com.tencent.moka.protocol.jce.LHFeedDetail;
import com.tencent.moka.standin.StandInServer;
import com.tencent.moka.standin.StandInTestServer;
import com.tencent.qqlive.route.RouteManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The Me tab on Home: the logged-in user's profile header and own feeds from the stand-in server, and its entries to
 * the message center and Settings.
 */
@RunWith(RobolectricTestRunner.class)
public class MyFeedsFragmentTest {
    /**
     * Static because the class-level setup fills it once and the test reads its address and
     * backend.
     */
    private static StandInServer server;
    /**
     * Stays null if the test fails before building Home; closeHome then skips the teardown.
     */
    private ActivityController<HomeActivity> home;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInTestServer.ensureStarted();
    }

    @After
    public void closeHome() {
        if (home != null) {
            // Runs the activity's lifecycle down to destroy, so it does not outlive the test.
            home.pause().stop().destroy();
        }
    }

    /**
     * Only children the recycler view has attached are scanned, so this returns null until the
     * header row is laid out; the test therefore waits on it.
     */
    private static UserHeadView headView(MyFeedsFragment me) {
        for (int i = 0; i < me.recyclerView.getChildCount(); i++) {
            if (me.recyclerView.getChildAt(i) instanceof UserHeadView) {
                return (UserHeadView) me.recyclerView.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void meTabShowsTheUsersProfileAndFeeds() throws Exception {
        RouteManager.setDefaultServer(server.getAddress());
        LoginTestSupport.setUp("20001");
        LoginTestSupport.loginWithQQ();
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.get().findViewById(R.id.tab_me).performClick();
        MyFeedsFragment me = (MyFeedsFragment) home.get().getSupportFragmentManager().findFragmentByTag("MyFeedsFragment1");
        // The adapter is null until the fragment sets it up, so it is checked first within the
        // same poll.
        waitFor(() -> me.adapter != null && me.refreshView.getVisibility() == View.VISIBLE && me.adapter.getDataCount() > 1);

        List<String> own = new ArrayList<>();
        for (LHFeedDetail feed : server.getBackend().getFeeds()) {
            // Only feeds created by user 10001 belong on this tab; the backend's order is kept.
            if (feed.feedBasic.creatorId == 10001) {
                own.add(feed.title);
            }
        }
        // List equality compares position by position, so a missing, extra or reordered feed fails
        // the test.
        assertEquals(own, TimelineFragmentTest.titles(me));
        waitFor(() -> headView(me) != null);
        assertEquals(server.getBackend().getUser(10001).nick,
                ((TextView) headView(me).findViewById(R.id.text_user_name)).getText().toString());

        // getNextStartedActivity removes the intent it returns, so each assert sees only the
        // activity started by the click just before it.
        me.rootView.findViewById(R.id.image_right).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
        me.rootView.findViewById(R.id.view_message_entry_user).performClick();
        assertEquals(MessageCenterActivity.class.getName(),
                shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
