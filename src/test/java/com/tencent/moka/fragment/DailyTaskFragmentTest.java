package com.tencent.moka.fragment;

import static com.tencent.moka.component.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.moka.action.ActionManager;
import com.tencent.moka.action.UserGiftManager;
import com.tencent.moka.activity.GuestActivity;
import com.tencent.moka.comment.popup.CommentPopupFragment;
import com.tencent.moka.component.login.LoginTestSupport;
import com.tencent.moka.helper.FeedNavigator;
import com.tencent.moka.standin.StandInTestServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The daily gift tasks sheet (the task-reward popup's target), logged in as user 10001: a done task's gifts are
 * claimed once and the gift count grows by them; a task not done offers its action instead.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyTaskFragmentTest {

    /** Before the app starts: its start-up tasks already send requests. */
    @BeforeClass
    public static void startServer() {
        StandInTestServer.ensureStarted();
    }

    @Before
    public void setUp() throws Exception {
        LoginTestSupport.setUp("20001");
        LoginTestSupport.loginWithQQ();
    }

    @Test
    public void claimingADoneTaskAddsItsGifts() throws Exception {
        // User 10001 starts with 20 gifts (standin-data.txt); signing in gave the sign-in task's 5.
        UserGiftManager.getInstance().requestGift();
        waitFor(() -> UserGiftManager.getInstance().getGiftCount() == 25);

        // On one's own profile, what the header's task hint (HomeActivity's "me" tab) calls.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActionManager.openUrl("txeditor://video.example/HomeUserProfile?userId=10001", from, true);
        FragmentActivity host = Robolectric.buildActivity(GuestActivity.class, shadowOf(from).getNextStartedActivity())
                .setup().get();
        FeedNavigator.openCommentDialog(1);
        // The sheet slides in before it adds the task list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Fragment popup = host.getSupportFragmentManager().findFragmentByTag("popup_fragment_tag");
        assertTrue(String.valueOf(popup), popup instanceof CommentPopupFragment);
        waitFor(() -> popup.getView() != null && row(popup.getView(), "Daily sign-in") != null);

        // Sharing isn't done yet: its row offers the share action, not a claim.
        assertNotNull(find(row(popup.getView(), "Share a video"), "Share"));
        find(row(popup.getView(), "First video"), "Claim").performClick();

        waitFor(() -> find(row(popup.getView(), "First video"), "Claimed") != null);
        waitFor(() -> UserGiftManager.getInstance().getGiftCount() == 35);
    }

    /** The row (a child of the task list) that shows the text, with the sheet laid out. */
    private static View row(View root, String text) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        View view = find(root, text);
        while (view != null && !(view.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
