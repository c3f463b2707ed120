/*
 * Checks the play count page for user 10004 against the server's data. The expected text is the
 * sum of viewCount over that creator's feeds, passed through
 * TimeTextFormatter.formatGroupedNumber. The page is reached by routing a URL from a bare host
 * activity, and the intent that routing starts is built with Robolectric so the test drives the
 * page's lifecycle. Main-looper time is then advanced to count the poll requests the backend
 * receives while the page is open and after it is destroyed.
 */
package com.tencent.moka.activity;

import static com.tencent.moka.component.login.LoginTestSupport.idle;
import static com.tencent.moka.component.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.action.ActionManager;
import com.tencent.moka.protocol.jce.LHFeedDetail;
import com.tencent.moka.standin.StandInBackend;
import com.tencent.moka.standin.StandInTestServer;
import com.tencent.moka.utils.TimeTextFormatter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The play count page shows the server's count while open, polls again after the gap the server names, and stops
 * polling once closed.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayCountActivityTest {

    /** Before the app starts: its start-up tasks already send requests. */
    @BeforeClass
    public static void startServer() {
        StandInTestServer.ensureStarted();
    }

    @Test
    public void showsTheServersCountAndStopsPollingWhenClosed() throws Exception {
        StandInBackend backend = StandInTestServer.ensureStarted().getBackend();
        // Sums views only for feeds whose creator is 10004, the user in the URL; every other feed
        // adds 0. For example, two such feeds with 1200 and 34 views give 1234 before formatting.
        long plays = 0;
        for (LHFeedDetail feed : backend.getFeeds()) {
            plays += feed.feedBasic.creatorId == 10004 ? feed.viewCount : 0;
        }
        String expected = TimeTextFormatter.formatGroupedNumber(plays);

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActionManager.openUrl("txeditor://video.example/PlayCountActivity?userId=10004", from, true);
        // openUrl only records the start on the host's shadow, so the test takes that intent and
        // builds the page from it itself.
        Intent intent = shadowOf(from).getNextStartedActivity();
        ActivityController<PlayCountActivity> page = Robolectric.buildActivity(PlayCountActivity.class, intent).setup();
        TextView count = page.get().findViewById(R.id.text_play_volume_number);
        // getText returns a CharSequence, so contentEquals compares by characters rather than by
        // object.
        waitFor(() -> expected.contentEquals(count.getText()));

        // The baseline is taken after the first count is shown, so requests sent during start-up
        // do not affect the checks below.
        int polls = backend.requestCount("MKBusinessCountPoll");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // Exactly one more poll is expected within the 31 s of looper time.
        waitFor(() -> backend.requestCount("MKBusinessCountPoll") == polls + 1);

        // After destroy, 61 s of looper time would cover more than one poll gap if polling
        // continued; idle(300) lets any request already under way reach the backend before the
        // final count.
        page.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        idle(300);
        assertEquals(polls + 1, backend.requestCount("MKBusinessCountPoll"));
    }
}
