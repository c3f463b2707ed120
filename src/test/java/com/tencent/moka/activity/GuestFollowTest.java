/*
 * Each test logs in through LoginTestSupport and initialises RelationManager, then opens pages
 * through ActionManager.openUrl as the app's links do. It takes the intent that was started and
 * builds that activity from it. Follow and unfollow are checked both on the StandInServer
 * backend's following set and by searching the laid-out view tree for row texts. The helpers
 * measure the decor view at a fixed large size, so list rows get bound, and then search only
 * visible TextViews by substring.
 */
package com.tencent.moka.activity;

import static com.tencent.moka.component.login.LoginTestSupport.idle;
import static com.tencent.moka.component.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.action.ActionManager;
import com.tencent.moka.component.login.LoginTestSupport;
import com.tencent.moka.model.RelationManager;
import com.tencent.moka.standin.StandInServer;

import org.junit.Before;
import com.tencent.moka.standin.StandInTestServer;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Another user's profile and following them, logged in as 10001 against the stand-in server: the guest page shows
 * the user's feeds and follow button, a follow shows in the following list and an unfollow removes it.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestFollowTest {
    /**
     * The counter is static, so across all tests each opened URL gets a different trailing n
     * value.
     */
    private static int opened;
    private StandInServer server;

    /** Before the app starts: its start-up tasks already send requests. */
    @BeforeClass
    public static void startServer() {
        StandInTestServer.ensureStarted();
    }

    @Before
    public void setUp() throws Exception {
        server = StandInTestServer.ensureStarted();
        LoginTestSupport.setUp("20001");
        LoginTestSupport.loginWithQQ();
        RelationManager.getInstance().init();
    }

    @Test
    public void guestProfileShowsTheUsersFeedsAndFollowButton() throws Exception {
        Activity guest = open(GuestActivity.class, "HomeUserProfile?userId=10004");
        // The view is laid out again on each poll, because the rows appear only once the feeds
        // have loaded. After that, the second title is found without another layout.
        waitFor(() -> find(laidOut(guest), "Cat vs box") != null);
        assertNotNull(find(guest.getWindow().getDecorView(), "Cat on a keyboard"));
        assertTrue(guest.findViewById(R.id.text_right).isShown());
        assertFalse(RelationManager.getInstance().isFromMe(10004));
    }

    @Test
    public void followShowsInTheListAndUnfollowRemovesIt() throws Exception {
        Activity guest = open(GuestActivity.class, "HomeUserProfile?userId=10003");
        // The test clicks only once the button is enabled, because a click on a disabled view does
        // nothing.
        waitFor(() -> guest.findViewById(R.id.text_right).isEnabled());
        guest.findViewById(R.id.text_right).performClick();
        // The follow is confirmed on the backend, where the following set of 10001 must contain
        // 10003.
        waitFor(() -> server.getBackend().getFollowing(10001).contains(10003L));

        Activity list = open(RelationshipActivity.class, "RelationshipActivity?userId=10001&type=0");
        waitFor(() -> find(laidOut(list), "Tao") != null);

        waitFor(() -> guest.findViewById(R.id.text_right).isEnabled());
        // A second click on the follow button asks for confirmation. idle(100) lets the dialog
        // show, and the loop climbs from the OK text up to its clickable ancestor.
        guest.findViewById(R.id.text_right).performClick();
        idle(100);
        View ok = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        while (!ok.isClickable()) {
            ok = (View) ok.getParent();
        }
        ok.performClick();
        waitFor(() -> !server.getBackend().getFollowing(10001).contains(10003L));

        Activity again = open(RelationshipActivity.class, "RelationshipActivity?userId=10001&type=0");
        // Mei follows and is followed by 10001: both tabs list her once loaded.
        waitFor(() -> count(laidOut(again), "Mei") == 2);
        assertEquals(0, count(again.getWindow().getDecorView(), "Tao"));
        assertFalse(RelationManager.getInstance().isFromMe(10003));
    }

    /** A list page whose view is made again (detached and attached, as in a back stack) loads and shows its rows. */
    @Test
    public void relationListShowsAgainWhenItsViewIsMadeAgain() throws Exception {
        RelationshipActivity list = open(RelationshipActivity.class, "RelationshipActivity?userId=10001&type=0");
        // The list page holds its content in its first fragment.
        Fragment page = list.getSupportFragmentManager().getFragments().get(0);
        waitFor(() -> find(laidOut(list), "Mei") != null);
        // Detaching destroys the fragment's view and attaching makes a new one, and commitNow
        // applies each step at once. The wait then searches page.getView(), the new view, rather
        // than the old tree.
        list.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        list.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        waitFor(() -> laidOut(list) != null && find(page.getView(), "Mei") != null);
    }

    /** Opens a page by its action URL, as the app's own links do. */
    private static <T extends Activity> T open(Class<T> page, String path) {
        // A plain Activity is the source, so its shadow records the intent that openUrl starts.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActionManager.openUrl("txeditor://video.example/" + path + "&n=" + (++opened), from, true);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The URL must resolve to the expected page, which is then built with that same intent, so
        // it reads its arguments from the link's extras.
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    /** The activity's views, laid out tall enough for every row of its lists. */
    private static View laidOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Exact specs of 1080 × 8000 make the root far taller than a screen, so the lists bind
        // rows that a phone-sized layout would leave unbound.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 8000);
        return root;
    }


    private static int count(View view, String text) {
        // The view counts itself as 1 only if it is a shown TextView containing the text, and the
        // counts of all descendants are added to it. The loop condition also guards the cast, so a
        // plain view returns its own 0 or 1.
        int count = view instanceof TextView && view.isShown()
                && ((TextView) view).getText().toString().contains(text) ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            count += count(((ViewGroup) view).getChildAt(i), text);
        }
        return count;
    }

    private static View find(View view, String text) {
        // The search is depth-first in child order and returns the first shown match, or null if
        // the subtree has none.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
