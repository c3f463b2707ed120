/*
 * Exercises the video detail page and its comment list against StandInTestServer while logged in
 * as user 10001. Each page is opened the way a feed card opens it, through ActionManager.openUrl;
 * the test then reads the adapter's CommentRow list and compares it with the backend's stored
 * comments and feeds. Network work runs on other threads while the main looper is driven by hand:
 * pass advances fake time for the command queue's retries, and waitFor and idle drain real time.
 * Some tests point RouteManager at an unreachable address, and tearDown points it back at the
 * server for the next test.
 */
package com.tencent.moka.feeddetail;

import static com.tencent.moka.component.login.LoginTestSupport.find;
import static com.tencent.moka.component.login.LoginTestSupport.idle;
import static com.tencent.moka.component.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.action.ActionManager;
import com.tencent.moka.action.UserGiftManager;
import com.tencent.moka.activity.VideoDetailActivity;
import com.tencent.moka.comment.adapter.BaseCommentAdapter;
import com.tencent.moka.comment.item.FeedCommentItem;
import com.tencent.moka.comment.popup.CommentFragment;
import com.tencent.moka.component.login.LoginTestSupport;
import com.tencent.moka.dialog.CommonDialog;
import com.tencent.moka.standin.StandInServer;
import com.tencent.qqlive.comment.model.CommentRow;
import com.tencent.qqlive.route.RouteManager;

import org.junit.After;
import org.junit.Before;
import com.tencent.moka.standin.StandInTestServer;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The video page and its comments against the stand-in server, logged in as user 10001: the list, a comment, a
 * reply, a delete, a report, the refused texts, and the command queue's failed and retried sends.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailCommentsTest {
    /**
     * Static and only ever incremented, so each action URL stays unique even across tests in one
     * process.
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
        // The same server instance is returned each time; keeping it lets the helpers read its
        // backend and lets tearDown restore its address.
        server = StandInTestServer.ensureStarted();
        LoginTestSupport.setUp("20001");
        // Every test starts freshly logged in as user 10001; the report check below names that
        // user.
        LoginTestSupport.loginWithQQ();
    }

    @After
    public void tearDown() {
        RouteManager.setDefaultServer(server.getAddress());
    }

    @Test
    public void detailPageListsServerCommentsWithTheVideoAndTheBar() throws Exception {
        VideoDetailFragment page = open("f001");

        List<CommentRow> rows = rows(page);
        // Row 0 is the feed item itself; comments follow it.
        assertTrue(rows.get(0) instanceof FeedCommentItem);
        List<String> texts = texts(rows);
        int newest = texts.indexOf("Which park is this?");
        int older = texts.indexOf("Great pace!");
        int reply = texts.indexOf("Thanks, 5 min/km");
        // newest > 0 also proves the comment is not at index 0; the expected order is the newest
        // comment, then the older one, then the reply under the older one.
        assertTrue(texts.toString(), newest > 0 && older > newest && reply > older);
        assertEquals(View.VISIBLE, page.operateView.getVisibility());
        assertEquals("4", ((TextView) page.operateView.findViewById(R.id.feed_reply_gift_count)).getText().toString());
    }

    @Test
    public void commentShowsAtOnceGoesToTheServerAndStaysAfterReload() throws Exception {
        VideoDetailFragment page = open("f002");
        CommentRow pending = publish(page, "Looks tasty");
        // A row without a feed id is one the server has not confirmed yet; the id fills in when
        // the answer comes back, which the next wait watches for.
        assertTrue(TextUtils.isEmpty(pending.getFeedId()));
        waitFor(() -> !TextUtils.isEmpty(row(page, "Looks tasty").getFeedId()));
        assertTrue(serverTexts("f002").contains("Looks tasty"));
        // Depth 0 marks a normal row here; the failure tests below expect a non-zero depth for a
        // send that failed.
        assertEquals(0, row(page, "Looks tasty").getDepth());

        // Opening the page again loads the list afresh, so the comment must come back from the
        // server.
        assertNotNull(row(open("f002"), "Looks tasty"));
    }

    @Test
    public void replyToACommentReachesTheServerUnderIt() throws Exception {
        VideoDetailFragment page = open("f001");
        // A tap on another comment's text opens the publish dialog as a reply to that comment.
        textView(page, "Great pace!").performClick();
        idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.publish_dialog_edit_text)).setText("Which shoes?");
        dialog.findViewById(R.id.publish_dialog_publish).performClick();

        assertTrue(TextUtils.isEmpty(pending(page, "Which shoes?").getFeedId()));
        waitFor(() -> serverComment("f001", "Which shoes?") != null);
        // Field 2 of a backend comment is its parent id; c901 is the comment whose detail sheet
        // shows "Great pace!" in popupUrlsOpenTheDetailSheets.
        assertEquals("c901", serverComment("f001", "Which shoes?")[2]);
        waitFor(() -> !TextUtils.isEmpty(row(page, "Which shoes?").getFeedId()));
    }

    @Test
    public void deleteOwnCommentFromTheLongPressMenu() throws Exception {
        VideoDetailFragment page = open("f004");
        publish(page, "Delete me");
        waitFor(() -> !TextUtils.isEmpty(row(page, "Delete me").getFeedId()));

        textView(page, "Delete me").performLongClick();
        // The long-press menu of one's own comment offers Delete; the confirm dialog must then be
        // accepted.
        choose(AppTexts.DELETE);
        CommonDialog confirm = (CommonDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);

        // The row leaves the list before the server has confirmed, so the server side is waited
        // for separately.
        assertNull(row(page, "Delete me"));
        waitFor(() -> !serverTexts("f004").contains("Delete me"));
        waitFor(() -> "Deleted".equals(LoginTestSupport.latestToastText()));
    }

    @Test
    public void reportAnotherUsersCommentFromTheLongPressMenu() throws Exception {
        VideoDetailFragment page = open("f001");
        textView(page, "Which park is this?").performLongClick();
        choose(AppTexts.REPORT);

        // The report must reach the backend as one by user 10001 on comment c902.
        waitFor(() -> server.getBackend().isReported(10001, "c902"));
        waitFor(() -> "Reported".equals(LoginTestSupport.latestToastText()));
    }

    @Test
    public void emptyOrOverLongCommentIsRefused() throws Exception {
        VideoDetailFragment page = open("f005");
        Dialog dialog = openPublishDialog(page);
        View publish = dialog.findViewById(R.id.publish_dialog_publish);
        // With an empty box the publish button is disabled.
        assertFalse(publish.isEnabled());

        StringBuilder text = new StringBuilder();
        // Builds a 141-character text, which the page must refuse.
        for (int i = 0; i < 141; i++) {
            text.append('a');
        }
        ((EditText) dialog.findViewById(R.id.publish_dialog_edit_text)).setText(text);
        publish.performClick();
        idle(300);

        // Refusal leaves the dialog open, adds no row and sends nothing.
        assertTrue(dialog.isShowing());
        assertNull(row(page, text.toString()));
        assertTrue(serverTexts("f005").isEmpty());
    }

    @Test
    public void commentThatCannotBeSentShowsFailedAndATapDropsIt() throws Exception {
        VideoDetailFragment page = open("f006");
        // Nothing listens on port 1 of the loopback address, so every send from here fails at the
        // network.
        RouteManager.setDefaultServer("127.0.0.1:1");
        publish(page, "Lost in the air");
        // The queue retries for five minutes after the first send, then gives up.
        for (int i = 0; i < 40 && row(page, "Lost in the air").getDepth() == 0; i++) {
            pass(Duration.ofSeconds(10));
        }
        // The loop ran at most 40 steps of 10 s, 400 s of fake time, past the five-minute retry
        // window; by then the row must be marked failed.
        assertTrue(row(page, "Lost in the air").getDepth() != 0);

        // Tapping a failed row drops it from the list.
        textView(page, "Lost in the air").performClick();
        idle(100);
        assertNull(row(page, "Lost in the air"));
        // With the server reachable again, the 300 ms idle gives a dropped send the chance to go
        // out; it must not.
        RouteManager.setDefaultServer(server.getAddress());
        idle(300);
        assertFalse(serverTexts("f006").contains("Lost in the air"));
    }

    @Test
    public void commentTheServerRefusesShowsFailedAndATapDropsIt() throws Exception {
        VideoDetailFragment page = open("f008");
        // The server no longer knows the session: it answers the comment with an error code.
        server.getBackend().expireSessions(10001);
        publish(page, "Not signed in");
        // A refusal by error code marks the row failed without any fake time passing, unlike the
        // unreachable case.
        waitFor(() -> row(page, "Not signed in").getDepth() != 0);

        textView(page, "Not signed in").performClick();
        idle(100);
        assertNull(row(page, "Not signed in"));
        assertFalse(serverTexts("f008").contains("Not signed in"));
    }

    @Test
    public void commentIsSentAgainWhenTheServerComesBack() throws Exception {
        VideoDetailFragment page = open("f007");
        RouteManager.setDefaultServer("127.0.0.1:1");
        publish(page, "Second try");
        // One second is enough for the first send to fail and still well inside the retry window.
        pass(Duration.ofSeconds(1));
        assertFalse(serverTexts("f007").contains("Second try"));

        RouteManager.setDefaultServer(server.getAddress());
        // At most 100 s of fake time, in 10 s steps, for a retry to reach the server now that it
        // is back.
        for (int i = 0; i < 10 && !serverTexts("f007").contains("Second try"); i++) {
            pass(Duration.ofSeconds(10));
        }
        assertTrue(serverTexts("f007").contains("Second try"));
        waitFor(() -> !TextUtils.isEmpty(row(page, "Second try").getFeedId()));
        // The retried comment ends as a normal confirmed row: feed id set and depth 0.
        assertEquals(0, row(page, "Second try").getDepth());
    }

    @Test
    public void popupUrlsOpenTheDetailSheets() throws Exception {
        // A bare FragmentActivity is enough as a host, since the popup URLs add their sheet to its
        // fragment manager.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BaseDetailFragment sheet = openSheet(host, "VideoDetail?dataKey=f001&pageType=1", CommentFragment.class);
        assertTrue(sheet instanceof VideoDetailFragment);
        assertTrue(texts(rows(sheet)).contains("Great pace!"));

        sheet = openSheet(host, "FeedDetail?dataKey=c901&pageType=1",
                com.tencent.moka.comment.popup.FeedDetailFragment.class);
        assertTrue(sheet instanceof FeedDetailFragment);
        List<String> texts = texts(rows(sheet));
        assertTrue(texts.toString(), texts.contains("Great pace!") && texts.contains("Thanks, 5 min/km"));
        // The FeedDetail sheet for c901 holds that comment and its reply, not the video's other
        // comments.
        assertFalse(texts.contains("Which park is this?"));
    }

    @Test
    public void titleBarShareOpensTheMenuAfterThePageIsRecreated() throws Exception {
        Activity card = Robolectric.buildActivity(Activity.class).setup().get();
        // The URL starts VideoDetailActivity, which is recreated before any check, so the share
        // action must survive recreation.
        ActionManager.openUrl("txeditor://video.example/VideoDetail?dataKey=f001&n=" + (++opened), card, true);
        ActivityController<VideoDetailActivity> controller =
                Robolectric.buildActivity(VideoDetailActivity.class, shadowOf(card).getNextStartedActivity()).setup().recreate();
        ViewGroup actions = controller.get().findViewById(R.id.title_bar_action_layout);
        // The title bar's actions fill in later, so the wait holds until the layout is visible and
        // has children; the first child is the one tapped.
        waitFor(() -> actions.getVisibility() == View.VISIBLE && actions.getChildCount() > 0);

        actions.getChildAt(0).performClick();
        idle(100);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void giftGivenChangesTheServersCount() throws Exception {
        // The user needs gifts to give; the wait holds until requestGift has brought some in.
        UserGiftManager.getInstance().requestGift();
        waitFor(() -> UserGiftManager.getInstance().getGiftCount() > 0);
        VideoDetailFragment page = open("f003");
        // Read from the backend after the page has loaded, so only the tap below can change it.
        long before = giftCount("f003");

        page.operateView.findViewById(R.id.feed_reply_gift).performClick();
        // A burst of taps is sent one second after the last tap.
        pass(Duration.ofMillis(1100));
        // The backend count must grow by exactly one for a single tap.
        waitFor(() -> giftCount("f003") == before + 1);
        assertEquals(String.valueOf(before + 1),
                ((TextView) page.operateView.findViewById(R.id.feed_reply_gift_count)).getText().toString());
    }

    @Test
    public void aTapOnTheGiftCountGivesAGiftToo() throws Exception {
        UserGiftManager.getInstance().requestGift();
        waitFor(() -> UserGiftManager.getInstance().getGiftCount() > 0);
        VideoDetailFragment page = open("f003");
        long before = giftCount("f003");
        View count = page.operateView.findViewById(R.id.feed_reply_gift_count);
        // The count view must be visible for a tap on it to reach anything.
        assertEquals(View.VISIBLE, count.getVisibility());

        count.performClick();
        pass(Duration.ofMillis(1100));
        waitFor(() -> giftCount("f003") == before + 1);
    }

    @Test
    public void aDeletedVideoShowsItsTipAndThePageGoesOn() throws Exception {
        // The server holds no feed f999 and answers 1828.
        VideoDetailFragment page = open("f999");
        // The deleted-video tip is found in the tips view by its string, and the list is hidden.
        assertNotNull(find(page.tipsView, page.getString(R.string.video_deleted_by_creator)));
        assertEquals(View.GONE, page.pullRefreshView.getVisibility());
        assertFalse(page.getActivity().isFinishing());

        // The app goes on: a gift given on another video is counted there, with the deleted one still open.
        UserGiftManager.getInstance().requestGift();
        waitFor(() -> UserGiftManager.getInstance().getGiftCount() > 0);
        // A second page opens while the page for the missing feed stays open.
        VideoDetailFragment other = open("f003");
        long before = giftCount("f003");
        other.operateView.findViewById(R.id.feed_reply_gift).performClick();
        pass(Duration.ofMillis(1100));
        TextView count = (TextView) other.operateView.findViewById(R.id.feed_reply_gift_count);
        // Waits on the shown count rather than the backend, because this checks that the new page
        // still updates.
        waitFor(() -> String.valueOf(before + 1).equals(count.getText().toString()));
    }

    // ---------------------------------------------------------------- helpers

    /** The strings of the long-press menus. */
    private static class AppTexts {
        /**
         * Matched with contains against the menu's text views, so they must appear exactly as
         * written here.
         */
        static final String DELETE = "Delete";
        static final String REPORT = "Report";
    }

    /** Opens a popup URL on the host and returns the detail page inside the sheet, once loaded. */
    private static BaseDetailFragment openSheet(FragmentActivity host, String path, Class<?> sheetClass)
            throws Exception {
        // The counter makes each URL unique, as in open.
        ActionManager.openUrl("txeditor://video.example/" + path + "&n=" + (++opened), host, true);
        // The sheet slides in before it adds the page.
        pass(Duration.ofSeconds(1));
        // The sheet is found by the tag the popup URLs add it under; its first child fragment is
        // the detail page.
        Fragment popup = host.getSupportFragmentManager().findFragmentByTag("popup_fragment_tag");
        assertTrue(String.valueOf(popup), sheetClass.isInstance(popup));
        waitFor(() -> !popup.getChildFragmentManager().getFragments().isEmpty());
        BaseDetailFragment page = (BaseDetailFragment) popup.getChildFragmentManager().getFragments().get(0);
        // loaded is the page's own flag for the end of its first load.
        waitFor(() -> page.loaded);
        return page;
    }

    /** Opens the page as a feed card does, through its action URL, and waits for the first load. */
    private VideoDetailFragment open(String feedId) throws Exception {
        Activity card = Robolectric.buildActivity(Activity.class).setup().get();
        // A quick repeat of one URL is dropped by ActionManager, so each open carries its own count.
        ActionManager.openUrl("txeditor://video.example/VideoDetail?dataKey=" + feedId + "&n=" + (++opened), card, true);
        Intent intent = shadowOf(card).getNextStartedActivity();
        // The URL must resolve to VideoDetailActivity; Robolectric only records a started
        // activity, so a real one is built from the intent next.
        assertEquals(VideoDetailActivity.class.getName(), intent.getComponent().getClassName());
        VideoDetailActivity activity = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
        // The page fragment is looked up by the tag VideoDetailActivity adds it under.
        VideoDetailFragment page = (VideoDetailFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("VideoDetailFragmentTag");
        waitFor(() -> page.loaded);
        return page;
    }

    private static Dialog openPublishDialog(BaseDetailFragment page) throws Exception {
        page.operateView.findViewById(R.id.feed_reply_comment).performClick();
        idle(100);
        return ShadowDialog.getLatestDialog();
    }

    /** Posts a comment from the bar and returns its row as soon as it shows. */
    private static CommentRow publish(BaseDetailFragment page, String text) throws Exception {
        Dialog dialog = openPublishDialog(page);
        ((EditText) dialog.findViewById(R.id.publish_dialog_edit_text)).setText(text);
        dialog.findViewById(R.id.publish_dialog_publish).performClick();
        return pending(page, text);
    }

    /**
     * Runs the main looper one task at a time until the row shows: the list is told before the server's answer,
     * which comes in a later task, so the row is still pending here.
     */
    private static CommentRow pending(BaseDetailFragment page, String text) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 5000;
        // Runs one task at a time and stops as soon as the row shows, so the server's answer,
        // queued later, has not run yet; real time is capped at 5 s.
        while (row(page, text) == null && System.currentTimeMillis() < end) {
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
        }
        assertNotNull(text, row(page, text));
        return row(page, text);
    }

    /** Taps the entry of the last bottom-list dialog that shows the text. */
    private static void choose(String text) throws Exception {
        idle(100);
        View item = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        // The text view itself may not be clickable, so the walk climbs to the nearest clickable
        // ancestor, the menu entry.
        while (!item.isClickable()) {
            item = (View) item.getParent();
        }
        item.performClick();
        idle(100);
    }

    /** Lets fake time pass while the queue's network calls run on their own threads. */
    private static void pass(Duration time) throws Exception {
        // idleFor moves the fake clock and runs the main-looper tasks due by then, such as queued
        // retries; the real-time idle after it lets the network threads post their answers back.
        shadowOf(Looper.getMainLooper()).idleFor(time);
        idle(150);
    }

    private static List<CommentRow> rows(BaseDetailFragment page) {
        BaseCommentAdapter adapter = (BaseCommentAdapter) list(page).getAdapter();
        List<CommentRow> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getDataCount(); i++) {
            rows.add((CommentRow) adapter.getItem(i));
        }
        return rows;
    }

    private static List<String> texts(List<CommentRow> rows) {
        List<String> texts = new ArrayList<>();
        for (CommentRow row : rows) {
            // The feed item gets null, so indices in the text list match the rows and indexOf on a
            // comment text never lands on the feed.
            texts.add(row instanceof FeedCommentItem ? null : row.getContent());
        }
        return texts;
    }

    private static CommentRow row(BaseDetailFragment page, String text) {
        for (CommentRow row : rows(page)) {
            // Returns the first comment row whose content equals the text exactly, or null, which
            // several tests use to see that a row is gone.
            if (!(row instanceof FeedCommentItem) && text.equals(row.getContent())) {
                return row;
            }
        }
        return null;
    }

    private static RecyclerView list(BaseDetailFragment page) {
        return (RecyclerView) page.pullRefreshView.getRefreshableView();
    }

    /** The shown text view of a row, with the list laid out tall enough to hold every row. */
    private static View textView(BaseDetailFragment page, String text) {
        RecyclerView list = list(page);
        // Laid out at 1080 by 20000 pixels so every row gets a view; a smaller list would leave
        // off-screen rows with no views to find.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        shadowOf(Looper.getMainLooper()).idle();
        return find(list, text);
    }

    private List<String> serverTexts(String feedId) {
        List<String> texts = new ArrayList<>();
        for (String[] comment : server.getBackend().getComments(feedId)) {
            // Field 3 of a backend comment is its text.
            texts.add(comment[3]);
        }
        return texts;
    }

    private long giftCount(String feedId) {
        for (com.tencent.moka.protocol.jce.LHFeedDetail feed : server.getBackend().getFeeds()) {
            if (feed.feedId.equals(feedId)) {
                // gitCount is the field name as it stands on LHFeedDetail.
                return feed.gitCount;
            }
        }
        // -1 when the backend holds no feed with that id.
        return -1;
    }

    private String[] serverComment(String feedId, String text) {
        for (String[] comment : server.getBackend().getComments(feedId)) {
            if (comment[3].equals(text)) {
                return comment;
            }
        }
        return null;
    }
}
