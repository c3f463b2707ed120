/*
 * Robolectric tests that open a tag page the way a tag chip does and then read what the page shows
 * by walking its view tree. Each test goes through open, which fires the action URL, starts the
 * activity from the intent that URL produces and waits until two known feed titles are visible.
 * laidOut forces a measure and layout pass at a fixed size so that the RecyclerView binds rows
 * before find, count or row search them for visible text. The expected titles are the ones the
 * test server serves for tag t_cat.
 */
package com.tencent.moka.tag;

import static com.tencent.moka.component.login.LoginTestSupport.idle;
import static com.tencent.moka.component.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.action.ActionManager;
import com.tencent.moka.action.UserGiftManager;
import com.tencent.moka.component.login.LoginTestSupport;
import com.tencent.moka.onaview.ONAViewTools;
import com.tencent.moka.onaview.model.ViewModel;
import com.tencent.moka.onaview.model.ViewSection;
import com.tencent.moka.protocol.jce.ONALHFeedItem;
import com.tencent.moka.share.ui.ShareIconDialog;
import com.tencent.moka.standin.StandInTestServer;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A tag's page, opened from a tag chip's action URL: the banner, the tag's feeds and the share menu; and feeds like a
 * card inserted after it once it got enough gifts (FeedInsertManager).
 */
@RunWith(RobolectricTestRunner.class)
public class TagDetailActivityTest {

    /** Before the app starts: its start-up tasks already send requests. */
    @BeforeClass
    public static void startServer() {
        StandInTestServer.ensureStarted();
    }

    @Test
    public void tagPageShowsTheBannerTheTagsFeedsAndShares() throws Exception {
        TagDetailActivity page = open("t_cat");
        assertEquals("Cats", ((TextView) page.findViewById(R.id.text_banner_title)).getText().toString());
        // The page lists only this tag's feeds, so a title from another tag's feed must be absent
        // from the whole window.
        assertNull(find(page.getWindow().getDecorView(), "Noodles from scratch"));

        View share = page.findViewById(R.id.title_bar_action);
        assertEquals(View.VISIBLE, share.getVisibility());
        // Clicking the title bar action opens the share dialog, which Robolectric records as the
        // latest dialog.
        share.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareIconDialog);
    }

    @Test
    public void secondGiftOnACardInsertsFeedsLikeItAfterIt() throws Exception {
        // Logs a user in and waits until the gift count is above two, so that both clicks below
        // can send a gift.
        LoginTestSupport.setUp("20001");
        LoginTestSupport.loginWithQQ();
        UserGiftManager.getInstance().requestGift();
        waitFor(() -> UserGiftManager.getInstance().getGiftCount() > 2);
        TagDetailActivity page = open("t_cat");
        ViewGroup card = row(page, "Cat vs box");
        card.findViewById(R.id.image_feed_operation_gift).performClick();
        idle(300);
        // After the first gift nothing is inserted yet: the keyboard feed still shows exactly
        // once, as its own row.
        assertEquals(1, count(laidOut(page), "Cat on a keyboard"));

        card.findViewById(R.id.image_feed_operation_gift).performClick();
        // f004's like: the cat feeds of user 10004, newest first, inserted after its card.
        waitFor(() -> count(laidOut(page), "Cat on a keyboard") == 2);
        // The card's parent is the list, so inserted rows are the card's next siblings in child
        // order.
        ViewGroup list = (ViewGroup) card.getParent();
        assertNotNull(find(list.getChildAt(list.indexOfChild(card) + 1), "Cat on a keyboard"));
        assertNotNull(find(list.getChildAt(list.indexOfChild(card) + 2), "Sleepy kitten"));
    }

    @Test
    public void rowsShowTheAdaptersFeedsWhenTheListIsLaidOutWhileAFeedIsInserted() throws Exception {
        TagDetailActivity page = open("t_cat");
        ViewGroup card = row(page, "Cat on a keyboard");
        RecyclerView list = (RecyclerView) card.getParent();
        TagFeedAdapter adapter = (TagFeedAdapter) list.getAdapter();
        // The newest feed's card gets "Cat vs box" inserted after it, above "Sleepy kitten".
        ViewSection section = new ViewSection();
        section.title = "f012";
        section.items = new ArrayList<>();
        // Takes the adapter's existing ViewItem for feed f004 rather than building a new one, so
        // the section refers to a feed the list already holds.
        for (int i = 0; i < adapter.getDataCount(); i++) {
            ONAViewTools.ViewItem item = (ONAViewTools.ViewItem) adapter.getItem(i);
            if ("f004".equals(((ONALHFeedItem) item.data).feed.feedId)) {
                section.items.add(item);
            }
        }
        adapter.setPlayController(ViewModel.createWithData(1002, section));
        // A frame lays the list out (another view asked for it) before the main thread's next message.
        list.requestLayout();
        // This layout pass runs before the main looper handles any queued message, so rows are
        // bound while the insert may still be pending; even then, each row must match the adapter.
        laidOut(page);
        assertRowsShowTheirFeeds(list, adapter);
        // After idling, a second layout pass must still match the adapter and also show the
        // inserted feed directly under the card.
        idle(300);
        laidOut(page);
        assertRowsShowTheirFeeds(list, adapter);
        assertNotNull(find(list.getChildAt(list.indexOfChild(card) + 1), "Cat vs box"));
        assertNotNull(find(list.getChildAt(list.indexOfChild(card) + 2), "Sleepy kitten"));
    }

    /** Each feed row on screen shows the title of the feed the adapter holds at the row's position. */
    private static void assertRowsShowTheirFeeds(RecyclerView list, TagFeedAdapter adapter) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Adapter positions count header rows, so the header count is subtracted to get the
            // data index; rows whose item is null are skipped.
            Object item = adapter.getItem(list.getChildAdapterPosition(child) - adapter.getHeaderCount());
            if (item != null) {
                String title = ((ONALHFeedItem) ((ONAViewTools.ViewItem) item).data).feed.title;
                // The title doubles as the failure message, naming the feed whose row shows
                // something else.
                assertNotNull(title, find(child, title));
            }
        }
    }

    /** Opens a tag's page as a tag chip does, through its action URL, and waits for its feeds. */
    private static TagDetailActivity open(String tagId) throws Exception {
        // A bare activity serves as the caller; Robolectric records the activity it starts instead
        // of launching it.
        Activity card = Robolectric.buildActivity(Activity.class).setup().get();
        ActionManager.openUrl("txeditor://video.example/TagDetail?dataKey=" + tagId, card, true);
        Intent intent = shadowOf(card).getNextStartedActivity();
        // The URL must route to TagDetailActivity, and the page is built from that same intent so
        // the dataKey reaches it.
        assertEquals(TagDetailActivity.class.getName(), intent.getComponent().getClassName());
        TagDetailActivity page = Robolectric.buildActivity(TagDetailActivity.class, intent).setup().get();
        // The second check runs only after the first succeeds, so it reads the tree that was just
        // laid out.
        waitFor(() -> find(laidOut(page), "Cat vs box") != null && find(page.getWindow().getDecorView(), "Cat on a keyboard") != null);
        return page;
    }

    /** The list row that shows the text. */
    private static ViewGroup row(Activity activity, String text) {
        View view = find(laidOut(activity), text);
        // The text must be visible in some list row; otherwise find returns null and this loop
        // fails at once.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return (ViewGroup) view;
    }

    private static int count(View view, String text) {
        // Unlike find, this needs an exact match and counts every visible TextView, so a title
        // shown in two rows gives 2.
        int count = view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text) ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            count += count(((ViewGroup) view).getChildAt(i), text);
        }
        return count;
    }

    private static View laidOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // The exact 8000-pixel height lets the list lay out many rows at once, so titles far down
        // the list can be found.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 8000);
        return root;
    }

    private static View find(View view, String text) {
        // Depth-first search where the first match wins; the match is on a substring, and isShown
        // leaves out views that are hidden or sit under a hidden ancestor.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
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
